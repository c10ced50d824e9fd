/*
 * Robolectric tests that start RulerActivity, draw its ruler into a bitmap and read back the
 * recorded lines and text. They check scale spacing, unit switching, calibration steps, saving on
 * pause, and reset. Each test builds a fresh activity through start(), which keeps the controller
 * so the test can later pause it. Widths written to preferences before start() come back as the
 * ruler's spacing.
 */
package kr.co.tordevex.mygps.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import kr.co.tordevex.mygps.R;

@RunWith(RobolectricTestRunner.class)
public class RulerActivityTest {
	/**
	 * Kept so a test can call pause(), which is when the activity writes both unit widths to
	 * preferences.
	 */
	private ActivityController<RulerActivity> m_controller;
	private final SharedPreferences m_prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Horizontal dots per inch, from which expected spacings derive: sixteenth-inch marks are
	 * xdpi/16 apart, millimetre marks xdpi/25.4; at 160 dpi that is 10 px and about 6.3 px.
	 */
	private final float m_xdpi = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi;

	private RulerActivity start() {
		m_controller = Robolectric.buildActivity(RulerActivity.class).setup();
		return m_controller.get();
	}

	private static ShadowCanvas draw(RulerActivity activity) {
		// The drawing view is the first child of the ruler container, and the bitmap takes that
		// view's current size.
		View ruler = ((ViewGroup) activity.findViewById(R.id.ruler)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888));
		ruler.draw(canvas);
		// The shadow records each drawLine and drawText call in order, so index n means the n-th
		// line or text drawn.
		return Shadow.extract(canvas);
	}

	/** The distance between the first two scale lines, down the portrait screen. */
	private static float spacing(RulerActivity activity) {
		ShadowCanvas canvas = draw(activity);
		return canvas.getDrawnLine(1).startY - canvas.getDrawnLine(0).startY;
	}

	private static void click(RulerActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void rulerDrawsInchesFromTheDisplayScaleAndTheUnitButtonSwitchesToCm() {
		RulerActivity activity = start();
		Button unit = (Button) activity.findViewById(R.id.btn_cm_inch);
		assertEquals("cm", unit.getText().toString());
		assertEquals(m_xdpi / 16, spacing(activity), 0.001f);

		unit.performClick();

		assertEquals("inch", unit.getText().toString());
		assertEquals(m_xdpi / 25.4f, spacing(activity), 0.001f);
		unit.performClick();
		assertEquals("cm", unit.getText().toString());
		assertEquals(m_xdpi / 16, spacing(activity), 0.001f);
	}

	@Test
	public void wholeAndHalfLinesAreLongestAndEachWholeIsCounted() {
		RulerActivity activity = start();
		ShadowCanvas inch = draw(activity);
		// In inch mode, indices 16, 8, 4, 2 and 1 are the whole, half, quarter, eighth and
		// sixteenth marks; their right ends must strictly shrink in that order.
		float[] inchLines = { inch.getDrawnLine(16).stopX, inch.getDrawnLine(8).stopX, inch.getDrawnLine(4).stopX,
				inch.getDrawnLine(2).stopX, inch.getDrawnLine(1).stopX };
		for (int i = 1; i < inchLines.length; i++) {
			assertTrue(inchLines[i - 1] > inchLines[i]);
		}
		assertEquals("1", inch.getDrawnTextEvent(1).text);
		// The "1" label is drawn below the one-inch line, at a larger y.
		assertTrue(inch.getDrawnTextEvent(1).y > inch.getDrawnLine(16).startY);

		click(activity, R.id.btn_cm_inch);
		ShadowCanvas cm = draw(activity);

		assertTrue(cm.getDrawnLine(10).stopX > cm.getDrawnLine(5).stopX);
		assertTrue(cm.getDrawnLine(5).stopX > cm.getDrawnLine(4).stopX);
		// Millimetre marks 1 and 9 share one length; mark 10 (whole cm) outranks 5 (half cm).
		assertEquals(cm.getDrawnLine(1).stopX, cm.getDrawnLine(9).stopX, 0f);
		assertEquals("2", cm.getDrawnTextEvent(2).text);
	}

	@Test
	public void calibrationButtonOpensAndClosesThePanel() {
		RulerActivity activity = start();
		View panel = activity.findViewById(R.id.ll_calibration);
		assertEquals(View.GONE, panel.getVisibility());

		click(activity, R.id.btn_calibration);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(activity, R.id.btn_calibration);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void stepsChangeOnlyTheCurrentUnitAndPauseSavesBoth() {
		RulerActivity activity = start();
		click(activity, R.id.btn_calibration_increase);
		// One increase adds 0.1 px to the spacing of the shown unit only.
		assertEquals(m_xdpi / 16 + 0.1f, spacing(activity), 0.001f);

		click(activity, R.id.btn_cm_inch);
		click(activity, R.id.btn_calibration_decrease);
		click(activity, R.id.btn_calibration_decrease);
		assertEquals(m_xdpi / 25.4f - 0.2f, spacing(activity), 0.001f);
		m_controller.pause();

		assertEquals(m_xdpi / 25.4f - 0.2f, m_prefs.getFloat("ruler_cm", 0f), 0.001f);
		assertEquals(m_xdpi / 16 + 0.1f, m_prefs.getFloat("ruler_inch", 0f), 0.001f);
	}

	@Test
	public void decreaseStopsAtOneStep() {
		// From a saved inch width of 0.15, two decreases end at 0.1 rather than 0.05 or lower.
		m_prefs.edit().putFloat("ruler_inch", 0.15f).commit();
		RulerActivity activity = start();

		click(activity, R.id.btn_calibration_decrease);
		click(activity, R.id.btn_calibration_decrease);

		assertEquals(0.1f, spacing(activity), 0.001f);
	}

	@Test
	public void savedWidthsComeBackAndResetAsksThenRestoresBoth() {
		m_prefs.edit().putFloat("ruler_cm", 5f).putFloat("ruler_inch", 7f).commit();
		RulerActivity activity = start();
		// The activity opens in inch mode, so the saved inch width 7, not the cm width 5, sets the
		// spacing.
		assertEquals(7f, spacing(activity), 0.001f);

		click(activity, R.id.btn_calibration_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs pending main-looper work from the dialog click before the width is read; cancelling
		// must leave it at 7.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7f, spacing(activity), 0.001f);
		click(activity, R.id.btn_calibration_reset);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.str_popup_title), shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m_controller.pause();

		assertEquals(m_xdpi / 16, spacing(activity), 0.001f);
		// Confirming restores defaults for both units; cm is checked in preferences, since the
		// screen still shows inches.
		assertEquals(m_xdpi / 25.4f, m_prefs.getFloat("ruler_cm", 0f), 0.001f);
	}
}
