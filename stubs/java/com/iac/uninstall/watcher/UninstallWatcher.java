// Stand-in for the uninstall watcher library, whose system-level uninstall watch cannot run here:
// startWatchServerAsync() only reads the subclass's URL and version code on a background thread
// and logs them.
package com.iac.uninstall.watcher;

import android.content.Context;
import android.util.Log;

public abstract class UninstallWatcher {
	private static final String TAG = "UninstallWatcher";

	public UninstallWatcher(Context context) {
	}

	public void startWatchServerAsync() {
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "uninstall url " + getUninstallOpenUrl() + ", version " + getVersionCode());
			}
		}.start();
	}

	abstract protected String getUninstallOpenUrl();

	abstract protected int getVersionCode();
}
