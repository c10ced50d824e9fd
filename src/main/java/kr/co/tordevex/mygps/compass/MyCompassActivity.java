/*
 * Shows a compass: accelerometer and magnetometer readings are smoothed, combined into a rotation
 * matrix, remapped for the screen rotation and turned into azimuth, pitch, roll and field strength
 * for the compass view. Listeners are registered in onResume and removed in onPause, so readings
 * arrive only while in the foreground.
 */
package kr.co.tordevex.mygps.compass;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import kr.co.tordevex.mygps.R;
import kr.co.tordevex.mygps.Utils;

public class MyCompassActivity extends Activity implements SensorEventListener {

	private SensorManager m_sensorManager;
	private Sensor m_gsensor;
	private Sensor m_msensor;
	private Display m_display;
	private MyCompassView m_compassView;

	/**
	 * Low-pass filtered gravity and field vectors; both start at zero and are updated in place by
	 * matching sensor events.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	private float azimuth = 0f;
	/**
	 * Degree offset added to the azimuth before wrapping it into 0 to 360.
	 */
	private float azimuthFix = 0f;

	private float[] mI = new float[9];
	private float[] mR = new float[9];
	/**
	 * mR is the device rotation matrix, mI the inclination matrix, and mR_Adjusted the matrix
	 * remapped to the screen rotation.
	 */
	private float[] mR_Adjusted = new float[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycompass);

		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (mWindowManager != null)
			m_display = mWindowManager.getDefaultDisplay();

		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		m_compassView = (MyCompassView) findViewById(R.id.compassView);

		if (Utils.getLanguageKo()) {
			Utils.ShowToast(this,
					"나침반 방향 보정은 숫자 8을 그리면서 손목 스냅도 포함해서 휴대전화를 회전시켜 주셔야 합니다. (38 ~ 48uT)",
					Toast.LENGTH_LONG);
		} else {
			Utils.ShowToast(this,
					"To calibrate the compass direction, wave the phone to figure 8 and calibrate again.",
					Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_sensorManager != null) {
			m_gsensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			m_msensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			m_sensorManager.registerListener(this, m_gsensor, SensorManager.SENSOR_DELAY_GAME);
			m_sensorManager.registerListener(this, m_msensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (m_sensorManager != null)
			m_sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// low-pass filter weights for smoothing sensor readings
		final float alpha = 0.92f;
		final float beta = 1.0f - alpha;

		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Each axis keeps 92% of its previous value and adds 8% of the sample: from 0 with
				// a steady 9.8 reading, one event gives 0.784, so values take many events to
				// settle.
				mGravity[0] = alpha * mGravity[0] + beta * event.values[0];
				mGravity[1] = alpha * mGravity[1] + beta * event.values[1];
				mGravity[2] = alpha * mGravity[2] + beta * event.values[2];
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mGeomagnetic[0] = alpha * mGeomagnetic[0] + beta * event.values[0];
				mGeomagnetic[1] = alpha * mGeomagnetic[1] + beta * event.values[1];
				mGeomagnetic[2] = alpha * mGeomagnetic[2] + beta * event.values[2];
			}

			// Fills mR and mI from the smoothed vectors; when that fails, as with the zero vectors
			// before any reading, nothing is updated for this event.
			if (SensorManager.getRotationMatrix(mR, mI, mGravity, mGeomagnetic)) {
				float[] orientation = new float[3];

				if (m_display != null) {
					switch (m_display.getRotation()) {
					case Surface.ROTATION_0:
						// Cloning keeps mR_Adjusted a separate array, so later remap calls write
						// into it without altering mR.
						mR_Adjusted = mR.clone();
						break;
					case Surface.ROTATION_90:
						// Swaps axes so the azimuth is measured from the top of the screen as
						// rotated rather than the device's natural top.
						SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
								mR_Adjusted);
						break;
					case Surface.ROTATION_180:
						SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
								mR_Adjusted);
						break;
					case Surface.ROTATION_270:
						SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
								mR_Adjusted);
						break;
					default:
						mR_Adjusted = mR.clone();
						break;
					}

					SensorManager.getOrientation(mR_Adjusted, orientation);
				} else
					SensorManager.getOrientation(mR, orientation);

				azimuth = (float) Math.toDegrees(orientation[0]);
				// With no fix, an azimuth of -90 gives (-90 + 360) % 360 = 270, and 45 gives 405 %
				// 360 = 45.
				azimuth = (azimuth + azimuthFix + 360) % 360;
				float pitch = (float) Math.toDegrees(orientation[1]);
				float roll = (float) Math.toDegrees(orientation[2]);
				// Length of the smoothed field vector, in the microtesla units the magnetic sensor
				// reports.
				double magnetic = Math.sqrt(mGeomagnetic[0] * mGeomagnetic[0] + mGeomagnetic[1] * mGeomagnetic[1]
						+ mGeomagnetic[2] * mGeomagnetic[2]);

				if (m_compassView != null)
					m_compassView.update(azimuth, pitch, roll, magnetic);

			}
		}

	}
}
