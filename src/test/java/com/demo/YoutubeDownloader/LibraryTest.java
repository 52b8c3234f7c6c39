/*
 * Drives LibraryActivity on Robolectric, with rows inserted straight through the data helper.
 * Tests tap list rows and dialog buttons, then check which activity starts, what the list shows
 * and what stays in the table. tap opens a row's dialog and presses one button; opened reads the
 * next started activity and its video_key. A last test checks which outside links the manifest
 * routes to the chooser, and that the chooser's share sends a full watch link.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.funny.video.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The history and favorites screens (LibraryActivity), and links from other apps to the chooser and its share. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/** Each test begins behind the licence, agreed through the app's own save. */
	@Before
	public void agreeLicense() {
		new SharePreferenceManager(RuntimeEnvironment.getApplication()).saveWhetherAgreeLicense(true);
	}

	/**
	 * Reads the same provider the activity writes through.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Adds a history row for vid with title "T"+vid and description "D"+vid; favorite 1 also puts
	 * it in the favorites list.
	 */
	private void insert(String vid, int favorite) {
		DataHelper.insertHistory(cr, vid, "http://www.youtube.com/watch?v=" + vid, "T" + vid, null, null,
				"video/mp4", null, "D" + vid, null, favorite);
	}

	/**
	 * The flag extra chooses the list, "history" or "favorite".
	 */
	private ActivityController<LibraryActivity> open(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtra("flag", flag);
		return Robolectric.buildActivity(LibraryActivity.class, intent).setup();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.ListView01);
	}

	/** Taps row pos and clicks button id in the dialog that opens. */
	private static void tap(Activity a, int pos, int id) {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		// Idles the main looper so work posted by the click runs before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails unless the next started activity is cls, and returns the video key it was given.
	 */
	private static String opened(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next.getStringExtra("video_key");
	}

	/**
	 * Clears the open list through the trash button and its confirm, then checks that the empty
	 * view shows and the trash button is hidden.
	 */
	private static void clearAll(Activity a) {
		a.findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(a).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_remove).getVisibility());
	}

	/**
	 * Counts all rows in the table, including those the open list no longer shows.
	 */
	private int rows() {
		Cursor c = cr.query(DataHelper.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void history() throws Exception {
		insert("a", 0);
		insert("b", 0);
		insert("c", 1);
		// Thumbnails are looked up in the thumbnail dir by the vid as file name, so only "a" gets
		// one here.
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(
				new File(new MyApplication(RuntimeEnvironment.getApplication()).getThumbnailDir(), "a"))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<LibraryActivity> c = open("history");
		LibraryActivity a = c.get();
		ListView lv = list(a);
		assertEquals(3, lv.getAdapter().getCount());
		ImageView thumb = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.ImageViewThumbnail);
		// -1 means the drawable came from the file, not a resource; row 1 ("b") has no file and
		// shows image_unload.
		assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		thumb = (ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ImageViewThumbnail);
		assertEquals(R.drawable.image_unload, shadowOf(thumb.getDrawable()).getCreatedFromResId());

		tap(a, 0, R.id.btn_play);
		assertEquals("a", opened(a, ViewActivity.class));
		tap(a, 0, R.id.btn_download);
		assertEquals("a", opened(a, StreamActivity.class));
		// The same button toggles: the first tap adds "a" to favorites, the second removes it.
		tap(a, 0, R.id.btn_add_favorite);
		assertEquals("add to favorite success", ShadowToast.getTextOfLatestToast());
		assertTrue(DataHelper.isInFavorite(cr, "a"));
		tap(a, 0, R.id.btn_add_favorite);
		assertEquals("remove from favorite success", ShadowToast.getTextOfLatestToast());
		assertFalse(DataHelper.isInFavorite(cr, "a"));
		// Deleting row 1 ("b") leaves a and c, with a still first.
		tap(a, 1, R.id.btn_delete);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("a", ((YoutubeAPI.VideoInfo) lv.getAdapter().getItem(0)).vidKey);

		clearAll(a);
		// Clearing empties the screen, but the table keeps all three rows while the activity
		// lives.
		assertEquals(3, rows());
		Cursor watched = cr.query(DataHelper.CONTENT_URI, null, null, null, null);
		int[] changes = {0};
		watched.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		// Destroying the activity applies the clear as one change to the table, and the favorite c
		// survives it.
		c.destroy();
		assertEquals(1, changes[0]);
		watched.close();
		// only the favorite c is in a list still
		assertEquals(1, rows());
		assertTrue(DataHelper.isInFavorite(cr, "c"));
	}

	@Test
	public void favorites() {
		insert("a", 1);
		insert("b", 1);
		// c is not a favorite, so the list shows only a and b, in that order.
		insert("c", 0);
		LibraryActivity a = open("favorite").get();
		assertEquals(2, list(a).getAdapter().getCount());
		tap(a, 1, R.id.btn_play);
		assertEquals("b", opened(a, ViewActivity.class));
		tap(a, 1, R.id.btn_download);
		assertEquals("b", opened(a, StreamActivity.class));
		// Deleting row 0 takes a out of favorites.
		tap(a, 0, R.id.btn_delete);
		assertFalse(DataHelper.isInFavorite(cr, "a"));
		assertEquals(1, list(a).getAdapter().getCount());
		clearAll(a);
		assertFalse(DataHelper.isInFavorite(cr, "b"));
	}

	/**
	 * True only when exactly one activity answers the link, and that activity is the chooser.
	 */
	private static boolean opensChooser(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		return found.size() == 1 && found.get(0).activityInfo.name.equals(IntentChoiceActivity.class.getName());
	}

	@Test
	public void linkFromAnotherAppOpensTheChooserOnlyForAVideoThatItShares() {
		assertTrue(opensChooser("vnd.youtube:abc"));
		assertTrue(opensChooser("http://www.youtube.com/v/abc"));
		assertTrue(opensChooser("http://m.youtube.com/index/watch?v=abc"));
		assertTrue(opensChooser("http://m.youtube.com/#/watch?v=abc"));
		// Search results and a plain mobile watch link are not claimed by the chooser's filters.
		assertFalse(opensChooser("http://m.youtube.com/results?q=cats"));
		assertFalse(opensChooser("http://m.youtube.com/watch?v=abc"));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/#/watch?v=abc"));
		IntentChoiceActivity a = Robolectric.buildActivity(IntentChoiceActivity.class, intent).setup().get();
		// The share button's chooser wraps an ACTION_SEND whose text carries the watch link
		// rebuilt from the video id.
		a.findViewById(R.id.btn_share).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.youtube.com/watch?v=abc"));
	}
}
