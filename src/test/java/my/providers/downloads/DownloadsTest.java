/*
 * Drives the Downloads provider and its worker against a local JDK HttpServer with three paths.
 * /video sends BODY and counts hits, /missing answers 404 with no body, and /hold sends 100 bytes
 * and then waits for the release latch. Tests insert rows, wait for a completed status through
 * fetch and read columns back with get. Other tests open DownloadPage and drive its list,
 * long-press menu, edit bar and options menu through the newest dialog. tearDown releases held
 * replies and drains the worker before stopping the server.
 */
package my.providers.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.DateSorter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.demo.YoutubeDownloader.Host;
import com.demo.YoutubeDownloader.Main;
import com.demo.YoutubeDownloader.MyApplication;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.funny.video.downloader.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * 17 characters repeated 1000 times give 17000 bytes, the size expected in both byte columns.
	 */
	private static final byte[] BODY = "some video bytes ".repeat(1000).getBytes();
	/**
	 * A count of one: every /hold reply blocks until the test or tearDown counts it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Counts /video requests only; the retry test expects 2.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Application app;
	private ContentResolver cr;
	private HttpServer server;
	private ActivityController<DownloadPage> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		new SharePreferenceManager(app).saveWhetherAgreeLicense(true);
		Host.registerReceivers(app);
		Main.isAdCompleted = true;
		// Each test starts with no download rows, so list positions cover only this test's rows.
		cr.delete(Downloads.CONTENT_URI, null, null);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/video", ex -> {
			hits.incrementAndGet();
			send(ex, 200, BODY);
		});
		server.createContext("/missing", ex -> send(ex, 404, new byte[0]));
		// sends the start of the body, then the rest once the test releases it
		server.createContext("/hold", ex -> {
			// The full length is declared but only 100 bytes go out, so the client sees a running
			// download with current_bytes above zero.
			ex.sendResponseHeaders(200, BODY.length);
			OutputStream out = ex.getResponseBody();
			out.write(BODY, 0, 100);
			out.flush();
			// An interrupted wait or a failed write drops out of the try quietly, and the exchange
			// is still closed.
			try {
				release.await();
				out.write(BODY, 100, BODY.length - 100);
			} catch (Exception e) {
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		// Released first, so a worker still reading /hold can finish; otherwise the drain below
		// would time out after 15 seconds.
		release.countDown();
		drainWorker();
		server.stop(0);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// In HttpServer, a length of -1 means no body, so the empty 404 goes out without one; 0
		// would mean chunked.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Waits until the worker has run every job queued so far. */
	private static void drainWorker() throws Exception {
		// Reads the private static sExecutor. The empty task's get fails with TimeoutException
		// when the task has not run within 15 seconds.
		Field field = DownloadThread.class.getDeclaredField("sExecutor");
		field.setAccessible(true);
		((ExecutorService) field.get(null)).submit(() -> {}).get(15, TimeUnit.SECONDS);
	}

	private Uri insert(String path) {
		// Each row gets localhost with the server's port and path, title Clip and hint clip; the
		// tests expect the finished file as clip.mp4.
		return Downloads.insertDownload(cr, "http://localhost:" + server.getAddress().getPort() + path, "Clip",
				app.getPackageName(), OpenDownloadReceiver.class.getName(), "video/mp4", "clip", null, "vid");
	}

	private Uri fetch(String path) throws Exception {
		Uri uri = insert(path);
		// Completed includes errors and cancels, as statusRanges checks, so fetch also returns for
		// /missing; status is parsed on each try.
		Host.waitFor(() -> Downloads.isStatusCompleted(Integer.parseInt(get(uri, "status"))));
		return uri;
	}

	/** The column of the row, or null when there is no such row. */
	private String get(Uri uri, String column) {
		Cursor c = cr.query(uri, new String[]{column}, null, null, null);
		// An empty cursor, as after a delete, gives null; numeric columns come back as text.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private File dir() {
		return new MyApplication(app).getDownloadDir();
	}

	private DownloadPage open() {
		controller = Robolectric.buildActivity(DownloadPage.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first day's first row, laid out. */
	private View row(DownloadPage page) {
		ExpandableListView list = page.getExpandableListView();
		// Expanding the first group and laying the list out at 480x800 makes it create child
		// views. Child 0 is the day header and child 1 is the first row.
		list.expandGroup(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(1);
	}

	/** Long-presses the first row and clicks the menu's button. */
	private void longPress(DownloadPage page, int button) {
		ExpandableListView list = page.getExpandableListView();
		View row = row(page);
		// The listener is called directly with flat position 1, the row under the header, and then
		// the menu's button is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, list.getItemIdAtPosition(1));
		click(button);
	}

	private static void click(int button) {
		// Acts on the newest dialog, so a click that opens another dialog leaves that one for the
		// next call.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadReportsItsSizeAndIsListedUnderItsDay() throws Exception {
		Uri uri = fetch("/video");
		assertEquals(String.valueOf(BODY.length), get(uri, "total_bytes"));
		assertEquals(String.valueOf(BODY.length), get(uri, "current_bytes"));

		DownloadPage page = open();
		View row = row(page);
		// The first group's header carries DateSorter's label for index 0, the most recent day
		// range.
		assertEquals(new DateSorter(app).getLabel(0),
				text(page.getExpandableListView().getChildAt(0), R.id.history_header_label));
		assertEquals("Clip", text(row, R.id.download_title));
	}

	@Test
	public void httpErrorBecomesTheStatus() throws Exception {
		Uri uri = fetch("/missing");
		assertEquals("404", get(uri, "status"));
		assertNull(get(uri, "_data"));
		assertEquals(0, dir().list().length);
	}

	@Test
	public void tapOpensTheFileAndHidesItsNotification() throws Exception {
		Uri uri = fetch("/video");
		// The row id, the URI's last segment, is also the notification's id.
		int id = Integer.parseInt(uri.getLastPathSegment());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(notifications.getNotification(id));
		DownloadPage page = open();
		View row = row(page);
		page.onChildClick(page.getExpandableListView(), row, 0, 0, id);
		idle();
		// Opening the row is expected to set visibility to 0 and cancel its notification.
		assertEquals("0", get(uri, "visibility"));
		assertNull(notifications.getNotification(id));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(dir(), "clip.mp4")), view.getData());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void deleteRemovesRowAndFile() throws Exception {
		Uri uri = fetch("/video");
		longPress(open(), R.id.btn_delete);
		controller.pause().resume(); // the resume check moves the list's cursor
		// The menu's btn_delete opens a second dialog, whose own btn_delete must be clicked before
		// the row and file go.
		click(R.id.btn_delete);
		assertNull(get(uri, "_id"));
		assertEquals(0, dir().list().length);
	}

	@Test
	public void clearFromListRemovesRowOnly() throws Exception {
		Uri uri = fetch("/video");
		longPress(open(), R.id.btn_clearfromlist);
		assertNull(get(uri, "_id"));
		assertTrue(new File(dir(), "clip.mp4").exists());
	}

	@Test
	public void retryFetchesAgainInPlaceOfTheOldFile() throws Exception {
		Uri uri = fetch("/video");
		longPress(open(), R.id.btn_retry);
		// Two hits mean the retry fetched again. A single clip.mp4 afterwards means it wrote over
		// the old file rather than beside it.
		Host.waitFor(() -> hits.get() == 2 && "200".equals(get(uri, "status")));
		assertArrayEquals(new String[]{"clip.mp4"}, dir().list());
	}

	@Test
	public void saveToMp3CopiesOnceThenSaysItExists() throws Exception {
		fetch("/video");
		DownloadPage page = open();
		longPress(page, R.id.btn_savetomp3);
		Host.waitFor(() -> app.getString(R.string.warning_save_success).equals(ShadowToast.getTextOfLatestToast()));
		// The name is the video's file name plus .mp3, and the bytes equal BODY: a copy, not a
		// conversion.
		File mp3 = new File(new MyApplication(app).getMp3Dir(), "clip.mp4.mp3");
		assertArrayEquals(BODY, Files.readAllBytes(mp3.toPath()));
		longPress(page, R.id.btn_savetomp3);
		Host.waitFor(() -> app.getString(R.string.warning_file_exist).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelAllStopsRunningAndPendingAndRemovesThePartialFile() throws Exception {
		Uri running = insert("/hold");
		// current_bytes above zero means the first 100 bytes arrived and a partial file exists.
		Host.waitFor(() -> Long.parseLong(get(running, "current_bytes")) > 0);
		assertEquals(1, dir().list().length);
		DownloadPage page = open();
		// one to cancel: the menu cancels it without asking
		shadowOf(page).clickMenuItem(R.id.download_menu_cancel_all);
		// The status is read right after the click without waiting, so it must already be set when
		// the menu handler returns.
		assertEquals("490", get(running, "status"));

		Uri a = insert("/hold");
		Uri b = insert("/hold");
		idle();
		page.findViewById(R.id.iv_remove).performClick();
		page.findViewById(R.id.rl_cancel_all_download).performClick();
		click(R.id.btn_delete);
		assertEquals("490", get(a, "status"));
		assertEquals("490", get(b, "status"));
		assertEquals(View.GONE, page.findViewById(R.id.LinearLayoutBottonMenu).getVisibility());

		// Once released after the cancel, the worker ends without replacing 490, and the partial
		// file is gone.
		release.countDown();
		drainWorker();
		assertEquals("490", get(running, "status"));
		assertEquals(0, dir().list().length);
	}

	@Test
	public void clearListFromEditBarAndMenuRemovesCompletedRows() throws Exception {
		Uri done = fetch("/video");
		Uri failed = fetch("/missing");
		DownloadPage page = open();
		page.findViewById(R.id.iv_remove).performClick();
		page.findViewById(R.id.rl_clear_list).performClick();
		click(R.id.btn_delete);
		assertNull(get(done, "_id"));
		assertNull(get(failed, "_id"));
		// Clearing the list removes completed rows, failed ones included, but keeps their files.
		assertTrue(new File(dir(), "clip.mp4").exists());

		Uri again = fetch("/video");
		idle();
		shadowOf(page).clickMenuItem(R.id.download_menu_clear_all);
		click(R.id.btn_delete);
		assertNull(get(again, "_id"));
	}

	@Test
	public void completedRowWithoutFileIsDroppedOnResume() throws Exception {
		Uri uri = fetch("/video");
		open();
		new File(dir(), "clip.mp4").delete();
		// The resume check drops a completed row whose file was deleted.
		controller.pause().resume();
		assertNull(get(uri, "_id"));
	}

	@Test
	public void sameHintTwiceGivesTwoFiles() throws Exception {
		Uri first = fetch("/video");
		Uri second = fetch("/video");
		assertNotEquals(get(first, "_data"), get(second, "_data"));
		assertEquals(2, dir().list().length);
	}

	@Test
	public void statusRanges() {
		// Success is 200 through 299 and error is 400 through 599, both ends included; a cancel
		// counts as completed, a running row does not.
		assertFalse(Downloads.isStatusSuccess(199));
		assertTrue(Downloads.isStatusSuccess(200) && Downloads.isStatusSuccess(299));
		assertFalse(Downloads.isStatusSuccess(300));
		assertFalse(Downloads.isStatusError(399));
		assertTrue(Downloads.isStatusError(400) && Downloads.isStatusError(599));
		assertFalse(Downloads.isStatusError(600));
		assertFalse(Downloads.isStatusCompleted(Downloads.STATUS_RUNNING));
		assertTrue(Downloads.isStatusCompleted(Downloads.STATUS_CANCELED));
	}
}
