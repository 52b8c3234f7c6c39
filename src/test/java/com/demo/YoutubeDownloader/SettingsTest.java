/*
 * Robolectric tests of the YoutubeSettings activity. They feed values straight into preference
 * listeners, then read back the stored preferences, MyApplication's download folder, toasts, the
 * Wi-Fi preference's intent and the back button. The second test serves a small PNG from a local
 * JDK HttpServer and checks that ThumbnailDownloadHelper writes the thumbnail file only while
 * need_thumbnail is true.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.help.ThumbnailDownloadHelper;
import com.funny.video.downloader.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (YoutubeSettings) and the thumbnail switch ThumbnailDownloadHelper obeys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Each test begins behind the licence, agreed through the app's own save. */
	@Before
	public void agreeLicense() {
		new SharePreferenceManager(RuntimeEnvironment.getApplication()).saveWhetherAgreeLicense(true);
	}

	/**
	 * Calls the listener itself and skips Preference's own persistence, so later checks on stored
	 * values test what the listener writes. It returns whether the listener accepted the value,
	 * and throws NullPointerException when the key has no preference or no listener.
	 */
	private static boolean change(YoutubeSettings s, String key, Object value) {
		Preference p = s.findPreference(key);
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void folderWifiAndBack() {
		YoutubeSettings s = Robolectric.buildActivity(YoutubeSettings.class).setup().get();
		change(s, "setting_download_folder_edit", "NewName");
		// The name is placed under external storage with a videos subfolder: NewName is expected
		// to give <external>/NewName/videos.
		assertEquals(new File(new File(Environment.getExternalStorageDirectory(), "NewName"), "videos"),
				new MyApplication(s).getDownloadDir());
		// a*b is expected to be refused with the warning toast, which leaves the stored name at
		// NewName.
		change(s, "setting_download_folder_edit", "a*b");
		assertEquals(s.getString(R.string.warning_input_is_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("NewName", PreferenceManager.getDefaultSharedPreferences(s)
				.getString("setting_download_folder_edit", null));
		assertEquals("android.settings.WIFI_SETTINGS", s.findPreference("WIFI Key").getIntent().getAction());
		s.findViewById(R.id.iv_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void thumbnailSwitch() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back below for the URL; the
		// handler answers every path with the same PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
		server.start();
		try {
			String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ server.getAddress().getPort() + "/t.png";
			YoutubeSettings s = Robolectric.buildActivity(YoutubeSettings.class).setup().get();
			File file = new File(new MyApplication(s).getThumbnailDir(), "v");
			change(s, "need_thumbnail", false);
			// With a default of true, this passes only if false was actually stored.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("need_thumbnail", true));
			new ThumbnailDownloadHelper(s).downloadThumbnail("v", url);
			assertFalse(file.exists());
			change(s, "need_thumbnail", true);
			new ThumbnailDownloadHelper(s).downloadThumbnail("v", url);
			// A non-zero length shows that bytes were written, not only that a file was created.
			assertTrue(file.length() > 0);
		} finally {
			// This sits in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
