/*
 * Resolves a video id from the launching intent, then on a background task fetches the video's
 * page data and turns it into a VideoInfo. It stores that as a history row and downloads the
 * video's thumbnail. A cancelable progress dialog covers the work, and every status toast and the
 * dialog's cancel signal go through mHandler, which runs on the main thread, so the worker never
 * touches the UI itself. The activity finishes when the task completes or the dialog is cancelled.
 * The lifecycle callbacks only forward pause, resume, start and stop to the analytics and ad SDKs.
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

import com.demo.YoutubeDownloader.YoutubeAPI.VideoInfo;
import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.ThumbnailDownloadHelper;
import com.funny.video.downloader.R;
import com.vungle.publisher.VunglePub;

import my.providers.downloads.OpenDownloadReceiver;

import org.json.JSONObject;

public class AddToFavoriteActivity extends Activity {
	protected static final String TAG = "YoutubeDownloader";
	/**
	 * Posted by the progress dialog when the user backs out; mHandler then cancels the task and
	 * finishes.
	 */
	protected static final int MSG_CANCEL = 0x01;

	private static final int MSG_VIDEO_ERROR = 0x15;
	private static final int MSG_NO_APPLICATION = 0x16;
	private static final int MSG_CAN_NOT_GET_VIDEO = 0x17;
	private static final int MSG_ADD_SUCCESS = 0x18;

	private AsyncTask<Void, Void, VideoInfo> mAsyncTask;
	private DataHelper mDataHelper;
	/**
	 * Video id to add; when it is null or empty, doInBackground skips all work and returns null,
	 * so the activity simply closes.
	 */
	String vid = null;
	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataHelper = new DataHelper();
		if (getIntent().getStringExtra("video_url") != null && "ad_continue".equals(getIntent().getStringExtra("video_url"))) {
			finish();
		}
		if (getIntent().getStringExtra("video_url") != null) {
			vid = YoutubeAPI.getVideoId(getIntent().getStringExtra("video_url"));
		}
		// Checked after the URL, so an explicit key overrides an id parsed from the URL.
		if (getIntent().getStringExtra("video_key") != null) {
			vid = getIntent().getStringExtra("video_key");
		}
		mAsyncTask = new AsyncTask<Void, Void, VideoInfo>() {
			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(AddToFavoriteActivity.this);
				mDialog.setMessage(getString(R.string.wait));
				mDialog.setCancelable(true);
				// Cancelling the dialog posts MSG_CANCEL instead of cancelling here, so task
				// cancellation and finish happen on the main thread.
				mDialog.setCancelMessage(mHandler.obtainMessage(MSG_CANCEL));
				mDialog.show();
			}

			@Override
			protected VideoInfo doInBackground(Void... params) {
				// Each fetch stage below is followed by an isCancelled check, so a cancel stops
				// the chain before the next network or database step.
				if (!TextUtils.isEmpty(vid)) {
					if (isCancelled()) {
						return null;
					}
					YoutubeAPI mYoutubeAPI = YoutubeAPI
							.getInstance(AddToFavoriteActivity.this);
					String videoUrl = mYoutubeAPI.getVideoUrl(vid);
					if (videoUrl == null)
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
					if (isCancelled() || videoUrl == null) {
						return null;
					}
					String xData = null;
					try {
						xData = mYoutubeAPI.getXData(videoUrl);
					} catch (Exception ex) {
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
						return null;
					}

					if (isCancelled()) {
						return null;
					}
					if (xData == null)
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
					JSONObject mObject = mYoutubeAPI.getVideoJson(xData,
							videoUrl);

					if (isCancelled()) {
						return null;
					}
					if (mObject == null)
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
					VideoInfo mVideoInfo = mYoutubeAPI.getVideoInfo(mObject);
					try {
						if (isCancelled()) {
							return null;
						}
						if (mVideoInfo == null) {
							mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
							return null;
						}
						// The row is written before the thumbnail fetch, so if the thumbnail
						// throws, the row stays and only the error toast appears.
						DataHelper.insertHistory(getContentResolver(), vid,
								mVideoInfo.uri, mVideoInfo.title,
								getPackageName(),
								OpenDownloadReceiver.class.getCanonicalName(),
								mVideoInfo.type, mVideoInfo.title,
								mVideoInfo.description, mVideoInfo.thumbnail,
								1);

						if (isCancelled()) {
							return null;
						}
						ThumbnailDownloadHelper mThumbnailDownloadHelper = new ThumbnailDownloadHelper(
								AddToFavoriteActivity.this);
						mThumbnailDownloadHelper.downloadThumbnail(vid,
								mVideoInfo.thumbnail);
						mHandler.sendEmptyMessage(MSG_ADD_SUCCESS);
					} catch (Exception ex) {
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);

					}
					// A non-null result requires both a VideoInfo and a non-empty uri, but
					// onPostExecute finishes the activity whatever it receives.
					if (mVideoInfo != null
							&& !TextUtils.isEmpty(mVideoInfo.uri)) {
						return mVideoInfo;
					} else {
						mHandler.sendEmptyMessage(MSG_CAN_NOT_GET_VIDEO);
					}
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				} catch (Exception ex) {

				}
			}

			@Override
			protected void onPostExecute(VideoInfo result) {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				} catch (Exception ex) {

				}
				finish();
			}
		};
		mAsyncTask.execute();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL:
				// The cancel only acts while the task is running; after it has ended,
				// onPostExecute has already finished the activity.
				if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mAsyncTask.cancel(true);
					finish();
				}
				break;
			case MSG_VIDEO_ERROR:
				Toast.makeText(AddToFavoriteActivity.this,
						R.string.play_video_error, Toast.LENGTH_LONG).show();
				break;
			case MSG_NO_APPLICATION:
				Toast.makeText(AddToFavoriteActivity.this,
						R.string.download_no_application, Toast.LENGTH_LONG).show();
				break;
			// One toast serves every failed stage of the fetch chain.
			case MSG_CAN_NOT_GET_VIDEO:
				Toast.makeText(AddToFavoriteActivity.this,
						"Can't get this video from youtube.",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_ADD_SUCCESS:
				Toast.makeText(AddToFavoriteActivity.this,
						"add to favorite success", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
		UMeng.onPauseSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		vunglePub.onResume();
		UMeng.onResumeSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.onEndSession(this);
	}
}
