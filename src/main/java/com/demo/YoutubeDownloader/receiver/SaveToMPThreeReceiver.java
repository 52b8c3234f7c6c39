/*
 * Copies a successfully completed download to a path under /MP3/ with a .mp3 suffix when a
 * broadcast names it. onReceive keeps the Context in a field and starts a worker thread that
 * queries the download row at the intent's data URI. When the status is completed and successful,
 * the worker copies the file and posts a message code to mHandler. The Handler runs on the looper
 * of the thread that created the receiver and shows the matching toast with the saved Context, so
 * the toast is not shown from the worker thread.
 */
package com.demo.YoutubeDownloader.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.demo.YoutubeDownloader.MyApplication;
import com.demo.YoutubeDownloader.util.FileUtils;
import com.funny.video.downloader.R;

import java.io.File;

import my.providers.downloads.Downloads;

public class SaveToMPThreeReceiver extends BroadcastReceiver {
    /**
     * Set on each broadcast and read later by mHandler; a second broadcast before the first toast
     * replaces it.
     */
    private Context mContext;
    private static final int MSG_FILE_EXIST = 21;
    private static final int MSG_SAVE_SUCCESS = 22;
    private static final int MSG_SAVE_FAILED = 23;
    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * receiver.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FILE_EXIST:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_file_exist), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SAVE_SUCCESS:
                    Toast.makeText(mContext, mContext.getString(R.string.warning_save_success), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SAVE_FAILED:
                    Toast.makeText(mContext, mContext.getString(R.string.warning_save_failed), Toast.LENGTH_SHORT).show();
                default:
                    break;

            }
        }
    };

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mContext = context;
        final ContentResolver cr = context.getContentResolver();
        final Uri data = intent.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Columns are read by position below: index 1 is _data, the file path, and index 3
                // is status.
                Cursor cursor = cr.query(data, new String[]{
                        "_id", "_data", "mimetype", "status"
                }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String filename = cursor.getString(1);
                    int status = cursor.getInt(3);
                    // Both checks must pass; a failed or unfinished download produces no toast at
                    // all.
                    if (Downloads.isStatusCompleted(status)) {
                        if (Downloads.isStatusSuccess(status)) {
                            File srcFile = new File(filename);
                            MyApplication myApplication = new MyApplication(context);
                            myApplication.getMp3Dir();
                            // For example /x/videos/clip.mp4 becomes /x/MP3/clip.mp4.mp3; a path
                            // without /videos/ gets only the suffix and ends up beside the source
                            // file.
                            File destFile = new File(filename.replace("/videos/", "/MP3/") + ".mp3");
                            // An existing destination is never overwritten; the user is told with
                            // a toast instead.
                            if (destFile.exists()) {
                                mHandler.sendEmptyMessage(MSG_FILE_EXIST);
                            } else {
                                if (FileUtils.copyFile(srcFile, destFile)) {
                                    mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                                }
                            }
                        }
                    }
                }
                // Closed outside the status checks so the cursor is released on every path,
                // including an empty result.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
}
