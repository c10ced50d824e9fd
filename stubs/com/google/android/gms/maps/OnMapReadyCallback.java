// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
