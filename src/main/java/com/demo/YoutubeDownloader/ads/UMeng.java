/*
 * Static wrappers over MobclickAgent for debug mode, online config, session resume and pause, and
 * custom events. Each track method logs one event id with a label. Share events carry where the
 * share came from. Failure events carry the reason given by the caller.
 */
package com.demo.YoutubeDownloader.ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMeng {
	public static void setDebugMode(boolean flag) {
		MobclickAgent.setDebugMode(flag);
	}
	
	public static void updateOnlineConfig(Context ctx) {
		MobclickAgent.updateOnlineConfig(ctx);
	}
	
	public static void onResumeSession(Context ctx) {
		// Resume here and pause below are meant to bracket a visible session.
		MobclickAgent.onResume(ctx);
	}
	
	public static void onPauseSession(Context ctx) {
		MobclickAgent.onPause(ctx);
	}
	
	public static void trackShareFromDetail(Context ctx) {
		MobclickAgent.onEvent(ctx, "share", "share_detail");
	}
	
	public static void trackShareFromMenu(Context ctx) {
		MobclickAgent.onEvent(ctx, "share", "share_menu");
	}
	
	public static void trackVideoDownloadFailed(Context ctx, String reason) {
		MobclickAgent.onEvent(ctx,"download_fail", reason);
	}
	
	public static void trackVideoPlayFailed(Context ctx, String reason) {
		MobclickAgent.onEvent(ctx, "play_fail", reason);
	}

}
