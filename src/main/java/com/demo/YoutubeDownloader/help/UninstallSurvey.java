/*
 * Supplies the UninstallWatcher base class with a fixed feedback page address and the app's
 * version code, which ApkUtil reads from the context kept at construction.
 */
package com.demo.YoutubeDownloader.help;

import android.content.Context;

import com.iac.uninstall.watcher.UninstallWatcher;
import com.service.promotion.util.apk.ApkUtil;

public class UninstallSurvey extends UninstallWatcher {
	private final Context mContext;
	private static final String UNINSTALL_FEEDBACK_URL = "http://survey.example/uninstall-feedback";

	public UninstallSurvey(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected String getUninstallOpenUrl() {
		return UNINSTALL_FEEDBACK_URL;
	}

	@Override
	protected int getVersionCode() {
		return ApkUtil.getVersionCode(mContext);
	}

}
