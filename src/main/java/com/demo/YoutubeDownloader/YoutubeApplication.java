/*
 * Sets up app-wide services at startup after the crash-reporting base class starts: the ad center,
 * an uninstall-survey watcher started asynchronously, then analytics. Also supplies the
 * crash-report texts as a Bundle keyed by RES_ names.
 */
package com.demo.YoutubeDownloader;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.PSSCenter;
import com.demo.YoutubeDownloader.crashreport.CrashReportingApplication;
import com.demo.YoutubeDownloader.help.UninstallSurvey;
import com.funny.video.downloader.R;

public class YoutubeApplication extends CrashReportingApplication {

	public void onCreate() {
		super.onCreate();
		PSSCenter.onAppCreate(this);
		initUninstallSurvey();
		Flurry.onAppCreate(this);
	}
	private void initUninstallSurvey(){
		UninstallSurvey uninstallSurvey = new UninstallSurvey(getApplicationContext());
		uninstallSurvey.startWatchServerAsync();
	}

	/**
	 * Fills the subject resource with the app label and versionName; if the package lookup fails,
	 * the version falls back to 1.0.0.
	 */
	private String getCrashReportTitle() {
		PackageManager pm = this.getPackageManager();
		String appName = this.getApplicationInfo().loadLabel(pm).toString();

		String version = "1.0.0";
		try {
			version = pm.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return getResources().getString(R.string.mobosquare_email_subject, appName, version);

	}

	public String getReportEmail() {
		return getResources().getText(R.string.crash_report_email).toString();
	}

	public Bundle getCrashResources() {
		Bundle result = new Bundle();

		result.putString("RES_EMAIL_SUBJECT", getCrashReportTitle());
		result.putString("RES_EMAIL_TEXT", getResources().getText(R.string.mobosquare_email_text).toString());
		// Dialog window title
		result.putString("RES_DIALOG_TITLE", getResources().getText(R.string.mobosquare_dialog_title).toString());
		// Dialog message
		result.putString("RES_DIALOG_TEXT", getResources().getText(R.string.mobosquare_dialog_text).toString());
		// send report button caption
		result.putString("RES_BUTTON_REPORT", getResources().getText(R.string.mobosquare_report).toString());
		// cancel button caption
		result.putString("RES_BUTTON_CANCEL", getResources().getText(R.string.mobosquare_exit).toString());
		// The restart caption is left empty, while every other text comes from a string resource.
		result.putString("RES_BUTTON_RESTART", "");

		// The icon is a resource id, so it is stored with putInt rather than as a string.
		result.putInt("RES_DIALOG_ICON", R.drawable.icon); // dialog window icon

		return result;

	}
}
