/*
 * Drives the pen picture editor screen under Robolectric. Each test opens it with a 160×120 white
 * bitmap in the "data" extra, draws by sending touch events to the canvas view inside the editor
 * layout, and then checks what the screen returns or shows. Confirming returns the picture with
 * the stroke as RESULT_OK. Going back returns RESULT_CANCELED. The pen button and the stylus side
 * button toggle the settings panel. One test starts from the compose screen with the pen feature
 * declared, and checks that the edited bitmap ends up in the compose screen's image view.
 */
package com.talmemex.haogougou.spen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.samsung.spensdk.SCanvasView;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.wangevent.ComposeWangEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpenImageEditorActivityTest {

	/**
	 * setup() creates, starts and resumes the editor with the intent that carries the bitmap.
	 * Erasing the bitmap to white is what the first test later finds in the result's drawing
	 * record.
	 */
	private SpenImageEditorActivity open() {
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpenImageEditorActivity.class);
		intent.putExtra("data", picture);
		return Robolectric.buildActivity(SpenImageEditorActivity.class, intent).setup().get();
	}

	/**
	 * Touches are sent straight to the canvas view returned here, not to the editor that wraps it.
	 */
	private static SCanvasView canvas(Activity activity) {
		return ((SpenImageEditor) activity.findViewById(R.id.editor)).getSCanvasView();
	}

	/**
	 * Draws one gesture: down at (10,20), a move to (30,40), up at (50,60). All three events share
	 * downTime 0. The first test expects these points back as one MOVE_TO and two LINE_TO entries
	 * in the result's path.
	 */
	private static void stroke(SCanvasView canvas) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));
	}

	@Test
	public void returnsThePictureWithTheStrokeDrawn() {
		SpenImageEditorActivity activity = open();
		stroke(canvas(activity));
		// Confirming finishes the screen and sets its result intent.
		activity.findViewById(R.id.btn_ok).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap result = shadowOf(activity).getResultIntent().getParcelableExtra("data");
		// The returned bitmap keeps the 160×120 size of the picture passed in.
		assertEquals(160, result.getWidth());
		assertEquals(120, result.getHeight());
		// Robolectric's default (legacy) graphics record what is drawn on a bitmap, not its pixels:
		// the white picture, then the stroke through the points touched.
		String drawn = shadowOf(result).getDescription();
		assertTrue(drawn, drawn.contains("erased with 0xffffffff"));
		assertTrue(drawn, drawn.contains(
				"Path [Point(10.0,20.0,MOVE_TO), Point(30.0,40.0,LINE_TO), Point(50.0,60.0,LINE_TO)]"));
	}

	@Test
	public void aCallerTakesTheEditedPicture() {
		// Declaring this system feature makes the compose screen send the picked picture through
		// the editor, as the check on the started component shows below.
		FeatureInfo spen = new FeatureInfo();
		spen.name = "com.sec.feature.spen_usp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(spen);
		ComposeWangEventActivity compose = Robolectric.buildActivity(ComposeWangEventActivity.class).setup().get();
		compose.findViewById(R.id.image_work).performClick();
		// The main looper is idled so the dialog the click opens is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the chooser starts an activity for a result. Its intent is answered below with
		// a 160×120 bitmap in "data".
		shadowOf(choose).clickOnItem(0);
		Bitmap picked = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("data", picked));

		// on an S Pen device the picked picture goes through the editor first
		Intent edit = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(SpenImageEditorActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is built from the exact intent the compose screen started, so it gets the
		// picked bitmap through that intent.
		SpenImageEditorActivity editor = Robolectric.buildActivity(SpenImageEditorActivity.class, edit).setup().get();
		stroke(canvas(editor));
		editor.findViewById(R.id.btn_ok).performClick();
		Bitmap edited = shadowOf(editor).getResultIntent().getParcelableExtra("data");
		// The editor's result intent goes back to compose under the edit request. assertSame then
		// proves compose shows that very Bitmap object.
		shadowOf(compose).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		ImageView work = (ImageView) compose.findViewById(R.id.image_work);
		assertSame(edited, ((BitmapDrawable) work.getDrawable()).getBitmap());
	}

	@Test
	public void backReturnsNothing() {
		SpenImageEditorActivity activity = open();
		activity.findViewById(R.id.btn_back).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void penButtonAndPenSideButtonToggleTheSettings() {
		SpenImageEditorActivity activity = open();
		// Child 1 of the editor is read as the settings panel, and it starts hidden.
		View settings = ((SpenImageEditor) activity.findViewById(R.id.editor)).getChildAt(1);
		assertEquals(View.GONE, settings.getVisibility());

		activity.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, settings.getVisibility());

		// the side button pressed and released while the pen hovers over the canvas
		hover(canvas(activity), MotionEvent.BUTTON_STYLUS_PRIMARY);
		// The press alone leaves the panel open. Only the release, sent as a hover with
		// buttonState 0, shuts it.
		assertEquals(View.VISIBLE, settings.getVisibility());
		hover(canvas(activity), 0);
		assertEquals(View.GONE, settings.getVisibility());
	}

	/**
	 * Builds a one-pointer ACTION_HOVER_MOVE from a stylus tool at (40,40), with the given button
	 * state and SOURCE_STYLUS. It is sent as a generic motion event, which is the path hover
	 * events take.
	 */
	private static void hover(View view, int buttonState) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = 40;
		c.y = 40;
		view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1,
				new MotionEvent.PointerProperties[] { p }, new MotionEvent.PointerCoords[] { c }, 0,
				buttonState, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0));
	}
}
