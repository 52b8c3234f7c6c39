/*
 * Downloads one row of the downloads table in the background. enqueue hands a row id to a shared
 * single-thread executor, and run reads the row, claims it by moving it from pending to running,
 * streams the HTTP body into a new file and writes the final status back. Every write to the row
 * only applies while the row has the status it expects. A row canceled or deleted by another
 * component therefore makes the worker stop and discard its file rather than overwrite the row. A
 * row that took its result may get a notification whose tap goes to the row's own receiver class.
 */
package my.providers.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.demo.YoutubeDownloader.MyApplication;
import com.demo.YoutubeDownloader.util.FileUtils;
import com.funny.video.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches one pending row's uri over HTTP into the download folder. All rows share one background
 * thread, so they are fetched one after another. The row shows the progress; a row canceled or
 * deleted meanwhile stops the fetch and its partial file is removed.
 */
class DownloadThread implements Runnable {

	/**
	 * One thread serves all instances, so a second enqueued row waits until the first run returns.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static final String CHANNEL_ID = "downloads";
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Minimum milliseconds between two progress writes to the row.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private final Context mContext;
	private final long mId;

	private DownloadThread(Context context, long id) {
		mContext = context;
		mId = id;
	}

	static void enqueue(Context context, long id) {
		sExecutor.execute(new DownloadThread(context, id));
	}

	@Override
	public void run() {
		ContentResolver cr = mContext.getContentResolver();
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, mId);
		// Column indexes below follow this projection's order. A row deleted before the run starts
		// ends the run without any change.
		Cursor c = cr.query(row, new String[]{"uri", "title", "hint", "mimetype", "visibility",
				"notificationpackage", "notificationclass"}, null, null, null);
		if (c == null) {
			return;
		}
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		String url = c.getString(0);
		String title = c.getString(1);
		String hint = c.getString(2);
		String mimetype = c.getString(3);
		int visibility = c.getInt(4);
		String notificationPackage = c.getString(5);
		String notificationClass = c.getString(6);
		c.close();

		ContentValues values = new ContentValues();
		values.put("status", Downloads.STATUS_RUNNING);
		// Claims the row: a row that is no longer pending (already fetched, canceled) is left alone.
		if (!update(cr, row, values, Downloads.STATUS_PENDING)) {
			return;
		}

		// Stays the result unless a success or an HTTP code replaces it, so a loop stopped early
		// or a short body ends as a data error.
		int status = Downloads.STATUS_HTTP_DATA_ERROR;
		// Set around file operations, so that an IOException there is a file error.
		boolean writing = false;
		boolean canceled = false;
		File file = null;
		long current = 0;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (!Downloads.isStatusSuccess(code)) {
				// For example, 404 is stored as 404, while 304 becomes STATUS_UNHANDLED_HTTP_CODE.
				status = Downloads.isStatusError(code) ? code : Downloads.STATUS_UNHANDLED_HTTP_CODE;
			} else {
				// This is -1 when the server sent no length, and then any body counts as complete
				// below.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				writing = true;
				// newFile throws IOException when no file can be created, and the writing flag
				// turns that into STATUS_FILE_ERROR.
				file = newFile(new MyApplication(mContext).getDownloadDir(), hint, mimetype);
				out = new FileOutputStream(file);
				writing = false;
				byte[] buffer = new byte[8192];
				// Starting at zero makes the first chunk always trigger a progress write.
				long lastUpdate = 0;
				int n;
				while (!canceled && (n = in.read(buffer)) != -1) {
					writing = true;
					out.write(buffer, 0, n);
					writing = false;
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastUpdate >= PROGRESS_INTERVAL) {
						lastUpdate = now;
						values = new ContentValues();
						values.put("current_bytes", current);
						values.put("total_bytes", total);
						// The write only applies while the row is still running; if the row was
						// canceled or deleted, canceled ends the loop before the next read.
						canceled = !update(cr, row, values, Downloads.STATUS_RUNNING);
					}
				}
				// Closing can flush and fail, so it counts as file work; out is set to null so the
				// finally block does not close it again.
				writing = true;
				out.close();
				out = null;
				writing = false;
				// A body shorter than announced stays a data error.
				if (total < 0 || current == total) {
					// For example, with 1000 bytes announced, reading 1000 succeeds, but reading
					// 600 before the end leaves STATUS_HTTP_DATA_ERROR.
					status = Downloads.STATUS_SUCCESS;
				}
			}
		} catch (IOException e) {
			// An IOException while creating, writing or closing the file is a file error; any
			// other, such as a broken connection or a read timeout, is a data error.
			status = writing ? Downloads.STATUS_FILE_ERROR : Downloads.STATUS_HTTP_DATA_ERROR;
		} catch (RuntimeException e) {
			// e.g. a uri that is not http(s)
			status = Downloads.STATUS_UNKNOWN_ERROR;
		} finally {
			// Runs on every path, so the connection and both streams are released whether the
			// fetch succeeded, failed or was stopped.
			FileUtils.closeStream(in);
			FileUtils.closeStream(out);
			if (conn != null) {
				conn.disconnect();
			}
		}

		boolean success = Downloads.isStatusSuccess(status);
		values = new ContentValues();
		values.put("status", status);
		values.put("lastmod", System.currentTimeMillis());
		if (success) {
			// file is non-null here, because success is only set after the file was created and
			// written.
			values.put("_data", file.getAbsolutePath());
			values.put("current_bytes", current);
			// The total becomes the bytes actually written, which also replaces -1 for an unknown
			// length.
			values.put("total_bytes", current);
		}
		// Nothing is written over a row that was canceled or deleted meanwhile.
		boolean written = !canceled && update(cr, row, values, Downloads.STATUS_RUNNING);
		// Failed and partial files are removed, and so is a complete file whose row could not take
		// the result.
		if (file != null && !(success && written)) {
			file.delete();
		}
		// Only a row that took the final status gets a notification, and only when it asked for
		// one and names a receiver.
		if (written && visibility == Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
				&& notificationPackage != null && notificationClass != null) {
			notifyCompleted(row, title, status, notificationPackage, notificationClass);
		}
	}

	/**
	 * Updates the row only while it has the given status; false when it has another or is gone.
	 */
	private static boolean update(ContentResolver cr, Uri row, ContentValues values, int status) {
		// The status test is part of the where clause, so check and write happen in one provider
		// call; if the same id is enqueued twice, only the first claim moves the row from pending.
		return cr.update(row, values, "status = ?", new String[]{String.valueOf(status)}) > 0;
	}

