/*
 * Checks the rules below the screens: the history database upgrade, favorites surviving history
 * writes, video id parsing, the ad interval texts and the ad cooldown. Each test goes through the
 * app's own helpers and provider, with the licence agreed beforehand.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.demo.YoutubeDownloader.YoutubeAPI.VideoInfo;
import com.demo.YoutubeDownloader.ads.Vungle;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.provider.DataProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the library, the chooser and the ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	/** Each test begins behind the licence, agreed through the app's own save. */
	@Before
	public void agreeLicense() {
		new SharePreferenceManager(app).saveWhetherAgreeLicense(true);
	}

	@Test
	public void upgradeFromVersionOneKeepsRowsAsHistory() throws Exception {
		// The old table is built from the provider's own private create statement, read by
		// reflection.
		Field f = DataProvider.class.getDeclaredField("SQL_CREATE_TABLE");
		f.setAccessible(true);
		File file = app.getDatabasePath("history.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL((String) f.get(null));
		db.execSQL("insert into history (vid, title, is_in_favorite) values ('old', 'Old', 1)");
		// The first query below opens this file through the provider as a version 1 database.
		db.setVersion(1);
		db.close();
		List<VideoInfo> history = new DataHelper().queryHistoryDetail(cr);
		assertEquals(1, history.size());
		assertEquals("Old", history.get(0).title);
		// The old row's favorite flag is kept as well.
		assertTrue(DataHelper.isInFavorite(cr, "old"));
	}

	@Test
	public void favoriteSurvivesSavingAsHistory() {
		DataHelper.insertHistory(cr, "v", "u", "t", null, null, null, null, null, null, 1);
		DataHelper.deleteSingleHistory(cr, "v");
		// Saving again with favorite 0 does not clear the mark, and v is listed once in each list.
		DataHelper.insertHistory(cr, "v", "u", "t", null, null, null, null, null, null, 0);
		assertTrue(DataHelper.isInFavorite(cr, "v"));
		assertEquals(1, new DataHelper().queryHistoryDetail(cr).size());
		assertEquals(1, new DataHelper().queryFavoriteDetail(cr).size());
	}

	@Test
	public void videoIds() {
		// An id may hold letters, digits, underscore and dash, and is found in the vnd scheme,
		// watch?v=, /v/ and #/watch forms; a search page has none.
		assertEquals("a_b-1", YoutubeAPI.getVideoId("vnd.youtube:a_b-1"));
		assertEquals("a_b-1", YoutubeAPI.getVideoId("http://www.youtube.com/watch?v=a_b-1&feature=x"));
		assertEquals("a_b-1", YoutubeAPI.getVideoId("http://www.youtube.com/v/a_b-1"));
		assertEquals("a_b-1", YoutubeAPI.getVideoId("http://m.youtube.com/#/watch?v=a_b-1"));
		assertNull(YoutubeAPI.getVideoId("http://www.youtube.com/results?q=cats"));
	}

	@Test
	public void vungleInterval() {
		// The seconds are read from a retry message, and a message without a number gives -1.
		assertEquals(90, Vungle.getIntervalTime("retry in 90 seconds"));
		assertEquals(-1, Vungle.getIntervalTime("No ad available"));
		// Below 3600 seconds the unit is minutes; values round half up, so 5400 (1.5 hours) shows
		// 2, 3599 (59.98 minutes) shows 60 and 29 (0.48 minutes) shows 0. Only values above one
		// take a plural.
		assertEquals("2 hours", Vungle.getIntervalTimeString(5400));
		assertEquals("1 hour", Vungle.getIntervalTimeString(3600));
		assertEquals("60 minutes", Vungle.getIntervalTimeString(3599));
		assertEquals("0 minute", Vungle.getIntervalTimeString(29));
	}

	@Test
	public void adCooldown() {
		IntentChoiceActivity a = Robolectric.buildActivity(IntentChoiceActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abc"))).setup().get();
		SharePreferenceManager prefs = new SharePreferenceManager(app);
		prefs.setVungleConsoleAdIntervalTime(20);
		// With interval 20 stored, an end 90 seconds back lets ads start again, while an end of
		// now does not.
		prefs.setAdEndTime(System.currentTimeMillis() - 90000);
		assertTrue(a.isAdStartTimeOn());
		prefs.setAdEndTime(System.currentTimeMillis());
		assertFalse(a.isAdStartTimeOn());
	}
}
