// Stand-in for the Flurry analytics SDK: no analytics, events are only written to the debug log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * Ignores both arguments; Flurry's init sets up its agent.
	 */
	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> params) {
		Log.d(TAG, "logEvent " + eventId + " " + params);
	}
}
