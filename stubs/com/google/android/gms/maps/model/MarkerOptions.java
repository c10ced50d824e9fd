// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	String m_title;
	String m_snippet;
	LatLng m_position;

	public MarkerOptions title(String title) {
		m_title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		m_snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		m_position = position;
		return this;
	}

	// The placeholder map cannot be dragged on, so this changes nothing.
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
