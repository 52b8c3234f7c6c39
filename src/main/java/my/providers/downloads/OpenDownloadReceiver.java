/*
 * Handles the broadcasts sent for one download row, from a completed-download notification or a
 * delete action. It reads the row's file path and type, then deletes, opens the file in another
 * app, or falls back to the downloads page. A URI that matches no row is ignored.
 */
package my.providers.downloads;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.funny.video.downloader.R;

import java.io.File;

/**
 * For the download row at the intent's data URI: DOWNLOAD_NOTIFICATION_CLICKED opens its file (a
 * row without a file, e.g. a failed one, opens DownloadPage at that row instead), ACTION_DELETE
 * deletes its file and the row.
 */
public class OpenDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver cr = context.getContentResolver();
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		// Path and type are read before anything changes the row.
		Cursor cursor = cr.query(data, new String[]{"_data", "mimetype"}, null, null, null);
		if (cursor == null) {
			return;
		}
		String filename = null;
		String mimetype = null;
		boolean found = cursor.moveToFirst();
		if (found) {
			filename = cursor.getString(0);
			mimetype = cursor.getString(1);
		}
		cursor.close();
		if (!found) {
			return;
		}

		if (Intent.ACTION_DELETE.equals(intent.getAction())) {
			if (filename != null) {
				// The file goes first, while its path is still known from the row.
				new File(filename).delete();
			}
			cr.delete(data, null, null);
		} else if (filename == null) {
			Intent page = new Intent(context, DownloadPage.class);
			page.setData(data);
			// A receiver has no task of its own, so activities are started in a new one.
			page.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(page);
		} else {
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setDataAndType(Uri.fromFile(new File(filename)), mimetype);
			view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(view);
			} catch (ActivityNotFoundException ex) {
				// No installed app takes this file type.
				Toast.makeText(context, R.string.download_no_application, Toast.LENGTH_LONG).show();
			}
		}
	}
}
