/*
 * Tests the snack screen reached from the health tab, using the HealthScreens helpers. The long
 * test sets a dog profile, rates a snack up, switches between the latest-snacks and top-dogs tabs,
 * sends a new snack through the form screen and feeds its result back by hand, then checks that
 * paging and a later submission keep the list where it should be. The short test checks the age
 * text that SnackActivity.getDogAge builds from a fractional number. Most steps wait through
 * waitFor, because the list loads post their results to the main looper later.
 */
package com.talmemex.haogougou.health;

import static com.talmemex.haogougou.health.HealthScreens.count;
import static com.talmemex.haogougou.health.HealthScreens.list;
import static com.talmemex.haogougou.health.HealthScreens.row;
import static com.talmemex.haogougou.health.HealthScreens.text;
import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnackTest {

	@Before
	public void setUp() {
		// The server must be up before any helper below sends a request.
		HealthScreens.setUp();
	}

	@Test
	public void snacksReportsARatingAndANewSnack() {
		// The profile's name is what the snack sent further down shows in its row, so this has to
		// come before the form is submitted.
		HealthScreens.profile("球球", 5, "博美");
		final SnackActivity a = HealthScreens.open(R.id.image_dog_snack, SnackActivity.class).get();
		final ListView list = list(a, R.id.list);
		// Rows are found by snack name, since their order depends on the server's data.
		int p = DogFoodTest.position(list, "洁齿骨", R.id.text_snack_name);
		assertEquals("补钙 洁齿", text(row(list, p), R.id.text_keyword));
		assertEquals("花花（1岁）", text(row(list, p), R.id.text_name));
		final TextView up = (TextView) row(list, p).findViewById(R.id.text_rate_up);
		// The count is read before the click so the wait can look for exactly one more.
		final int ups = Integer.parseInt(up.getText().toString());
		up.performClick();
		waitFor(() -> up.getText().toString().equals(String.valueOf(ups + 1)));

		// the other tab lists the dogs that showed most snacks (tapped as a user does: RadioGroup.check
		// would also report the tab being left, whose load would take the list back when it lands)
		a.findViewById(R.id.radio_top10).performClick();
		// Only the top-dogs rows carry a breed view, so this waits for the new tab's rows to
		// replace the old ones, not merely for a non-empty adapter.
		waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0).findViewById(R.id.text_breed) != null);
		assertTrue(Integer.parseInt(text(row(list, 0), R.id.text_count)) >= 1);

		// the rating was kept
		a.findViewById(R.id.radio_latest).performClick();
		waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.text_snack_name) != null);
		// The list was rebuilt by the tab switch, so the row is looked up again.
		p = DogFoodTest.position(list, "洁齿骨", R.id.text_snack_name);
		assertEquals(String.valueOf(ups + 1), text(row(list, p), R.id.text_rate_up));

		a.findViewById(R.id.btn_show_snacks).performClick();
		// Peeking leaves the intent queued for next(), and this same intent is needed below to
		// deliver the form's result.
		Intent show = shadowOf(a).peekNextStartedActivity();
		ShowSnackActivity form = HealthScreens.next(a, ShowSnackActivity.class);
		((EditText) form.findViewById(R.id.edit_name)).setText("牛肉粒");
		((RadioGroup) form.findViewById(R.id.radio_group_like)).check(R.id.radio_dislike);
		form.findViewById(R.id.check_meirong).performClick();
		form.findViewById(R.id.check_bugai).performClick();
		form.findViewById(R.id.btn_ok).performClick();
		waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The form's result is not routed back on its own; handing it over is what makes the snack
		// screen reload, which the next wait looks for.
		shadowOf(a).receiveResult(show, shadowOf(form).getResultCode(), null);
		waitFor(() -> "牛肉粒".equals(text(row(list, 0), R.id.text_snack_name)));
		assertEquals("球球（1岁）", text(row(list, 0), R.id.text_name));
		assertEquals("美容 补钙 ", text(row(list, 0), R.id.text_keyword));

		// with a second page, its rows come below the ones seen, where the list stays
		for (int i = 0; i < 20; i++) {
			// Twenty more snacks go straight to the server so the latest list has more than one
			// page.
			NetworkUtils.createSnack("鸭肉条" + i, 1, 0, 0, 0, 0, 0, "", 5, 1);
		}
		// Leaving the tab and coming back reloads the latest list from its first page, which then
		// holds exactly twenty rows.
		a.findViewById(R.id.radio_top10).performClick();
		waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.text_breed) != null);
		a.findViewById(R.id.radio_latest).performClick();
		waitFor(() -> count(list) == 20);
		list.setSelection(20);
		// Index 20 is just past the twenty rows counted, so after scrolling there the click lands
		// on the row below them, and the wait shows it brings more rows.
		HealthScreens.click(list, 20);
		waitFor(() -> count(list) > 20);
		// A first visible position above zero shows the list was not scrolled back to the top when
		// the rows were added.
		assertTrue(list.getFirstVisiblePosition() > 0);
		// a snack added then shows on top of the first page, as it was
		a.findViewById(R.id.btn_show_snacks).performClick();
		show = shadowOf(a).peekNextStartedActivity();
		form = HealthScreens.next(a, ShowSnackActivity.class);
		((EditText) form.findViewById(R.id.edit_name)).setText("羊奶片");
		form.findViewById(R.id.btn_ok).performClick();
		waitFor(form::isFinishing);
		shadowOf(a).receiveResult(show, shadowOf(form).getResultCode(), null);
		// Several loads may follow the result, so this waits until no loading dialog has appeared
		// for a while before counting.
		HealthScreens.settled();
		assertEquals(20, count(list));
		// row() reads the on-screen child, so the list is scrolled back up before row 0 is read.
		list.setSelection(0);
		assertEquals("羊奶片", text(row(list, 0), R.id.text_snack_name));
	}

	@Test
	public void agesInYearsAndMonths() {
		// The digits after the point read as months: 2.1 gives one month and 2.11 gives eleven,
		// not a tenth of a year.
		assertEquals("2岁1个月", SnackActivity.getDogAge(2.1f));
		assertEquals("2岁11个月", SnackActivity.getDogAge(2.11f));
	}
}
