// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
// It renders no map: its placeholder view shows the camera's centre and zoom, and the open info
// window.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final FrameLayout m_view;
	private final TextView m_cameraText;
	private final UiSettings m_uiSettings = new UiSettings();
	private InfoWindowAdapter m_infoWindowAdapter = null;
	private OnInfoWindowClickListener m_infoWindowClickListener = null;
	private View m_infoWindow = null;

	GoogleMap(FrameLayout view) {
		m_view = view;
		m_cameraText = new TextView(view.getContext());
		view.addView(m_cameraText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
	}

	View getView() {
		return m_view;
	}

	// The placeholder draws no tiles, so the map type and layers change nothing on it.
	public void setMapType(int mapType) {
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return m_uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		m_cameraText.setText(String.format("%s, %s zoom %s", update.target.latitude, update.target.longitude,
				update.zoom));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		m_infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		m_infoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	/**
	 * Shows the adapter's view for the marker in the middle of the map; a tap on it calls the
	 * click listener.
	 */
	public void showInfoWindow(final Marker marker) {
		if (m_infoWindow != null) {
			m_view.removeView(m_infoWindow);
			m_infoWindow = null;
		}
		if (m_infoWindowAdapter == null) {
			return;
		}
		View window = m_infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = m_infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		window.setBackgroundColor(0xFFFFFFFF);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_infoWindowClickListener != null) {
					m_infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		m_infoWindow = window;
		m_view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Draws the map's view as it stands into a bitmap.
	 */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(m_view.getWidth(), m_view.getHeight(), Bitmap.Config.ARGB_8888);
		m_view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
