/*
 * Starts YoutubeServer on port 80 over the stubs/media folder and builds Main through Robolectric.
 * If the newest dialog is a LicenseDialog that is still showing, it prints its buttons, clicks
 * Agree and idles the main looper so the posted work runs. It then prints the URL the WebView last
 * loaded and every Button in Main's view tree, and stops the server in finally even when a step
 * throws.
 */
package com.demo.YoutubeDownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.demo.YoutubeDownloader.view.LicenseDialog;
import com.funny.video.downloader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.youtube.YoutubeServer;

/**
 * The start (README): launches Main as the launcher does, with the YouTube stand-in server on
 * stubs/media, and prints what the screen shows: the licence dialog on a first start (agreed to), then
 * Main. Left out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		YoutubeServer server = new YoutubeServer(new File("stubs/media"), 80);
		server.start();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog gives null when no dialog was shown, and instanceof is false for
			// null, so with no dialog the whole block is skipped.
			if (dialog instanceof LicenseDialog && dialog.isShowing()) {
				System.out.println("Licence dialog:");
				printButtons((ViewGroup) dialog.getWindow().getDecorView());
				System.out.println("Clicking Agree.");
				dialog.findViewById(R.id.btn_agree).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			WebView webView = (WebView) main.findViewById(R.id.webview);
			System.out.println("Main: the browser loads " + shadowOf(webView).getLastLoadedUrl());
			printButtons((ViewGroup) main.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/**
	 * Searches depth-first in child order: a Button is printed and not searched further, other
	 * groups are searched, and plain views are skipped.
	 */
	private void printButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				System.out.println("  [" + ((Button) child).getText() + "]");
			} else if (child instanceof ViewGroup) {
				printButtons((ViewGroup) child);
			}
		}
	}
}
