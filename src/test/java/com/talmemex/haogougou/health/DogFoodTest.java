/*
 * Exercises the dog-food screens: choosing a brand and a product from DogMainFoodActivity, the
 * per-food report screen, adding a brand or product, and the lists of foods other dogs eat. Before
 * each test HealthScreens.setUp runs. A test then saves a dog with HealthScreens.profile, or
 * writes only dog_name into the good_doggy preferences, and opens screens with HealthScreens.open,
 * following each started activity with next. chooseFood walks the brand list, then the product
 * list, then passes the product screen's result back to the brand screen with receiveResult.
 * position finds rows by their text, so the tests do not depend on row order.
 */
package com.talmemex.haogougou.health;

import static com.talmemex.haogougou.health.HealthScreens.click;
import static com.talmemex.haogougou.health.HealthScreens.list;
import static com.talmemex.haogougou.health.HealthScreens.next;
import static com.talmemex.haogougou.health.HealthScreens.row;
import static com.talmemex.haogougou.health.HealthScreens.text;
import static com.talmemex.haogougou.home.HomeScreens.waitFor;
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

	/**
	 * Scans rows 0 to count - 1 and returns the first whose text under textId equals text. With
	 * rows "比瑞吉" and "百利", asking for "百利" returns 1. If no row matches, the AssertionError names
	 * the missing text.
	 */
	static int position(ListView list, String text, int textId) {
		for (int i = 0; i < HealthScreens.count(list); i++) {
			if (text.equals(text(row(list, i), textId))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** From the main food screen: brand, product and what the dog thinks of it; back on the main food screen. */
	static void chooseFood(ActivityController<DogMainFoodActivity> main, int button, String brand, String food, int... options) {
		main.get().findViewById(button).performClick();
		DogBrandChooseActivity brands = next(main.get(), DogBrandChooseActivity.class);
		ListView brandList = list(brands, R.id.list);
		click(brandList, position(brandList, brand, R.id.text_brand));
		// The intent is only peeked so that next can still consume it, and the same intent is
		// later used as the request when the result is handed back.
		Intent productIntent = shadowOf(brands).peekNextStartedActivity();
		DogProductChooseActivity products = next(brands, DogProductChooseActivity.class);
		ListView productList = list(products, R.id.list_product);
		// Product rows show the brand and the product name run together, so the row is searched by
		// brand + food.
		int p = position(productList, brand + food, R.id.text_brand);
		click(productList, p);
		for (int option : options) {
			// The option views sit inside the chosen product's row and are tapped only after the
			// row is selected. The detail screen later counts each one, as in the first test,
			// where text_0 and text_2 each come to 1.
			row(productList, p).findViewById(option).performClick();
		}
		products.findViewById(R.id.btn_ok).performClick();
		// OK submits the choice, and the product screen finishes on its own once that is done.
		waitFor(products::isFinishing);
		// Hands the product screen's result code to the brand screen with null data, which is what
		// makes the brand screen finish.
		shadowOf(brands).receiveResult(productIntent, shadowOf(products).getResultCode(), null);
		assertTrue(brands.isFinishing());
		// Pauses and resumes main; the tests expect the new choice to show after that resume.
		main.pause().resume();
	}

	@Test
	public void chosenFoodIsCountedAndItsReportShowsInTheDetail() {
		// Saves a dog profile: name, a number and breed.
		HealthScreens.profile("小白", 1, "金毛");
		ActivityController<DogMainFoodActivity> main = HealthScreens.open(R.id.image_dog_food, DogMainFoodActivity.class);
		// The default text shows while no food has been chosen yet.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.text_default).getVisibility());

		chooseFood(main, R.id.btn_change_food, "冠能", "成犬粮", R.id.text_0, R.id.text_2);
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		final DogMainFoodActivity a = main.get();
		assertEquals("冠能成犬粮", text(a, R.id.text_food));
		assertEquals("小白在吃：", text(a, R.id.text_name));
		// The eater count on the fed-list button loads asynchronously, so the test waits for it.
		waitFor(() -> text(a, R.id.btn_fed_list).equals("1个在吃"));

		a.findViewById(R.id.btn_fed_list).performClick();
		DogFoodDetailActivity detail = next(a, DogFoodDetailActivity.class);
		ListView dogs = list(detail, R.id.list);
		assertEquals("冠能成犬粮", text(detail, R.id.text_dog_food_name));
		// The four counters match the options chosen above: text_0 and text_2 at 1, the others at
		// 0.
		assertEquals("喜欢吃：1", text(detail, R.id.text_0));
		assertEquals("不喜欢吃：0", text(detail, R.id.text_1));
		assertEquals("毛皮发亮：1", text(detail, R.id.text_2));
		assertEquals("有口臭：0", text(detail, R.id.text_3));
		assertEquals(1, HealthScreens.count(dogs));
		assertEquals("小白", text(row(dogs, 0), R.id.text_name));
		assertEquals("金毛", text(row(dogs, 0), R.id.text_breed));
		// The dog's row shows the saved name and breed next to a status.
		assertEquals("正常", text(row(dogs, 0), R.id.text_status));
	}

	@Test
	public void aDogsSecondReportOnAFoodReplacesItsFirst() {
		HealthScreens.profile("阿黄", 4, "柯基");
		ActivityController<DogMainFoodActivity> main = HealthScreens.open(R.id.image_dog_food, DogMainFoodActivity.class);
		// First report on this food picks option text_1, the second, through the other button,
		// picks text_0.
		chooseFood(main, R.id.btn_change_food, "比瑞吉", "天然粮", R.id.text_1);
		chooseFood(main, R.id.btn_change_food_2, "比瑞吉", "天然粮", R.id.text_0);
		final DogMainFoodActivity a = main.get();
		// The same dog reporting the same food twice still counts as one eater.
		waitFor(() -> text(a, R.id.btn_fed_list).equals("1个在吃"));
		a.findViewById(R.id.btn_fed_list).performClick();
		DogFoodDetailActivity detail = next(a, DogFoodDetailActivity.class);
		assertEquals(1, HealthScreens.count(list(detail, R.id.list)));
		// text_0 at 1 and text_1 at 0 show that the second report replaced the first rather than
		// adding to it.
		assertEquals("喜欢吃：1", text(detail, R.id.text_0));
		assertEquals("不喜欢吃：0", text(detail, R.id.text_1));
	}

	@Test
	public void addedBrandIsGroupedUnderItsPinyinLetterAndTakesAProduct() {
		// Only a dog name is saved, with no profile.
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", Context.MODE_PRIVATE).edit()
				.putString("dog_name", "大黄").commit();
		DogMainFoodActivity main = HealthScreens.open(R.id.image_dog_food, DogMainFoodActivity.class).get();
		main.findViewById(R.id.btn_change_food).performClick();
		DogBrandChooseActivity brands = next(main, DogBrandChooseActivity.class);
		list(brands, R.id.list);
		((EditText) brands.findViewById(R.id.edit_brand)).setText("百利");
		brands.findViewById(R.id.btn_add_dog_food).performClick();
		// Adding a brand works in the background, so the test waits for its toast, after which the
		// edit field is cleared.
		waitFor(() -> "狗粮品牌添加成功，待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(brands, R.id.edit_brand));

		// Reopening the brand list reloads it, so the added brand can appear.
		main.findViewById(R.id.btn_change_food).performClick();
		brands = next(main, DogBrandChooseActivity.class);
		ListView list = list(brands, R.id.list);
		int b1 = position(list, "比瑞吉", R.id.text_brand);
		int b2 = position(list, "百利", R.id.text_brand);
		int g = position(list, "冠能", R.id.text_brand);
		int h = position(list, "皇家", R.id.text_brand);
		// Both brands under B come before G, which comes before H.
		assertTrue(b1 < g && b2 < g && g < h);
		// Only the first row of a letter group shows the header; the other row in the same group
		// has it hidden.
		View header = row(list, Math.min(b1, b2)).findViewById(R.id.title);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("B", text(header, R.id.title));
		assertEquals(View.GONE, row(list, Math.max(b1, b2)).findViewById(R.id.title).getVisibility());
		assertEquals("G", text(row(list, g), R.id.title));
		assertEquals("H", text(row(list, h), R.id.title));

		click(list, b2);
		DogProductChooseActivity products = next(brands, DogProductChooseActivity.class);
		// A brand with no products yet gives a toast rather than rows.
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) products.findViewById(R.id.edit_brand)).setText("百利成犬粮");
		products.findViewById(R.id.btn_add_dog_food).performClick();
		ListView productList = list(products, R.id.list_product);
		// The row shows the brand name in front of the typed text, so "百利" appears twice.
		assertEquals("百利百利成犬粮", text(row(productList, 0), R.id.text_brand));
		// picked straight away, it is reported under itself
		click(productList, 0);
		products.findViewById(R.id.btn_ok).performClick();
		// Waits for the report to finish before checking its toast and the eater list.
		HealthScreens.loaded();
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_fed_list).performClick();
		assertEquals(1, HealthScreens.count(list(next(main, DogFoodDetailActivity.class), R.id.list)));

		// Tapping the brand again in the earlier brand list opens a fresh product list, and it
		// still holds the added product.
		click(list, b2);
		products = next(brands, DogProductChooseActivity.class);
		assertEquals("百利百利成犬粮", text(row(list(products, R.id.list_product), 0), R.id.text_brand));
	}

	@Test
	public void sameBreedAndOtherDogsFoods() {
		HealthScreens.profile("咪咪", 2, "泰迪");
		DogMainFoodActivity main = HealthScreens.open(R.id.image_dog_food, DogMainFoodActivity.class).get();
		main.findViewById(R.id.btn_view_same_dog_food).performClick();
		SeeDogFoodActivity same = next(main, SeeDogFoodActivity.class);
		// The title is built from the saved breed.
		assertEquals("泰迪在吃狗粮", text(same, R.id.title));
		ListView list = list(same, R.id.list_dog_food);
		assertEquals(1, HealthScreens.count(list));
		assertEquals("皇家小型犬成犬粮", text(row(list, 0), R.id.text_dog_food));
		assertEquals("1个在吃", text(row(list, 0), R.id.text_number));

		main.findViewById(R.id.btn_see_other_dog_food).performClick();
		SeeDogFoodActivity other = next(main, SeeDogFoodActivity.class);
		final ListView all = list(other, R.id.list_dog_food);
		// Rows in the default order; at least two foods are listed.
		final int latest = HealthScreens.count(all);
		assertTrue(latest >= 2);
		other.findViewById(R.id.radio_hot).performClick();
		// After switching to the hot ordering, the test waits until the list is reloaded with the
		// same number of rows and the top row is this food.
		waitFor(() -> HealthScreens.count(all) == latest && "皇家小型犬成犬粮".equals(text(row(all, 0), R.id.text_dog_food)));
		assertEquals("2个在吃", text(row(all, 0), R.id.text_number));
		click(all, 0);
		Intent detail = shadowOf(other).getNextStartedActivity();
		// Tapping a row starts the food detail with that food's id, 1 for the top row here.
		assertEquals(1L, detail.getLongExtra(DogFoodDetailActivity.PARAM_FOOD_ID, 0));
	}

	/**
	 * Without a saved breed, the same-breed list closes itself as soon as it opens and shows a
	 * toast.
	 */
	@Test
	public void withoutASavedBreedTheFoodListsClose() {
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", Context.MODE_PRIVATE).edit()
				.putString("dog_name", "无名").commit();
		DogMainFoodActivity main = HealthScreens.open(R.id.image_dog_food, DogMainFoodActivity.class).get();
		main.findViewById(R.id.btn_view_same_dog_food).performClick();
		Activity same = next(main, SeeDogFoodActivity.class);
		assertTrue(same.isFinishing());
		assertEquals("无效的狗名字", ShadowToast.getTextOfLatestToast());
	}
}
