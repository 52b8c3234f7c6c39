/*
 * Resolves a video to a playable stream, hands it to an external player, then closes. onCreate
 * takes the id from the intent. A background task runs getVideoUrl, getXData, getVideoJson and
 * getVideoInfo in turn, checking isCancelled between steps and reporting missing results through
 * tracking and mHandler toasts. On success it records history and a thumbnail. onPostExecute then
 * opens the stream uri with an ACTION_VIEW intent typed by its MIME type. Cancelling the progress
 * dialog stops a running task and closes the activity.
 */
package com.demo.YoutubeDownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.ThumbnailDownloadHelper;
import com.funny.video.downloader.R;
import com.vungle.publisher.VunglePub;

import my.providers.downloads.OpenDownloadReceiver;

import org.json.JSONObject;

public class ViewActivity extends Activity {

    private static final int MSG_NO_APPLICATION = 22;
    private static final int MSG_VIDEO_ERROR = 21;
    private static final int MSG_CAN_NOT_GET_VIDEO = 23;
    protected static final String TAG = "YoutubeDownloader";
    protected static final int MSG_CANCEL = 1;
    /**
     * Set on the main thread before execute() and only read by the worker after that.
     */
    String vid = null;
    final VunglePub vunglePub = VunglePub.getInstance();
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The ad-continue marker only closes this screen; no video is looked up.
        if(getIntent().getStringExtra("video_url") != null && "ad_continue".equals(getIntent().getStringExtra("video_url"))){
            finish();
            // Returning here keeps the lookup task from starting.
            return;
        }
		
		if (getIntent().getStringExtra("video_url") != null) {
			vid = YoutubeAPI.getVideoId(getIntent().getStringExtra("video_url"));
		}

		// Read second, so "video_key" overrides the id parsed from "video_url" when both are
		// present.
		if (getIntent().getStringExtra("video_key") != null) {

           vid = getIntent().getStringExtra("video_key");
		}

		mAsyncTask = new AsyncTask<Void, Void, YoutubeAPI.VideoInfo>() {
			private ProgressDialog mDialog;
			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(ViewActivity.this);
				mDialog.setMessage(getString(R.string.wait));
				mDialog.setCancelable(true);
				mDialog.setCancelMessage(mHandler.obtainMessage(MSG_CANCEL));
				try {
					mDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			protected YoutubeAPI.VideoInfo doInBackground(Void... params) {
                // A null or "" vid ends the task without a toast, and onPostExecute just closes
                // the activity.
                if(TextUtils.isEmpty(vid)){
                    UMeng.trackVideoPlayFailed(ViewActivity.this, "vid is empty");
                    return null;
                }

				// These checks let a cancel from the dialog stop the chain at the next step rather
				// than after every network call.
				if (isCancelled())
					return null;
				YoutubeAPI mYoutubeAPI = YoutubeAPI.getInstance(ViewActivity.this);
				String videoUrl = mYoutubeAPI.getVideoUrl(vid);
                if(videoUrl == null){
                    UMeng.trackVideoPlayFailed(ViewActivity.this, "can not get videoUrl");
                    mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
                }
				if (isCancelled()||videoUrl == null)
					return null;
				String xData = null;
				try {
					xData = mYoutubeAPI	.getXData(videoUrl);
				} catch (Exception e) {
                    return null;
				}
				if (isCancelled())
					return null;
                // A null xData or mObject is reported, but the task does not stop there; the value
                // is passed on to the next call. For example, if xData, mObject and videoInfo are
                // all null, three failure toasts are posted. Only a null videoInfo, checked inside
                // the try below, ends the task.
                if(xData == null){
                    UMeng.trackVideoPlayFailed(ViewActivity.this, "can not get xData");
                    mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
                }
				JSONObject mObject = mYoutubeAPI.getVideoJson(xData, videoUrl);
				if (isCancelled())
					return null;
                if(mObject == null){
                    UMeng.trackVideoPlayFailed(ViewActivity.this, "can not get VideoJson");
                    mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
                }
				YoutubeAPI.VideoInfo videoInfo = mYoutubeAPI.getVideoInfo(mObject);
                try {
                    if (isCancelled())
                        return null;
                    if(videoInfo == null){
                        UMeng.trackVideoPlayFailed(ViewActivity.this, "can not get VideoInfo");
                        mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
                        return null;
                    }
                    // Exceptions from the history insert or the thumbnail download are ignored so
                    // playback still goes ahead.
                    DataHelper.insertHistory(getContentResolver(),vid,videoInfo.uri, videoInfo.title,
                            getPackageName(), OpenDownloadReceiver.class.getCanonicalName(),
                            videoInfo.type, videoInfo.title,videoInfo.description,videoInfo.thumbnail,0);
                    if (isCancelled())
                        return null;
                    ThumbnailDownloadHelper mThumbnailDownloadHelper = new ThumbnailDownloadHelper(ViewActivity.this);
                    mThumbnailDownloadHelper.downloadThumbnail(vid,videoInfo.thumbnail);
                } catch (Exception e1) {
                }
				// A videoInfo with an empty uri posts the failure toast and returns null.
				if (videoInfo != null && !TextUtils.isEmpty(videoInfo.uri)) {
					return videoInfo;
				}
				mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
				return null;
			}

			@Override
			protected void onCancelled() {

				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				} catch (Exception e) {
				}
			}

			@Override
			protected void onPostExecute(YoutubeAPI.VideoInfo result) {
				// Re-checked so a task cancelled late does not start the player.
				if (result != null&&!isCancelled()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri path = Uri.parse(result.uri);

					intent.setDataAndType(path, result.type);
					// NEW_TASK starts the player in a task separate from this activity, which
					// finishes right after.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can handle this uri and type, so a toast is posted; finish()
						// below still runs.
						mHandler.sendEmptyMessage(MSG_NO_APPLICATION);
					}
				}
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				} catch (Exception e) {
					
				}
				finish();
			}
		}.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
        vunglePub.onPause();
        UMeng.onPauseSession(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
        vunglePub.onResume();
        UMeng.onResumeSession(this);
	};


	private AsyncTask<Void, Void, YoutubeAPI.VideoInfo> mAsyncTask;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL:
				// As in StreamActivity, cancel(true) means onPostExecute will not run, so finish()
				// is called here.
				if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mAsyncTask.cancel(true);
					finish();
				}
				break;
			case MSG_NO_APPLICATION:
				Toast.makeText(
						ViewActivity.this,
					R.string.download_no_application,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_VIDEO_ERROR:
				Toast.makeText(
						ViewActivity.this,
						R.string.play_video_error,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_CAN_NOT_GET_VIDEO:
				Toast.makeText(
						ViewActivity.this,
						"Can't get this video from youtube.",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop.
		Flurry.onStartSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Flurry.onEndSession(this);
	}
}
