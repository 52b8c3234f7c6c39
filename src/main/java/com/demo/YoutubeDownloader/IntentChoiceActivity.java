/*
 * Offers play, download, favorite toggle and share for a video URL passed as the launching
 * intent's data. Play and download may first show an ad: handleClick weighs the cached-ad flag,
 * the shared Main.isAdCompleted flag and the cooldown from isAdStartTimeOn to show a tips dialog,
 * play the ad, or go straight to ViewActivity or StreamActivity. The ad listener resumes the
 * chosen action when an ad ends or is unavailable, and records ad end time and interval settings
 * in SharePreferenceManager. intentChoiceEnum carries the choice across this asynchronous ad flow,
 * so it is set before handleClick runs. The favorite and share actions close the activity after
 * acting.
 */
package com.demo.YoutubeDownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.demo.YoutubeDownloader.ads.Vungle;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.view.TipsDialog;
import com.funny.video.downloader.R;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class IntentChoiceActivity extends Activity {

	private Uri videoUrl;
	private Button play_btn, download_btn, addFavorite_btn, share_btn;
	private VunglePub vunglePub = VunglePub.getInstance();
	private SharePreferenceManager mSharePreferenceManager;

	private TipsDialog tipsDialog;
	public static final String WATCHVIDEO_URL_HEAD = "http://www.youtube.com/watch?v=";
	public final static String VIDEO_URL = "video_url";
	public final static String AD_CONTINUE = "ad_continue";
	private IntentChoiceEnum intentChoiceEnum;
	/**
	 * Set as a side effect of isInFavorite; handleAddToFavorite relies on that call having run
	 * just before it deletes by this id.
	 */
	private String vid;

	/**
	 * Remembers which button started the ad flow, so the ad callbacks know which screen to open
	 * afterwards.
	 */
	private enum IntentChoiceEnum {
		download, play
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intentchoice);
		mSharePreferenceManager = new SharePreferenceManager(this);
		bundleView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
		UMeng.onPauseSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		

		// Recomputed on each resume so the label matches the current favorite state for this id.
		if (isInFavorite()) {
			addFavorite_btn.setText(R.string.listitem_removefromfavorite);
		} else {
			addFavorite_btn.setText(R.string.listitem_addtofavorite);
		}
		// The ad SDK instance is shared, so the listener is set again on each resume to route ad
		// events back to this activity.
		vunglePub.setEventListener(vungleListener);
		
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

	private void bundleView() {
		play_btn = (Button) findViewById(R.id.btn_play);
		download_btn = (Button) findViewById(R.id.btn_download);
		addFavorite_btn = (Button) findViewById(R.id.btn_add_favorite);
		share_btn = (Button) findViewById(R.id.btn_share);

	}

	private void getUrlFromIntent() {
		// Without intent data the activity closes; otherwise the URI is kept for every later
		// action.
		if (getIntent().getData() == null) {
			finish();
		} else {
			videoUrl = getIntent().getData();
		}
	}

	private void initData() {
		getUrlFromIntent();
		setListenerToView();
	}

	private void setListenerToVungle() {
		vunglePub.setEventListener(vungleListener);
	}

	private void setListenerToView() {
		play_btn.setOnClickListener(mOnClickListener);
		download_btn.setOnClickListener(mOnClickListener);
		addFavorite_btn.setOnClickListener(mOnClickListener);
		share_btn.setOnClickListener(mOnClickListener);
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_play:
				intentChoiceEnum = IntentChoiceEnum.play;
				handleClick();
				break;
			case R.id.btn_download:
				intentChoiceEnum = IntentChoiceEnum.download;
				handleClick();
				break;
			case R.id.btn_add_favorite:
				handleAddToFavorite();
				break;
			case R.id.btn_share:
				handleShare();
				break;
			}
		}
	};

	private boolean isInFavorite() {
		vid = YoutubeAPI.getVideoId(videoUrl.toString());
		return DataHelper.isInFavorite(getContentResolver(), vid);
	}

	private void handleClick() {
		// With a cached ad and a completed previous ad, the ad path runs only once the cooldown
		// has passed. With no cached ad, the action goes ahead if the last ad completed; otherwise
		// the target is launched with the AD_CONTINUE marker instead of the URL.
		if (IntentChoiceEnum.download == intentChoiceEnum) {
			if (vunglePub.isCachedAdAvailable() && Main.isAdCompleted) {
				if (isAdStartTimeOn()) {
					if (!mSharePreferenceManager
							.isWhetherTipsNeverRemind("tips_download")) {
						// The key passed here is the same never-remind preference checked just
						// above.
						tipsDialog = new TipsDialog(IntentChoiceActivity.this,
								R.style.Dialog, mHandler,
								"tips_download",
								getString(R.string.tips_download));
						tipsDialog.show();
					} else {
						vunglePub.playAd();
					}
				} else {
					handleDownLoad();
				}
			} else {
				if (Main.isAdCompleted)
					handleDownLoad();
				else {
					Intent mIntent = new Intent(this, StreamActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra(VIDEO_URL, AD_CONTINUE);
					startActivity(mIntent);
					finish();
				}
			}

		} else if (IntentChoiceEnum.play == intentChoiceEnum) {
			if (vunglePub.isCachedAdAvailable() && Main.isAdCompleted) {
					if (isAdStartTimeOn()) {
						if (!mSharePreferenceManager
								.isWhetherTipsNeverRemind("tips_play")) {

							tipsDialog = new TipsDialog(IntentChoiceActivity.this,
									R.style.Dialog, mHandler,
									"tips_play",
									getString(R.string.tips_play));
							tipsDialog.show();
						} else {
							vunglePub.playAd();
						}
					} else {
						handlePlay();
					}
			} else {
				if (Main.isAdCompleted)
					handlePlay();
				else {
					Intent mIntent = new Intent(this, ViewActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra(VIDEO_URL, AD_CONTINUE);
					startActivity(mIntent);
					finish();
				}
			}
		}
	}

	private void gotoIntent(Class<?> mClass) {
		Intent mIntent = new Intent(IntentChoiceActivity.this, mClass);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra(VIDEO_URL, videoUrl.toString());
		startActivity(mIntent);
		// Marks the ad state complete before closing, so a later handleClick does not take the
		// AD_CONTINUE path.
		Main.isAdCompleted = true;
		finish();
	}

	private void handleDownLoad() {
		gotoIntent(StreamActivity.class);
	}

	private void handlePlay() {
		gotoIntent(ViewActivity.class);
	}

	private void handleAddToFavorite() {
		if (isInFavorite()) {
			DataHelper.deleteSingleFavorite(getContentResolver(), vid);
			Toast.makeText(this, "remove from favorite success",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Passes the URL on; AddToFavoriteActivity parses the id again and does the fetch and
			// insert.
			gotoIntent(AddToFavoriteActivity.class);
		}
	}

	private void handleShare() {	
		UMeng.trackShareFromDetail(this);
		gotoShare();
	}

	private void gotoShare() {
		if (!TextUtils.isEmpty(videoUrl.toString())) {
			String videoUrlStr = WATCHVIDEO_URL_HEAD
					+ YoutubeAPI.getVideoId(videoUrl.toString());
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(
					Intent.EXTRA_SUBJECT,
					getResources()
							.getString(R.string.video_share_subject));
			it.putExtra(
					Intent.EXTRA_TEXT,
					String.format(
							getResources().getString(
									R.string.video_share_body), videoUrlStr));
			it.setType("text/plain");
			startActivity(Intent.createChooser(it, "Choose Client"));
			finish();
		}
	}
	
	private final EventListener vungleListener = new EventListener() {

		@Override
		public void onVideoView(boolean isCompleteView, int watchedMillis,
				int videoDurationMillis) {
			// Zero watched milliseconds clears the completed flag. Any viewing sets it, sets the
			// ad-play status and posts what 0, which calls playAd one second later.
			if (watchedMillis == 0) {
				Main.isAdCompleted = false;
			} else {
				mHandler.sendEmptyMessageDelayed(0, 1000);
				Main.isAdCompleted = true;
				mSharePreferenceManager.setStatusForADPlay(true);
			}
			// The end time is stored in both cases, which restarts the cooldown measured by
			// isAdStartTimeOn.
			mSharePreferenceManager.setAdEndTime(System.currentTimeMillis());

		}

		@Override
		public void onCachedAdAvailable() {
		}

		@Override
		public void onAdUnavailable(String reason) {
			// The value from getIntervalTime becomes the message code. A positive value is saved
			// as the interval in seconds, zero calls playAd, and a negative value is ignored.
			mHandler.sendEmptyMessage(Vungle.getIntervalTime(reason));
			// The ad-play status is consumed once: if it is set, it is only cleared; otherwise the
			// pending action goes ahead without an ad.
			if (mSharePreferenceManager.isStatusForADPlay()) {
				mSharePreferenceManager.setStatusForADPlay(false);
			} else {
				if (IntentChoiceEnum.download == intentChoiceEnum) {
					handleDownLoad();
				} else if (IntentChoiceEnum.play == intentChoiceEnum) {
					handlePlay();
				}
			}

		}

		@Override
		public void onAdStart() {
		}

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			// After a click on the ad's call to action, nothing further is opened here; only a
			// plain close continues to the chosen screen.
			if (!wasCallToActionClicked) {
				if (IntentChoiceEnum.download == intentChoiceEnum) {
					handleDownLoad();
				} else if (IntentChoiceEnum.play == intentChoiceEnum) {
					handlePlay();
				}
			}
		}
	};
	
	
    // what == 0 plays an ad; a positive what is the ad interval in seconds
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == 0) {
				vunglePub.playAd();
			} else 
			if (msg.what > 0) {
				mSharePreferenceManager.setVungleConsoleAdIntervalTime(msg.what);
			}
        }
    };
    
    /**
     * Needs 60 s plus the interval since the last ad end. Example with a 30 s interval: at 95 s,
     * 95000 - 60000 = 35000 > 30000 gives true; at 80 s, 20000 gives false.
     */
    public boolean isAdStartTimeOn() {
    	long currentTime = System.currentTimeMillis();
    	long lastTime = mSharePreferenceManager.getAdEndTime();
        long intervalTime = currentTime - lastTime - 60000L;
        // The stored interval is in seconds and is scaled to milliseconds to compare with
        // intervalTime.
        long frequency_time = mSharePreferenceManager.getVungleConsoleAdIntervalTime() * 1000;
        return intervalTime > frequency_time;
    }

}