	/**
	 * Creates a new file in dir named from the hint and the mimetype's extension. An existing file
	 * is never reused: "-1", "-2" ... is added to the name instead.
	 */
	private static File newFile(File dir, String hint, String mimetype) throws IOException {
		// Characters not allowed in file names, and control characters, become underscores; for
		// example "a/b:c" gives "a_b_c".
		String name = hint == null ? "" : hint.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		if (name.length() == 0) {
			name = "video";
		}
		// Long titles are cut so the name stays within the file system's limit.
		if (name.length() > 80) {
			name = name.substring(0, 80);
		}
		String extension = getExtension(mimetype);
		File file = new File(dir, name + extension);
		// createNewFile returns false when the name exists, so a taken clip.mp4 leads to
		// clip-1.mp4, then clip-2.mp4; a missing dir throws IOException instead.
		for (int i = 1; !file.createNewFile(); i++) {
			file = new File(dir, name + "-" + i + extension);
		}
		return file;
	}

	/**
	 * Maps the two video types directly and asks the platform's MIME map for the others; a null or
	 * unknown type gives no extension.
	 */
	private static String getExtension(String mimetype) {
		if ("video/mp4".equals(mimetype)) {
			return ".mp4";
		} else if ("video/3gpp".equals(mimetype)) {
			return ".3gp";
		}
		String extension = mimetype == null ? null
				: MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
		return extension == null ? "" : "." + extension;
	}

	/**
	 * Its tap sends DOWNLOAD_NOTIFICATION_CLICKED for the row to the row's notification class.
	 */
	private void notifyCompleted(Uri row, String title, int status, String notificationPackage,
			String notificationClass) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels are required from Android O on; creating the same channel again on later calls
		// changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		// The row URI as data keeps the intents of different rows distinct, so their
		// PendingIntents, all with request code 0, do not replace each other.
		Intent intent = new Intent("com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED", row);
		intent.setClassName(notificationPackage, notificationClass);
		boolean success = Downloads.isStatusSuccess(status);
		// The value from getErrorText is used as a string resource id.
		builder.setSmallIcon(success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
				.setContentTitle(title != null ? title : mContext.getString(R.string.download_unknown_filename))
				.setContentText(mContext.getString(success ? R.string.download_status_success
						: DownloadAdapter.getErrorText(status)))
				.setContentIntent(PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true);
		// The row id is the notification id, so a later notification for the same row replaces the
		// earlier one.
		manager.notify((int) mId, builder.build());
	}
}
