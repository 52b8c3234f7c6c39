/*
 * Connects the app to the promotion service library. onAppCreate sets up the tracker and gives the
 * service helper the app icon and default ad drawable. startPSService starts the helper and
 * broadcasts that the user launched this package. showPSQuitDialog builds an exit dialog from a
 * resource adapter and a click listener. The left button finishes the activity, and the right
 * button opens top apps through handleTopAppClick. The middle reserve button and the center ad
 * both open the top-app page through jumpTopAppWebPage.
 */
package com.demo.YoutubeDownloader.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.demo.YoutubeDownloader.Main;
import com.funny.video.downloader.R;
import com.service.promotion.service.PSServicesHelper;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;
import com.service.promotion.ui.quitpromote.QuitDialogClickListener;
import com.service.promotion.ui.topapp.TopAppActivity;
import com.service.promotion.util.apk.ApkUtil;
import com.service.promotion.util.log.LogHelper;
import com.service.promotion.util.tracker.PromotionTrackerHelper;

public class PSSCenter {
	public static void onAppCreate(Application app) {

		// A tracker init failure is printed and swallowed, so the helper setup below still runs.
		try {
			PromotionTrackerHelper.init(app, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PSServicesHelper.appInit(R.drawable.icon, R.drawable.ps_quit_promote_default_ad);
		LogHelper.setDebug(false);
		PSServicesHelper.setUseDophinTopApp(false);
	}

	public static void startPSService(Activity from) {
		PSServicesHelper.start(from);

		Intent intent = new Intent("com.promotion.action.USER_LAUNCH_APP");
		// The extra carries this app's package name under keyExtraContent, read from the
		// application context.
		intent.putExtra("keyExtraContent", ApkUtil.getPackageName(from.getApplicationContext()));
		from.sendBroadcast(intent);
	}

	public static void handleTopAppClick(Activity from, String themeType, boolean newMark) {
		// The theme is set on the helper first, then the helper handles the click with the given
		// new-mark flag.
		PSServicesHelper.setTopAppThemeType(themeType);
		PSServicesHelper.handleTopAppClickEvent(from, newMark);
	}

	public static void showPSQuitDialog(final Main activity) {
		NormalQuitDialog dialog;

		NormalQuitDialog.NormalQuitDialogResourceAdapter dialogResource = new NormalQuitDialog.NormalQuitDialogResourceAdapter() {
			@Override
			public int getTitleBgResId() {
				return R.drawable.ps_quit_promote_title_bg;
			}

			@Override
			public String getMiddleButtonText() {
				// The plain middle text is null, while a separate reserve text and background are
				// supplied below. That reserve text is the share label.
				return null;
			}

			@Override
			public int getMiddleButtonReserveBgResId() {
				return R.drawable.ps_quit_promote_middle_btn;
			}

			@Override
			public String getMiddleButtonReserveText() {
				return activity.getString(R.string.share);
			}

			@Override
			public int getMiddleButtonBgResId() {
				return R.drawable.ps_quit_promote_middle_btn;
			}

			@Override
			public String getLeftButtonText() {
				return activity.getString(com.service.promotion.R.string.quit_promote_btn_quit);
			}

			@Override
			public int getLeftButtonBgResId() {
				return R.drawable.ps_quit_promote_left_btn;
			}

			@Override
			public int getDefaultAdResourceId() {
				return R.drawable.ps_quit_promote_default_ad;
			}

			@Override
			public int getCenterAdBgResId() {
				return R.drawable.ps_quit_promote_middle_bg;
			}

			@Override
			public String getRightButtonText() {
				return activity.getString(com.service.promotion.R.string.quit_promote_btn_topapps);
			}

			@Override
			public int getRightButtonBgResId() {
				return R.drawable.ps_quit_promote_right_btn;
			}

			@Override
			public boolean outsidecancelable() {
				// The dialog is marked cancelable both by an outside touch and in general.
				return true;
			}

			@Override
			public boolean cancelable() {
				return true;
			}

			@Override
			public int getTextColor() {
				return Color.WHITE;
			}

			@Override
			public int getMiddleBtnTextColor() {
				return Color.WHITE;
			}
		};

		QuitDialogClickListener listener = new QuitDialogClickListener() {
			@Override
			public void onRightBtnClick() {
				// Top apps open with the black theme and no new mark.
				PSSCenter.handleTopAppClick(activity, "black", false);
			}

			@Override
			public void onMiddleReserveClick() {
				PSSCenter.jumpTopAppWebPage(activity);
			}

			@Override
			public void onLeftBtnClick() {
				// Quitting finishes the Main activity that opened the dialog.
				activity.finish();
			}

			@Override
			public void onCenterAdsReserveClick() {
				// A click on the center ad goes to the same top-app page as the middle reserve
				// button.
				PSSCenter.jumpTopAppWebPage(activity);
			}
		};
		dialog = new NormalQuitDialog(activity, dialogResource, listener);
		dialog.show();
	}

	public static void jumpTopAppWebPage(Context context) {
		// Opens TopAppActivity with a URL the helper builds for index 0. The action marks the
		// launch as coming from the inner top-app button. FLAG_ACTIVITY_SINGLE_TOP reuses the
		// activity if it is already on top rather than stacking another.
		Intent intent = new Intent(context, TopAppActivity.class);
		intent.setAction("com.action.FROM_INNER_TOPAPP_BTN");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setData(Uri.parse(PSServicesHelper.buildTopAppWebpageUrl(context, 0)));

		// The string extra tells the activity this launch is not new.
		intent.putExtra("extraContent", "Not_new");

		context.startActivity(intent);
	}
}
