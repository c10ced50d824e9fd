// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
package com.google.android.gms.maps;

public class UiSettings {
	// The placeholder map has no controls to show.
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
