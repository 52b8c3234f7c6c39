/*
 * Queues a video for download from an incoming intent and then closes. onCreate starts a
 * background task that takes the video id from the intent and skips ids already in the download
 * provider. It then fetches the video info, saves a thumbnail, and inserts a download row and a
 * history row. Results reach the user as toasts that the worker posts to mHandler. onPostExecute
 * dismisses the progress dialog and finishes. Cancelling the dialog posts MSG_CANCEL, which stops
 * a running task.
 */
package com.demo.YoutubeDownloader;

import android.app.Activity;
import android.app.ProgressDialog;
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

import my.providers.downloads.Downloads;
import my.providers.downloads.OpenDownloadReceiver;

public class StreamActivity extends Activity {

	/**
	 * Codes for the messages mHandler turns into toasts; they must stay distinct from MSG_CANCEL.
	 */
	private static final int MSG_VIDEO_EXIST = 20;
	private static final int MSG_VIDEO_GET_FAILED = 21;
	private static final int MSG_VIDEO_DOWNLOADING = 22;

	protected static final String TAG = "StreamActivity";
	protected static final int MSG_CANCEL = 1;
	final VunglePub vunglePub = VunglePub.getInstance();
	String url = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so doInBackground can recognise the ad-continue marker as well.
		url = getIntent().getStringExtra("video_url");

		if (url != null && "ad_continue".equals(url)) {
			finish();
		}
		mAsyncTask = new AsyncTask<Void, Void, YoutubeAPI.VideoInfo>() {
			private ProgressDialog mDialog;
			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(StreamActivity.this);
				mDialog.setMessage(getString(R.string.wait));
				mDialog.setCancelable(true);
				// Cancelling the dialog, for example with the back key, sends MSG_CANCEL to
				// mHandler.
				mDialog.setCancelMessage(mHandler.obtainMessage(MSG_CANCEL));
				// Wrapped so a failure to show the dialog does not stop the task from running.
				try {
					mDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			protected YoutubeAPI.VideoInfo doInBackground(Void... params) {
				String vid = null;
				if (getIntent().getStringExtra("video_url") != null) {
					vid = YoutubeAPI.getVideoId(getIntent().getStringExtra("video_url"));
				}
				// Read second, so when both extras are present the "video_key" value replaces the
				// id parsed from "video_url".
				if (getIntent().getStringExtra("video_key") != null) {

					vid = getIntent().getStringExtra("video_key");
				}
				// The failure toast is skipped for the ad-continue marker. With vid set to "", no
				// toast is posted here, but the isEmpty check below still tracks the failure and
				// returns null.
				if (vid == null&&!"ad_continue".equals(url)) {
					mHandler.sendEmptyMessage(MSG_VIDEO_GET_FAILED);
				}
				if (TextUtils.isEmpty(vid)) {
					UMeng.trackVideoDownloadFailed(StreamActivity.this, "can not get vid");
					return null;
				}
				// An id already in the download provider shows the "already exists" toast and
				// stops before any network lookup.
				if (Downloads.isVideoInDownload(getContentResolver(), vid)) {
					mHandler.sendEmptyMessage(MSG_VIDEO_EXIST);
					return null;
				}
				YoutubeAPI.VideoInfo videoInfo = YoutubeAPI
						.getInstance(StreamActivity.this).getVideoInfo(vid);
				if (videoInfo == null) {
					UMeng.trackVideoDownloadFailed(StreamActivity.this, "can not get videoInfo");
					mHandler.sendEmptyMessage(MSG_VIDEO_GET_FAILED);
					return null;
				}
				// Any exception here gives the failure toast in place of the downloading one, and the
				// activity still closes.
				try {
				  // The thumbnail is saved under vid before the download and history rows are
				  // inserted.
				  ThumbnailDownloadHelper mThumbnailDownloadHelper = new ThumbnailDownloadHelper(StreamActivity.this);
				  mThumbnailDownloadHelper.downloadThumbnail(vid,videoInfo.thumbnail);
					Downloads.insertDownload(getContentResolver(),
							videoInfo.uri, videoInfo.title,
							getPackageName(),
							OpenDownloadReceiver.class.getCanonicalName(),
							videoInfo.type, videoInfo.title,
							videoInfo.description, vid);
					// The history row repeats the download row's fields and adds the thumbnail url
					// and a final 0.
					DataHelper.insertHistory(getContentResolver(), vid,
							videoInfo.uri, videoInfo.title,
							getPackageName(),
							OpenDownloadReceiver.class.getCanonicalName(),
							videoInfo.type, videoInfo.title,
							videoInfo.description, videoInfo.thumbnail, 0);
					mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOADING);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_VIDEO_GET_FAILED);
				}
				// onPostExecute ignores this value, so a completed task finishes the activity
				// whatever it returns.
				return (videoInfo == null || TextUtils.isEmpty(videoInfo.uri)) ? null
						: videoInfo;
			}

			@Override
			protected void onPostExecute(YoutubeAPI.VideoInfo result) {
				// Wrapped so an exception from the dialog cannot skip the finish() below.
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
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
		// The ad and analytics sessions follow the activity's pause and resume.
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
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main
	 * looper. Toasts posted from doInBackground therefore show on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL:
				// Only a running task is cancelled here. A finished task closes the activity
				// through onPostExecute instead.
				if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					// After cancel, onPostExecute is not called, so the activity has to be
					// finished here.
					mAsyncTask.cancel(true);
					finish();
				}
				break;
				
			case MSG_VIDEO_EXIST:
				Toast.makeText(
						StreamActivity.this,
						getResources().getString(R.string.warning_video_is_already_esit),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_VIDEO_DOWNLOADING:
				Toast.makeText(
						StreamActivity.this,
						getString(R.string.tips_downloading),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_VIDEO_GET_FAILED:
				Toast.makeText(
						StreamActivity.this,
						getResources().getString(R.string.warning_can_not_get_video),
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
