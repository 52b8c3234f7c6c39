/*
 * Defines the downloads table's URI and status codes and wraps the writes other screens make:
 * inserting a pending row, retrying, canceling and clearing. The status ranges are the ones
 * DownloadThread tests, and WHERE_COMPLETED is the SQL form of isStatusCompleted, so rows chosen
 * in SQL and in Java agree. Retry and cancel only change the row; a worker notices through its own
 * status-conditioned writes.
 */
package my.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * The downloads table at CONTENT_URI. Statuses follow HTTP: below 200 the download is waiting or
 * running, 200 to 299 it succeeded, 400 to 599 it failed (a server's own error code is stored as
 * it came).
 */
public final class Downloads {

	public static final String AUTHORITY = "com.funny.video.downloader.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

	/**
	 * Both are below 200, so they are neither success nor error: waiting and running rows count as
	 * not completed.
	 */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_SUCCESS = 200;
	/**
	 * 490 lies in the 400 to 599 range, so a canceled row counts as completed and
	 * clearAllDownloads removes it.
	 */
	public static final int STATUS_CANCELED = 490;
	/** Anything unexpected, e.g. a uri that is not http. */
	public static final int STATUS_UNKNOWN_ERROR = 491;
	public static final int STATUS_FILE_ERROR = 492;
	/** The server answered with a code that is neither success nor an HTTP error (e.g. 3xx). */
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	/** The connection failed or broke off. */
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	/** Shown (1) or not (0) in a notification when the download completes. */
	public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

	/**
	 * Same ranges as isStatusCompleted.
	 */
	private static final String WHERE_COMPLETED = "(status >= 200 AND status < 300) OR (status >= 400 AND status < 600)";

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	public static boolean isStatusCompleted(int status) {
		return isStatusSuccess(status) || isStatusError(status);
	}

	/**
	 * A null vid or a null cursor gives false.
	 */
	public static boolean isVideoInDownload(ContentResolver cr, String vid) {
		boolean result = false;
		if (vid != null) {
			// Any row with this vid counts, whatever its status.
			Cursor cursor = cr.query(CONTENT_URI, new String[]{"_id"}, "vid = ?", new String[]{vid}, null);
			if (cursor != null) {
				result = cursor.getCount() > 0;
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds a pending row; the provider hands it to the worker.
	 * @return the row's content URI
	 */
	public static Uri insertDownload(ContentResolver cr, String uri, String title,
			String notificationPackage, String notificationClass, String mimetype,
			String fileNameHint, String description, String vid) {
		ContentValues values = new ContentValues();
		values.put("uri", uri);
		values.put("title", title);
		values.put("notificationpackage", notificationPackage);
		values.put("notificationclass", notificationClass);
		values.put("mimetype", mimetype);
		values.put("hint", fileNameHint);
		values.put("description", description);
		values.put("vid", vid);
		// A new row always starts pending and asks for a completion notification.
		values.put("status", STATUS_PENDING);
		values.put("visibility", VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		values.put("lastmod", System.currentTimeMillis());
		return cr.insert(CONTENT_URI, values);
	}

	/**
	 * Makes the row pending again from zero. A file it already had is deleted first.
	 */
	public static void retryDownload(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
		Cursor cursor = cr.query(uri, new String[]{"_data"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				new File(cursor.getString(0)).delete();
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("status", STATUS_PENDING);
		values.put("current_bytes", 0);
		// -1 marks the length as unknown until the worker writes progress.
		values.put("total_bytes", -1);
		values.putNull("_data");
		values.put("lastmod", System.currentTimeMillis());
		// No status condition here, so the row is reset whatever state it is in.
		cr.update(uri, values, null, null);
	}

	/**
	 * Marks every row that is not completed canceled; a running worker sees it and stops.
	 */
	public static void cancelAllDownloads(ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put("status", STATUS_CANCELED);
		// Only rows still pending or running (190, 192) match, so finished rows keep their result.
		cr.update(CONTENT_URI, values, "NOT (" + WHERE_COMPLETED + ")", null);
	}

	/**
	 * Removes every completed row from the list; the files stay.
	 */
	public static void clearAllDownloads(ContentResolver cr) {
		cr.delete(CONTENT_URI, WHERE_COMPLETED, null);
	}
}
