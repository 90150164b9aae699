/*
 * Checks that a stylus hovering over a live-feed work image shows that image in the main screen's
 * preview view, and that the preview hides when the hover ends. hover() builds a one-pointer
 * MotionEvent with a stylus tool type and a stylus source, and sends it through
 * dispatchGenericMotionEvent, the path hover events take.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** The S Pen hovering over a work in the fashion tab's live feed. */
@RunWith(RobolectricTestRunner.class)
public class SpenHoverPreviewTest {

	private static void hover(View view, int action) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		// The arguments give down and event time 0, one pointer at (0,0), no meta or button state,
		// x and y precision 1, device 0, no edge flags, the stylus source and no flags.
		view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, action, 1,
				new MotionEvent.PointerProperties[] { p }, new MotionEvent.PointerCoords[] { c }, 0, 0,
				1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0));
	}

	@Test
	public void hoveringAWorkShowsItOnTheMainScreenUntilThePenLeaves() {
		StandInServer.startOnce();
		FasionFragment fasion = (FasionFragment) HomeScreens.mainTab(R.id.tab_fasion);
		DogMainActivity main = (DogMainActivity) fasion.getActivity();
		main.findViewById(R.id.radio_live).performClick();
		waitFor(() -> fasion.mLiveList.size() > 0);
		ImageView work = (ImageView) fasion.mLiveAdapter.getView(0, null, fasion.mListView)
				.findViewById(R.id.image_work);
		// The preview copies the work's drawable, so the image must be loaded before the hover.
		waitFor(() -> work.getDrawable() != null);
		ImageView preview = main.getSpenImage();

		hover(work, MotionEvent.ACTION_HOVER_ENTER);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// assertSame requires the very same Drawable instance, not an equal copy.
		assertSame(work.getDrawable(), preview.getDrawable());
		hover(work, MotionEvent.ACTION_HOVER_EXIT);
		assertEquals(View.GONE, preview.getVisibility());
	}
}
