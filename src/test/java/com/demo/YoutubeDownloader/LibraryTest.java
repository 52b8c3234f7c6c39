package com.demo.YoutubeDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.demo.YoutubeDownloader.help.DataHelper;
import com.funny.video.downloader.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The history and favorites screens (LibraryActivity) and the chooser's share and remove-favorite. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private void insert(String vid, int favorite) {
		DataHelper.insertHistory(cr, vid, "http://www.youtube.com/watch?v=" + vid, "T" + vid, null, null,
				"video/mp4", null, "D" + vid, null, favorite);
	}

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
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String opened(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next.getStringExtra("video_key");
	}

	private static void clearAll(Activity a) {
		a.findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(a).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_remove).getVisibility());
	}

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
		assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		thumb = (ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ImageViewThumbnail);
		assertEquals(R.drawable.image_unload, shadowOf(thumb.getDrawable()).getCreatedFromResId());

		tap(a, 0, R.id.btn_play);
		assertEquals("a", opened(a, ViewActivity.class));
		tap(a, 0, R.id.btn_download);
		assertEquals("a", opened(a, StreamActivity.class));
		tap(a, 0, R.id.btn_add_favorite);
		assertEquals("add to favorite success", ShadowToast.getTextOfLatestToast());
		assertTrue(DataHelper.isInFavorite(cr, "a"));
		tap(a, 0, R.id.btn_add_favorite);
		assertEquals("remove from favorite success", ShadowToast.getTextOfLatestToast());
		assertFalse(DataHelper.isInFavorite(cr, "a"));
		tap(a, 1, R.id.btn_delete);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("a", ((YoutubeAPI.VideoInfo) lv.getAdapter().getItem(0)).vidKey);

		clearAll(a);
		assertEquals(3, rows());
		c.destroy();
		// only the favorite c is in a list still
		assertEquals(1, rows());
		assertTrue(DataHelper.isInFavorite(cr, "c"));
	}

	@Test
	public void favorites() {
		insert("a", 1);
		insert("b", 1);
		insert("c", 0);
		LibraryActivity a = open("favorite").get();
		assertEquals(2, list(a).getAdapter().getCount());
		tap(a, 1, R.id.btn_play);
		assertEquals("b", opened(a, ViewActivity.class));
		tap(a, 1, R.id.btn_download);
		assertEquals("b", opened(a, StreamActivity.class));
		tap(a, 0, R.id.btn_delete);
		assertFalse(DataHelper.isInFavorite(cr, "a"));
		assertEquals(1, list(a).getAdapter().getCount());
		clearAll(a);
		assertFalse(DataHelper.isInFavorite(cr, "b"));
	}

	@Test
	public void chooser() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/#/watch?v=abc"));
		IntentChoiceActivity a = Robolectric.buildActivity(IntentChoiceActivity.class, intent).setup().get();
		a.findViewById(R.id.btn_share).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.youtube.com/watch?v=abc"));

		insert("abc", 1);
		a = Robolectric.buildActivity(IntentChoiceActivity.class, intent).setup().get();
		Button fav = (Button) a.findViewById(R.id.btn_add_favorite);
		assertEquals(a.getString(R.string.listitem_removefromfavorite), fav.getText().toString());
		fav.performClick();
		assertFalse(DataHelper.isInFavorite(cr, "abc"));
		assertTrue(a.isFinishing());
	}
}
