package com.talmemex.haogougou.home;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.dialogs.ChooseServiceTypeActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.StoreListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String cityRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		String header = row.findViewById(R.id.title).getVisibility() == View.VISIBLE ? text(row, R.id.title) : "";
		String arrow = row.findViewById(R.id.image_arrow).getVisibility() == View.VISIBLE ? ">" : "";
		return header + arrow + text(row, R.id.city_name);
	}

	@Test
	public void citiesComeByPinyinUnderLetterHeadersAndTheChoiceIsKept() {
		final CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.list_city);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("B>北京 G广州 S上海", cityRow(list, 0) + " " + cityRow(list, 1) + " " + cityRow(list, 2));

		list.performItemClick(null, 2, 2);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("310100", shadowOf(select).getResultIntent().getStringExtra(CitySelectActivity.PARAM_CITY_CODE));
		assertEquals("上海", select.getSharedPreferences("good_doggy", Context.MODE_PRIVATE).getString("city_name", null));

		final CitySelectActivity again = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		final ListView againList = (ListView) again.findViewById(R.id.list_city);
		waitFor(() -> againList.getAdapter().getCount() == 3);
		assertEquals("S>上海", cityRow(againList, 2));
	}

	static SearchResultActivity search(String word) {
		Intent i = new Intent().putExtra(SearchResultActivity.PARAM_SEARCH_KEYWORD, word);
		final SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		waitFor(() -> a.mList.getCount() > 0 || a.findViewById(R.id.root_no_result).getVisibility() == View.VISIBLE);
		return a;
	}

	static void input(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		HomeScreens.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeScreens.idle();
	}

	@Test
	public void searchFindsStoresByWordNearestFirst() {
		SearchResultActivity a = search("疫苗");
		assertEquals(2, a.mStores.size());
		assertEquals("安康宠物医院", a.mStores.get(0).storeName);
		assertEquals("爱宠动物诊所", a.mStores.get(1).storeName);
		a.mList.performItemClick(null, 1, a.mList.getItemIdAtPosition(1));
		assertEquals(2L, shadowOf(a).getNextStartedActivity().getLongExtra("PARAM_STORE_ID", 0));
	}

	@Test
	public void aStoreNotFoundCanBeAddedWithItsCategory() {
		SearchResultActivity none = search("小狗乐园");
		assertEquals(View.GONE, none.mList.getVisibility());
		assertEquals("没有与\"小狗乐园\"匹配信息", text(none.getWindow().getDecorView(), R.id.text_result));
		none.findViewById(R.id.btn_no_result).performClick();
		Intent i = shadowOf(none).getNextStartedActivity();
		final AddStoreActivity add = Robolectric.buildActivity(AddStoreActivity.class, i).setup().get();

		// no name, no request
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("商家不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		input(add, R.id.root_store_name, "小狗乐园");
		input(add, R.id.root_store_phone, "010-88888888");
		input(add, R.id.root_store_address, "朝阳区望京路8号");
		((EditText) add.findViewById(R.id.store_description)).setText("寄养和遛狗");
		add.findViewById(R.id.root_service_type).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		final ChooseServiceTypeActivity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class, pick).setup().get();
		final ListView types = (ListView) choose.findViewById(R.id.dialog_lv);
		waitFor(() -> types.getCount() > 0);
		assertEquals("宠物寄养", text(types.getAdapter().getView(5, null, types), android.R.id.text1));
		types.performItemClick(null, 5, types.getItemIdAtPosition(5));
		assertTrue(choose.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("宠物寄养", text(add.getWindow().getDecorView(), R.id.text_store_service_type));

		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		SearchResultActivity found = search("小狗乐园");
		assertEquals(1, found.mStores.size());
		// kept under the category picked
		long id = found.mStores.get(0).storeId;
		boolean listed = false;
		for (StoreListEntity.StoreEntity s : NetworkUtils.getArroundStore(0, "JIYANG", "110100", 1, 20,
				HomeScreens.LAT, HomeScreens.LNG).data.mStoreList.mStores) {
			listed |= s.storeId == id;
		}
		assertTrue(listed);
	}
}
