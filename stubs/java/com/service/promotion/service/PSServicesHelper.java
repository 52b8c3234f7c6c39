// Stand-in for the promotion library's service helper: ignores its settings and opens the local
// TopAppActivity instead of the promotion service's top-app page.
package com.service.promotion.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.service.promotion.ui.topapp.TopAppActivity;

public class PSServicesHelper {
	public static void appInit(int iconResId, int defaultAdResId) {
	}

	public static void setUseDophinTopApp(boolean use) {
	}

	public static void start(Activity from) {
	}

	public static void setTopAppThemeType(String themeType) {
	}

	public static void handleTopAppClickEvent(Activity from, boolean newMark) {
		Intent intent = new Intent(from, TopAppActivity.class);
		intent.setData(Uri.parse(buildTopAppWebpageUrl(from, 0)));
		from.startActivity(intent);
	}

	public static String buildTopAppWebpageUrl(Context context, int index) {
		return "http://topapps.example/?pkg=" + context.getPackageName() + "&index=" + index;
	}
}
