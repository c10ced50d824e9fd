// Stand-in for the Google Mobile Ads SDK (AdMob), which runs on a phone's Google Play services app
// and Google's ad servers: loadAd shows a plain placeholder banner of the ad's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdSize m_adSize = null;
	private AdListener m_adListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		m_adSize = adSize;
	}

	// No ad server is asked, so the unit id selects nothing.
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		m_adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		addView(banner, new FrameLayout.LayoutParams(AdSize.toPixels(getContext(), m_adSize.m_widthDp),
				m_adSize.getHeightInPixels(getContext())));
		if (m_adListener != null) {
			m_adListener.onAdLoaded();
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		removeAllViews();
	}
}
