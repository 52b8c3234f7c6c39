/*
 * Wraps FlurryAgent analytics: the key is passed at app creation and at session start, and a
 * session is ended with the context alone. trackMarketType records, at most once per stored
 * preference, whether the package in MARKET_PACKAGE_NAME is installed. It reads and writes the
 * same key in the default SharedPreferences so later calls can skip the event.
 */
package com.demo.YoutubeDownloader.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.service.promotion.util.apk.ApkUtil;

import java.util.HashMap;

public class Flurry {
	private static final String MARKET_TYPE = "market_type";
	private static final String MARKET_EVENT = "market_event";
	private static final String MARKET_TYPE_GOOGLE_PLAY = "google play";
	private static final String MARKET_TYPE_OTHERS = "others";
	private static final String MARKET_PACKAGE_NAME = "com.android.vending";

	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	public static void onAppCreate(Context ctx) {
		FlurryAgent.init(ctx, FLURRY_KEY);
	}
	
	public static void onStartSession(Context ctx) {
		FlurryAgent.onStartSession(ctx, FLURRY_KEY);
	}
	
	public static void onEndSession(Context ctx) {
		FlurryAgent.onEndSession(ctx);
	}
	
	public static void trackMarketType(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String type = sp.getString(MARKET_TYPE, "");
		// An empty or missing stored value means the type has not been tracked yet. Once a type is
		// saved, later calls do nothing.
		if (TextUtils.isEmpty(type)) {
			if (ApkUtil.isInstalled(ctx, MARKET_PACKAGE_NAME)) {
				type = MARKET_TYPE_GOOGLE_PLAY;
			} else {
				type = MARKET_TYPE_OTHERS;
			}

			HashMap<String, String> params = new HashMap<String, String>(2);
			params.put(MARKET_TYPE, type);
			FlurryAgent.logEvent(MARKET_EVENT, params);
			
			SharedPreferences.Editor e = sp.edit();
			e.putString(MARKET_TYPE, type);
			// commit writes at once, and the saved type is what stops the event from being logged
			// again.
			e.commit();
		}
	}
}
