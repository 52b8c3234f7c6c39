package com.demo.YoutubeDownloader;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.funny.video.downloader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.youtube.YoutubeServer;

/**
 * The start (README): launches Main as the launcher does, with the YouTube stand-in server on
 * stubs/media, and prints what the screen shows. Left out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		YoutubeServer server = new YoutubeServer(new File("stubs/media"), 80);
		server.start();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			WebView webView = (WebView) main.findViewById(R.id.webview);
			System.out.println("Main: the browser loads " + shadowOf(webView).getLastLoadedUrl());
			printButtons((ViewGroup) main.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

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
