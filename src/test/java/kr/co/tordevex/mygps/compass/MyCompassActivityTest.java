/*
 * Robolectric tests of the compass screen. setUp adds an accelerometer and a magnetometer to the
 * shadow SensorManager. start() builds MyCompassActivity and fires surfaceCreated on the
 * bitmap-backed holder that ShadowBitmapSurfaceView supplies, so the view's frames land in a 1080
 * x 1920 bitmap. send() delivers one reading and drains the main looper. texts() waits for a fresh
 * frame and lists its drawn texts: direction, attitude, then field. tearDown fires
 * surfaceDestroyed for any surface a test created.
 */
package kr.co.tordevex.mygps.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kr.co.tordevex.mygps.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class MyCompassActivityTest {
	private ShadowSensorManager m_sensors;
	private Sensor m_accelerometer;
	private Sensor m_magnetometer;
	private ShadowBitmapSurfaceView.BitmapHolder m_surface;

	@Before
	public void setUp() {
		m_sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		m_accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		m_magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		m_sensors.addSensor(m_accelerometer);
		m_sensors.addSensor(m_magnetometer);
	}

	@After
	public void tearDown() {
		if (m_surface != null) {
			m_surface.destroy();
		}
	}

	private MyCompassView start() {
		MyCompassActivity activity = Robolectric.buildActivity(MyCompassActivity.class).setup().get();
		MyCompassView view = (MyCompassView) activity.findViewById(R.id.compassView);
		// The cast holds because the shadow's getHolder returns a BitmapHolder, and create() must
		// run before any frame is drawn.
		m_surface = (ShadowBitmapSurfaceView.BitmapHolder) view.getHolder();
		m_surface.create();
		return view;
	}

	private void send(Sensor sensor, float... values) {
		m_sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * nextFrame waits for a frame begun after the call, so the texts reflect every reading already
	 * sent.
	 */
	private List<String> texts() throws InterruptedException {
		ShadowCanvas canvas = Shadow.extract(m_surface.nextFrame());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void readingsTurnTheDialAndShowDirectionAttitudeAndField() throws Exception {
		start();
		assertEquals("To calibrate the compass direction, wave the phone to figure 8 and calibrate again.",
				ShadowToast.getTextOfLatestToast());

		// Tilted 30 degrees to the side, top pointing east.
		send(m_accelerometer, 4.905f, 0f, 8.496f);
		send(m_accelerometer, 4.905f, 0f, 8.496f);
		// The expected texts are a bearing of 90 shown as E, an attitude of -30 and 0, and a field
		// of 4 out of 200.
		send(m_magnetometer, -50f, 0f, 0f);

		assertEquals(Arrays.asList("90\u00b0  E ", "-30\u00b0  :  0\u00b0", "4/200 uT"), texts());
		String drawn = ((ShadowCanvas) Shadow.extract(m_surface.nextFrame())).getDescription();
		// Only the part after the last drawColor call is kept, so the checks apply to the final
		// frame and not to earlier ones.
		String lastFrame = drawn.substring(drawn.lastIndexOf("draw color -1"));
		assertTrue(lastFrame.contains("Bitmap (200 x 200) at (410,860)"));
		assertTrue(lastFrame.contains("rotate -90.0 540.0 540.0"));
	}

	@Test
	public void destroyingTheSurfaceWaitsForTheFrameBeingDrawn() throws Exception {
		start();
		// This returns once the draw thread is inside a lock that takes 300 ms. destroy() must
		// then wait for that frame to be posted, adding one frame, and no frame may follow after
		// it.
		m_surface.slowNextFrame();
		int frames = m_surface.frames();

		m_surface.destroy();

		assertEquals(frames + 1, m_surface.frames());
		Thread.sleep(100);
		assertEquals(frames + 1, m_surface.frames());
	}

	@Test
	public void calibrationToastIsKoreanInAKoreanLocale() {
		Locale locale = Locale.getDefault();
		// The locale is restored in finally so later tests run in the default locale even if
		// start() throws.
		Locale.setDefault(Locale.KOREA);
		try {
			start();
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\ub098\uce68\ubc18"));
	}

	@Test
	public void readingsAreLowPassFiltered() throws Exception {
		start();
		send(m_accelerometer, 0f, 0f, 9.81f);
		send(m_accelerometer, 0f, 0f, 9.81f);
		send(m_magnetometer, 0f, 50f, 0f);
		// One magnetometer reading of 50 shows as 4, and a second identical one as 8, so each
		// reading moves the value only part of the way.
		assertEquals("4/200 uT", texts().get(2));

		send(m_magnetometer, 0f, 50f, 0f);

		assertEquals("8/200 uT", texts().get(2));
	}

	@Test
	public void directionSectorsAre45DegreesCentredOnEachPoint() throws Exception {
		MyCompassView view = start();
		// Pairs of bearings sit on each side of a sector edge, for example 22.9 gives N and 23
		// gives NE, and 336.9 gives NW while 337 gives N.
		float[] bearings = { 0f, 22.9f, 23f, 67.9f, 68f, 112.9f, 113f, 157.9f, 158f, 202.9f, 203f, 247.9f, 248f,
				292.9f, 293f, 336.9f, 337f, 359.9f };
		String[] directions = { "N", "N", "NE", "NE", "E", "E", "SE", "SE", "S", "S", "SW", "SW", "W", "W", "NW",
				"NW", "N", "N" };
		for (int i = 0; i < bearings.length; i++) {
			view.update(bearings[i], 0f, 0f, 0.0);
			String text = texts().get(0);
			assertTrue(bearings[i] + " gave " + text, text.endsWith("  " + directions[i] + " "));
		}
	}
}
