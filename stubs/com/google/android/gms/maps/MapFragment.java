// Stand-in for the Google Maps Android API, which runs on a phone's Google Play services app:
// a framework Fragment whose view is a plain placeholder for the map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap m_map = null;
	private OnMapReadyCallback m_callback = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFDCE8D0);
		m_map = new GoogleMap(view);
		if (m_callback != null) {
			deliver();
		}
		return view;
	}

	/**
	 * The callback gets the map later on the main thread, once the map's view exists.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		m_callback = callback;
		if (m_map != null) {
			deliver();
		}
	}

	private void deliver() {
		m_map.getView().post(new Runnable() {
			@Override
			public void run() {
				m_callback.onMapReady(m_map);
			}
		});
	}
}
