// Stand-in for the promotion library's log helper: android.util.Log while debug is on.
package com.service.promotion.util.log;

import android.util.Log;

public class LogHelper {
	private static boolean sDebug = false;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}
}
