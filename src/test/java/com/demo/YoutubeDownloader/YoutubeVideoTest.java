/*
 * Each test resets YoutubeAPI's static instance and agrees the licence. It then fills a temporary
 * folder with a 20000-byte video, a 2x2 PNG and a text file named after ID, and serves the folder
 * with YoutubeServer on port 80. Tests open IntentChoiceActivity on a watch URL, click one of its
 * buttons and build the activity it started with that intent. They then check toasts, the
 * Downloads provider, history, favorites and the player intent. UNKNOWN has no files in the
 * folder.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;

import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.funny.video.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import my.providers.downloads.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.youtube.YoutubeServer;

/**
 * Play, download and add-to-favorite from the chooser, against the YouTube stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoTest {

	/**
	 * Both ids are eleven characters long; only ID gets files in setUp.
	 */
	private static final String ID = "abcDEF12345", UNKNOWN = "unknown0000";
	/**
	 * A fresh folder is made for each test and removed after it.
	 */
	@Rule
	public TemporaryFolder mMedia = new TemporaryFolder();
	private YoutubeServer mServer;
	private Application mApp;
	private ContentResolver mCr;

	@Before
	public void setUp() throws Exception {
		// The singleton keeps the first test's Context and the device key the previous server gave.
		Field instance = YoutubeAPI.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Main.isAdCompleted = true;
		mApp = RuntimeEnvironment.getApplication();
		mCr = mApp.getContentResolver();
		new SharePreferenceManager(mApp).saveWhetherAgreeLicense(true);
		File dir = mMedia.getRoot();
		// The file is all zero bytes; the download test expects exactly this length, 20000, on
		// disk.
		Files.write(new File(dir, ID + ".mp4").toPath(), new byte[20000]);
		FileOutputStream png = new FileOutputStream(new File(dir, ID + ".png"));
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Files.write(new File(dir, ID + ".txt").toPath(), "A title\nAn author\nA description\n42\n".getBytes("UTF-8"));
		mServer = new YoutubeServer(dir, 80);
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private Activity chooser(String id) {
		return Robolectric.buildActivity(IntentChoiceActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id))).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call sees the next one. With
	 * no started activity it gives null, and the class check throws.
	 */
	private Intent click(Activity chooser, int button, Class<?> target) {
		chooser.findViewById(button).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		assertTrue(chooser.isFinishing());
		return intent;
	}

	private void waitForToast(String text) throws InterruptedException {
		// Compares against the latest toast only, so an earlier toast with this text does not
		// count.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The download row's status and file, or null without a row. */
	private String[] download(String vid) {
		// Matches on the vid column and reads the first row's status and path as strings.
		Cursor c = mCr.query(Downloads.CONTENT_URI, new String[] { "status", "_data" }, "vid = ?", new String[] { vid }, null);
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void playOpensTheServedVideoAndKeepsHistoryAndThumbnail() throws Exception {
		Intent intent = click(chooser(ID), R.id.btn_play, ViewActivity.class);
		assertEquals("http://www.youtube.com/watch?v=" + ID, intent.getStringExtra("video_url"));
		Activity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
		Intent[] player = new Intent[1];
		// The array carries the intent out of the lambda, which cannot assign a local. The intent
		// must be kept here because getNextStartedActivity consumes it.
		Host.waitFor(() -> (player[0] = shadowOf(view).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, player[0].getAction());
		assertEquals("http://media.youtube-standin.test/media/" + ID + ".mp4", player[0].getDataString());
		assertEquals("video/mp4", player[0].getType());
		assertTrue(view.isFinishing());
		assertEquals(ID, new DataHelper().queryHistoryDetail(mCr).get(0).vidKey);
		assertTrue(new File(new MyApplication(mApp).getThumbnailDir(), ID).length() > 0);
	}

	@Test
	public void downloadFetchesTheFileIntoVideosAndRefusesTheSameVideoAgain() throws Exception {
		Intent intent = click(chooser(ID), R.id.btn_download, StreamActivity.class);
		Robolectric.buildActivity(StreamActivity.class, intent).setup();
		// The null check guards the index, because the row may not exist yet when the condition is
		// first tried.
		Host.waitFor(() -> download(ID) != null && "200".equals(download(ID)[0]));
		File file = new File(download(ID)[1]);
		assertEquals(new MyApplication(mApp).getDownloadDir(), file.getParentFile());
		assertEquals(20000, file.length());
		// A second build with the same intent is expected to end in the already-exists warning.
		Robolectric.buildActivity(StreamActivity.class, intent).setup();
		waitForToast(mApp.getString(R.string.warning_video_is_already_esit));
	}

	@Test
	public void addToFavoriteSavesTheRowAndTheChooserThenRemovesIt() throws Exception {
		Intent intent = click(chooser(ID), R.id.btn_add_favorite, AddToFavoriteActivity.class);
		Robolectric.buildActivity(AddToFavoriteActivity.class, intent).setup();
		waitForToast("add to favorite success");
		assertTrue(DataHelper.isInFavorite(mCr, ID));
		Activity again = chooser(ID);
		// A new chooser for a favorite shows the remove label on the same button. Clicking it
		// removes at once, so the toast is read without waiting.
		Button button = (Button) again.findViewById(R.id.btn_add_favorite);
		assertEquals(mApp.getString(R.string.listitem_removefromfavorite), button.getText().toString());
		button.performClick();
		assertEquals("remove from favorite success", ShadowToast.getTextOfLatestToast());
		assertFalse(DataHelper.isInFavorite(mCr, ID));
	}

	@Test
	public void unknownVideoIsNeitherDownloadedNorPlayedAndAKnownOneStillIs() throws Exception {
		Intent intent = click(chooser(UNKNOWN), R.id.btn_download, StreamActivity.class);
		Robolectric.buildActivity(StreamActivity.class, intent).setup();
		// An id with no files is expected to give the can't-get-video warning and no download row.
		waitForToast(mApp.getString(R.string.warning_can_not_get_video));
		assertNull(download(UNKNOWN));
		intent = click(chooser(UNKNOWN), R.id.btn_play, ViewActivity.class);
		Activity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
		// The player path is expected to finish the activity with a toast, start nothing and leave
		// history empty.
		Host.waitFor(view::isFinishing);
		assertEquals("Can't get this video from youtube.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());
		assertTrue(new DataHelper().queryHistoryDetail(mCr).isEmpty());
		// The failed answers must not hold the app's shared HTTP connection.
		Robolectric.buildActivity(StreamActivity.class, click(chooser(ID), R.id.btn_download, StreamActivity.class)).setup();
		// Only the row's appearance is awaited, not its completion.
		Host.waitFor(() -> download(ID) != null);
	}
}
