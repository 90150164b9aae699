package com.talmemex.haogougou.health;

import static com.talmemex.haogougou.health.HealthScreens.click;
import static com.talmemex.haogougou.health.HealthScreens.list;
import static com.talmemex.haogougou.health.HealthScreens.next;
import static com.talmemex.haogougou.health.HealthScreens.row;
import static com.talmemex.haogougou.health.HealthScreens.text;
import static com.talmemex.haogougou.health.HealthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmemex.haogougou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DogFoodTest {

	@Before
	public void setUp() {
		HealthScreens.setUp();
	}

	static int position(ListView list, String text, int textId) {
		for (int i = 0; i < HealthScreens.count(list); i++) {
			if (text.equals(text(row(list, i), textId))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void addedBrandIsGroupedUnderItsPinyinLetterAndTakesAProduct() {
		DogBrandChooseActivity brands = HealthScreens.open(0, DogBrandChooseActivity.class).get();
		list(brands, R.id.list);
		((EditText) brands.findViewById(R.id.edit_brand)).setText("百利");
		brands.findViewById(R.id.btn_add_dog_food).performClick();
		waitFor(() -> "狗粮品牌添加成功，待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(brands, R.id.edit_brand));

		brands = HealthScreens.open(0, DogBrandChooseActivity.class).get();
		ListView list = list(brands, R.id.list);
		int b1 = position(list, "比瑞吉", R.id.text_brand);
		int b2 = position(list, "百利", R.id.text_brand);
		int g = position(list, "冠能", R.id.text_brand);
		int h = position(list, "皇家", R.id.text_brand);
		assertTrue(b1 < g && b2 < g && g < h);
		View header = row(list, Math.min(b1, b2)).findViewById(R.id.title);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("B", text(header, R.id.title));
		assertEquals(View.GONE, row(list, Math.max(b1, b2)).findViewById(R.id.title).getVisibility());
		assertEquals("G", text(row(list, g), R.id.title));
		assertEquals("H", text(row(list, h), R.id.title));

		click(list, b2);
		DogProductChooseActivity products = next(brands, DogProductChooseActivity.class);
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) products.findViewById(R.id.edit_brand)).setText("百利成犬粮");
		products.findViewById(R.id.btn_add_dog_food).performClick();
		ListView productList = list(products, R.id.list_product);
		assertEquals("百利百利成犬粮", text(row(productList, 0), R.id.text_brand));

		click(list, b2);
		products = next(brands, DogProductChooseActivity.class);
		assertEquals("百利百利成犬粮", text(row(list(products, R.id.list_product), 0), R.id.text_brand));
	}

}
