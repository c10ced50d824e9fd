// Stand-in for Firebase Analytics, which runs on a phone's Google Play services app and Google's
// servers: events are written to the log instead.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics s_instance = null;

	public static final class Param {
		public static final String VALUE = "value";
	}

	public static final class Event {
		public static final String APP_OPEN = "app_open";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new FirebaseAnalytics();
		}
		return s_instance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder(name);
		for (String key : params.keySet()) {
			text.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i("FirebaseAnalytics", text.toString());
	}
}
