// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean m_zoomControlsEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		m_zoomControlsEnabled = enabled;
	}
}
