// Stand-in for the promotion library's tracker: keeps what it is given and tracks nothing.
package com.service.promotion.util.tracker;

import android.app.Application;

public class PromotionTrackerHelper {
	private static Application sApp;
	private static boolean sDebug;

	public static void init(Application app, boolean debug) {
		sApp = app;
		sDebug = debug;
	}
}
