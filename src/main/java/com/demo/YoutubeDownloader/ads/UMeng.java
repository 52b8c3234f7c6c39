package com.demo.YoutubeDownloader.ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Thin static wrappers over MobclickAgent. onResumeSession and onPauseSession are meant to be
 * paired from the same screen's onResume and onPause.
 */
public class UMeng {
	public static void setDebugMode(boolean flag) {
		com.umeng.analytics.MobclickAgent.setDebugMode(flag);
	}
	
	public static void updateOnlineConfig(Context ctx) {
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(ctx);
	}
	
	public static void onResumeSession(Context ctx) {
		com.umeng.analytics.MobclickAgent.onResume(ctx);
	}
	
	public static void onPauseSession(Context ctx) {
		com.umeng.analytics.MobclickAgent.onPause(ctx);
	}
	
	public static void trackShareFromDetail(Context ctx) {
		// Both share events use the id "share"; only the label tells detail from menu.
		com.umeng.analytics.MobclickAgent.onEvent(ctx, "share", "share_detail");
	}
	
	public static void trackShareFromMenu(Context ctx) {
		com.umeng.analytics.MobclickAgent.onEvent(ctx, "share", "share_menu");
	}
	
	public static void trackVideoDownloadFailed(Context ctx, String reason) {
		// The reason is sent as the event label.
		com.umeng.analytics.MobclickAgent.onEvent(ctx,"download_fail", reason);
	}
	
	public static void trackVideoPlayFailed(Context ctx, String reason) {
		com.umeng.analytics.MobclickAgent.onEvent(ctx, "play_fail", reason);
	}

}
