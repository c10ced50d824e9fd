// Stand-in for the Google Mobile Ads SDK (AdMob), which runs on a phone's Google Play services app
// and Google's ad servers; it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context) {
	}
}
