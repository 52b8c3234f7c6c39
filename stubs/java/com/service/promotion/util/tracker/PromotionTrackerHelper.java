// Stand-in for the promotion library's tracker: tracks nothing.
package com.service.promotion.util.tracker;

import android.app.Application;

public class PromotionTrackerHelper {
	public static void init(Application app, boolean debug) {
	}
}
