// Stand-in for the Google Mobile Ads SDK (AdMob), which runs on a phone's Google Play services app
// and Google's ad servers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int m_widthDp;
	final int m_heightDp;

	AdSize(int widthDp, int heightDp) {
		m_widthDp = widthDp;
		m_heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return toPixels(context, m_heightDp);
	}

	static int toPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
