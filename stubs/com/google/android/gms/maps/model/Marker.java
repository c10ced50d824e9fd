// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap m_map;
	private final MarkerOptions m_options;

	public Marker(GoogleMap map, MarkerOptions options) {
		m_map = map;
		m_options = options;
	}

	public String getTitle() {
		return m_options.m_title;
	}

	public String getSnippet() {
		return m_options.m_snippet;
	}

	public LatLng getPosition() {
		return m_options.m_position;
	}

	public void showInfoWindow() {
		m_map.showInfoWindow(this);
	}
}
