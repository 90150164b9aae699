/*
 * Covers the health tab's screens: the diary of status posts, questions with an optional photo,
 * category articles, the dog box and its three tabs, the tracker's profile check, and the health
 * check with its score and result screen. Each test begins with HealthScreens.setUp. It either
 * opens a screen from the health tab with HealthScreens.open or builds one directly with
 * Robolectric. It then lets background loads and their dialogs finish with loaded, settled, idle
 * or waitFor before reading any view. Server state is read, or seeded into the local database,
 * through NetworkUtils. exam answers and starts the health check, and result picks up the Intent
 * it starts, so the score and advice can be read from that intent's extras.
 */
package com.talmemex.haogougou.health;

import static com.talmemex.haogougou.health.HealthScreens.click;
import static com.talmemex.haogougou.health.HealthScreens.count;
import static com.talmemex.haogougou.health.HealthScreens.list;
import static com.talmemex.haogougou.health.HealthScreens.loaded;
import static com.talmemex.haogougou.health.HealthScreens.next;
import static com.talmemex.haogougou.health.HealthScreens.row;
import static com.talmemex.haogougou.health.HealthScreens.text;
import static com.talmemex.haogougou.home.HomeScreens.idle;
import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.StoreCategoryListEntity;
import com.talmemex.haogougou.track.TrackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthHubTest {

	@Before
	public void setUp() {
		HealthScreens.setUp();
	}

	/** Taps an item of the list dialog shown under the tag (the loading dialogs come and go meanwhile). */
	static void choose(FragmentActivity a, String tag, int item) {
		// Idling first lets pending fragment transactions and loading dialogs finish, so the tag
		// lookup finds the list dialog that is actually shown.
		idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Taps the list item at that index in the dialog's AlertDialog, as a user would.
		shadowOf((AlertDialog) d.getDialog()).clickOnItem(item);
	}

	@Test
	public void diaryEntryFromAStatusShortcutIsListed() {
		DogHealthCardActivity a = HealthScreens.open(R.id.btn_health_card, DogHealthCardActivity.class).get();
		// Waits for the first load of the diary so it cannot overwrite the post.
		loaded();
		a.findViewById(R.id.btn_add_status).performClick();
		// The add button opens the shortcut menu.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menus).getVisibility());
		a.findViewById(R.id.m_zhuangtai).performClick();
		// Item 1 of the status dialog fills the edit field with that status sentence.
		choose(a, "StatusDialog", 1);
		assertEquals("狗狗的状态是：怀孕", text(a, R.id.edit));

		a.findViewById(R.id.btn_post).performClick();
		ListView list = list(a, R.id.list);
		// A successful post clears the edit field, and the entry goes to the top of the list.
		assertEquals("", text(a, R.id.edit));
		assertEquals("狗狗的状态是：怀孕", text(row(list, 0), R.id.text_des));
		ImageView type = (ImageView) row(list, 0).findViewById(R.id.image_type);
		// The row's icon is the shortcut's own drawable.
		assertEquals(R.drawable.m_zhuangtai, shadowOf(type.getDrawable()).getCreatedFromResId());
		// The server's first diary entry is the posted text.
		assertEquals("狗狗的状态是：怀孕", NetworkUtils.getDiaries(1, 10).data.mDiaryEntities.get(0).description);

		// once the list has asked for a next page, the next entry still shows on top, once
		HealthScreens.settled();
		a.findViewById(R.id.m_xizao).performClick();
		a.findViewById(R.id.btn_post).performClick();
		HealthScreens.settled();
		// Two rows in total: the bath entry is on top and appears only once.
		assertEquals(2, count(list));
		assertEquals("狗狗今天洗澡了", text(row(list, 0), R.id.text_des));
	}

	@Test
	public void emptyDiaryEntryAndQuestionAreRefused() {
		DogHealthCardActivity diary = HealthScreens.open(R.id.btn_health_card, DogHealthCardActivity.class).get();
		loaded();
		((EditText) diary.findViewById(R.id.edit)).setText("  ");
		diary.findViewById(R.id.btn_post).performClick();
		assertEquals("请输入状态", ShadowToast.getTextOfLatestToast());

		DogWenwenActivity ask = HealthScreens.open(R.id.btn_wenwen, DogWenwenActivity.class).get();
		loaded();
		ask.findViewById(R.id.btn_post).performClick();
		assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
		// Idling lets any request that might have been queued run, so empty server lists show that
		// neither refused input was sent.
		idle();
		assertTrue(NetworkUtils.getDiaries(1, 10).data.mDiaryEntities.isEmpty());
		assertTrue(NetworkUtils.getDogDiaries(1, 10).data.mDiaryEntities.isEmpty());
	}

	@Test
	public void questionsWithAndWithoutAPhotoAreListed() {
		DogWenwenActivity a = HealthScreens.open(R.id.btn_wenwen, DogWenwenActivity.class).get();
		loaded();
		((EditText) a.findViewById(R.id.edit)).setText("狗狗不爱吃饭怎么办？");
		a.findViewById(R.id.btn_post).performClick();
		final ListView list = list(a, R.id.list);
		// Questions are listed with a "Q:" prefix, and a new one shows the waiting status.
		assertEquals("Q:狗狗不爱吃饭怎么办？", text(row(list, 0), R.id.text_q));
		assertEquals("等待回答", text(row(list, 0), R.id.text_status));
		// A question without a photo hides its image view.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_pic).getVisibility());
		HealthScreens.settled();

		// a picture from the gallery, cropped and handed back
		a.findViewById(R.id.btn_camera).performClick();
		// Item 0 of the picture dialog starts an ACTION_GET_CONTENT pick.
		choose(a, "ChoosePicDialog", 0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The cropped picture comes back as a 300 by 300 bitmap in the "data" extra.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) a.findViewById(R.id.edit)).setText("耳朵红了");
		a.findViewById(R.id.btn_post).performClick();
		idle();
		// A post with a photo completes asynchronously, so the test waits for the second row.
		waitFor(() -> count(list) == 2);
		assertEquals("Q:耳朵红了", text(row(list, 0), R.id.text_q));
		final ImageView pic = (ImageView) row(list, 0).findViewById(R.id.image_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		waitFor(() -> pic.getDrawable() != null);
		// Tapping the thumbnail shows the large image, and back hides it without finishing the
		// activity.
		pic.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_big).getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.image_big).getVisibility());
		// The older question keeps its image hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_pic).getVisibility());
	}

	@Test
	public void articleOfACategoryIsRead() {
		DogHealthFragment health = HealthScreens.healthTab();
		health.getView().findViewById(R.id.image_dog_and_man).performClick();
		// The activity is only created here, so the watcher below is attached before start and
		// resume trigger any paging.
		ActivityController<DogZhidaoActivity> c = org.robolectric.Robolectric.buildActivity(DogZhidaoActivity.class,
				shadowOf(health.getActivity()).getNextStartedActivity()).create();
		// the list asks for the next page on its own; it tells there is none only once that page
		// came: the dialogs shown then are all there are, none of them up
		ListAdapter rows = ((ListView) c.get().findViewById(R.id.list)).getAdapter();
		// -1 means the footer has not yet shown its no-more text. Once it does, the slot holds -2
		// if the latest dialog is still showing, otherwise the number of dialogs shown so far.
		final int[] dialogs = { -1 };
		((TextView) rows.getView(rows.getCount() - 1, null, null).findViewById(R.id.refresh_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				if (dialogs[0] == -1 && "没有更多了".equals(s.toString())) {
					dialogs[0] = ShadowDialog.getLatestDialog().isShowing() ? -2 : ShadowDialog.getShownDialogs().size();
				}
			}
		});
		DogZhidaoActivity a = c.start().postCreate(null).resume().visible().get();
		assertEquals("狗狗与人", text(a, R.id.title));
		ListView list = list(a, R.id.list);
		// The category holds two articles; row 1 is read for its title and summary.
		assertEquals(2, count(list));
		assertEquals("如何训练狗狗定点如厕", text(row(list, 1), R.id.text_title));
		assertEquals("耐心和奖励。", text(row(list, 1), R.id.text_content));
		HealthScreens.settled();
		// Once settled, the total number of dialogs shown must equal the count taken at the
		// no-more moment. So no dialog appeared afterwards, and none was up then, because -2 can
		// never match a size.
		assertEquals(ShadowDialog.getShownDialogs().size(), dialogs[0]);
		click(list, 1);
		DogZhidaoDetailActivity detail = next(a, DogZhidaoDetailActivity.class);
		assertEquals("如何训练狗狗定点如厕", text(detail, R.id.title_sub));
		assertEquals("第一步……", text(detail, R.id.content));
	}

	@Test
	public void dogBoxTabsAndAnExpandedFood() {
		DogBoxActivity a = HealthScreens.open(R.id.image_dog_box, DogBoxActivity.class).get();
		// The first child of root_dietary is the first listed food, whose expandable part starts
		// hidden.
		View food = ((android.view.ViewGroup) a.findViewById(R.id.root_dietary)).getChildAt(0);
		assertEquals("巧克力", text(food, R.id.text_name));
		ImageView degree = (ImageView) food.findViewById(R.id.image);
		// The food's degree icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.taboofood_degree_0, shadowOf(degree.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, food.findViewById(R.id.bottom).getVisibility());
		food.findViewById(R.id.top).performClick();
		assertEquals(View.VISIBLE, food.findViewById(R.id.bottom).getVisibility());
		assertTrue(text(food, R.id.text_content).startsWith("含可可碱"));

		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radio_group);
		tabs.check(R.id.radio_zhishi);
		// Checking a radio swaps fragments through a transaction, and idle lets it commit before
		// the fragment is looked up by tag.
		idle();
		View zhishi = a.getSupportFragmentManager().findFragmentByTag("DogZhishiFragment").getView();
		ListView articles = list(zhishi, R.id.list);
		assertEquals("疫苗时间表", text(row(articles, 0), R.id.text_title));
		click(articles, 0);
		assertEquals(DogZhidaoDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		tabs.check(R.id.radio_fat);
		idle();
		View fat = a.getSupportFragmentManager().findFragmentByTag("mFatFragment").getView();
		ListView shapes = (ListView) fat.findViewById(R.id.list);
		// The fat tab lists five body shapes, and the row at index 2 starts with the ideal shape's
		// text.
		assertEquals(5, count(shapes));
		assertTrue(text(row(shapes, 2), R.id.text_content).startsWith("理想"));
		// Switching tabs hides the previous tab's view.
		assertTrue(zhishi.getVisibility() != View.VISIBLE);

		tabs.check(R.id.radio_feishou);
		idle();
		// Coming back to the first tab, the food is still expanded, so its view kept its state
		// instead of being rebuilt.
		assertEquals(View.VISIBLE, food.findViewById(R.id.bottom).getVisibility());
		assertTrue(fat.getVisibility() != View.VISIBLE);
	}

	@Test
	public void dogBoxTurnedKeepsItsTabs() {
		ActivityController<DogBoxActivity> box = HealthScreens.open(R.id.image_dog_box, DogBoxActivity.class);
		box.get().findViewById(R.id.radio_zhishi).performClick();
		idle();
		// recreate rebuilds the activity as after a configuration change.
		box.recreate();
		idle();
		DogBoxActivity a = box.get();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		// Two children after recreation show the restored tab fragments were not added twice. Only
		// the selected tab's view may be visible.
		assertEquals(2, content.getChildCount());
		View zhishi = a.getSupportFragmentManager().findFragmentByTag("DogZhishiFragment").getView();
		for (int i = 0; i < content.getChildCount(); i++) {
			assertEquals(content.getChildAt(i) == zhishi, content.getChildAt(i).getVisibility() == View.VISIBLE);
		}
		a.findViewById(R.id.radio_feishou).performClick();
		idle();
		assertTrue(zhishi.getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, a.getSupportFragmentManager().findFragmentByTag("DogDietaryFragment").getView().getVisibility());
	}

	@Test
	public void trackerAsksForADogProfileFirst() {
		DogHealthFragment health = HealthScreens.healthTab();
		health.getView().findViewById(R.id.btn_track).performClick();
		idle();
		assertTrue(health.getFragmentManager().findFragmentByTag(DogProfileSetupDialog.class.getSimpleName()) != null);
		// Without a dog profile, the setup dialog shows and no activity is started.
		assertEquals(null, shadowOf(health.getActivity()).getNextStartedActivity());

		HealthScreens.profile("豆包", 1, "金毛");
		health.getView().findViewById(R.id.btn_track).performClick();
		assertEquals(TrackActivity.class.getName(), shadowOf(health.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unroutedHealthScreenOpensWhenStarted() {
		// This activity is built directly rather than reached from the health tab.
		DogHealthyActivity a = org.robolectric.Robolectric.buildActivity(DogHealthyActivity.class).setup().get();
		a.findViewById(R.id.btn_fat).performClick();
		assertEquals(FatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Maps an answer index from 0 to 3 to its choice view; any other non-negative answer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final int[] CHOICES = { R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3 };

	/** Opens the exam, answers item i with choice answers[i] (-1 leaves it) and starts it. */
	static HealthCheckActivity exam(int... answers) {
		HealthCheckActivity a = HealthScreens.open(R.id.image_dog_exam, HealthCheckActivity.class).get();
		// btn_yes hides the profile section, which has to happen before the exam items are
		// answered.
		a.findViewById(R.id.btn_yes).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.root_profile).getVisibility());
		ViewGroup items = (ViewGroup) a.findViewById(R.id.root_exam_choice);
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] >= 0) {
				View item = items.getChildAt(i);
				// Each item is expanded through its top view before one of its choices is tapped.
				item.findViewById(R.id.top).performClick();
				item.findViewById(CHOICES[answers[i]]).performClick();
			}
		}
		a.findViewById(R.id.btn_start_exam).performClick();
		return a;
	}

	static Intent result(final HealthCheckActivity a) {
		// The exam starts the result screen only after its own processing, so the test waits for
		// the intent, then consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void healthCheckGivesScoreAndAdviceAndSuggestsHospitals() {
		// The last item is left unanswered, so the exam is refused with a toast and the activity
		// is closed before the next exam opens.
		HealthCheckActivity a = exam(0, 0, 3, 2, 2, 2, 1, -1);
		assertEquals("亲，行走没有体检！", ShadowToast.getTextOfLatestToast());
		a.finish();

		// yellowish teeth and hair falling out
		Intent i = result(exam(1, 0, 3, 2, 1, 2, 1, 1));
		assertEquals(65, i.getIntExtra(HealthCheckResultActivity.PARAM_COUNT, 0));
		HealthCheckResultActivity r = org.robolectric.Robolectric.buildActivity(HealthCheckResultActivity.class, i).setup().get();
		assertEquals("65分 ", text(r, R.id.text_count));
		assertEquals("体检结果：肝脏可能有问题，掉毛可能为皮脂性腺炎病，建议咨询医生。", text(r, R.id.text_result));
		ImageView dog = (ImageView) r.findViewById(R.id.image_dog);
		// A score of 65 picks the dog_60 picture.
		assertEquals(R.drawable.dog_60, shadowOf(dog.getDrawable()).getCreatedFromResId());
		r.findViewById(R.id.btn_share).performClick();
		idle();
		assertTrue(r.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);

		// hospitals are the store category the app keeps under the code YIYUAN
		SQLiteDatabase db = new DogDatabaseOpenHeler(r).getWritableDatabase();
		for (StoreCategoryListEntity.StoreCategoryEntity c : NetworkUtils.getStoreCategoryList(0).data.getStoreCategoryList()) {
			db.execSQL("INSERT INTO store_category (id, code, name) VALUES (?, ?, ?)", new Object[] { c.id, c.code, c.name });
		}
		db.close();
		r.findViewById(R.id.btn_hospital).performClick();
		Intent stores = shadowOf(r).getNextStartedActivity();
		assertEquals("YIYUAN", stores.getStringExtra("store_code"));
		assertEquals("宠物医院", stores.getStringExtra("store_name"));
	}

	@Test
	public void healthCheckScoring() {
		// all healthy: 100 shows as 90 to 99, with no advice
		Intent i = result(exam(0, 0, 3, 2, 2, 2, 1, 1));
		int count = i.getIntExtra(HealthCheckResultActivity.PARAM_COUNT, 0);
		assertTrue(count >= 90 && count <= 99);
		// A perfect exam carries no advice extra.
		assertEquals(null, i.getStringExtra(HealthCheckResultActivity.PARAM_RESULT));
		// the lowest a perfect exam shows, 90, gets the happy dog too
		i.putExtra(HealthCheckResultActivity.PARAM_COUNT, 90);
		HealthCheckResultActivity r = org.robolectric.Robolectric.buildActivity(HealthCheckResultActivity.class, i).setup().get();
		ImageView dog = (ImageView) r.findViewById(R.id.image_dog);
		assertEquals(R.drawable.dog_100, shadowOf(dog.getDrawable()).getCreatedFromResId());
		r.findViewById(R.id.btn_back).performClick();
		assertTrue(r.isFinishing());

		// all wrong: 100 - 6 * 15 - 2 * 20 = -30 shows as 30 to 39; hair and skin advise by the answer
		i = result(exam(2, 1, 0, 0, 0, 1, 0, 0));
		count = i.getIntExtra(HealthCheckResultActivity.PARAM_COUNT, 0);
		// The listed advice is checked at its start, its middle and its end.
		assertTrue(count >= 30 && count <= 39);
		String advice = i.getStringExtra(HealthCheckResultActivity.PARAM_RESULT);
		assertTrue(advice.startsWith("肝脏可能有问题，有发烧感冒症状，眼睛可能为结膜炎，耳朵里面可能有耳螨，毛色暗沉"));
		assertTrue(advice.contains("，皮肤寄生虫会影响食欲"));
		assertTrue(advice.endsWith("新陈代谢出了问题，体内有虫,或者需要挤肛门腺，"));
	}
}
