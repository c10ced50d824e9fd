// Stand-in for the Google Mobile Ads SDK (AdMob), which runs on a phone's Google Play services app
// and Google's ad servers.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
