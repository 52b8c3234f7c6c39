/*
 * Runs the app's main screen: a WebView that MenuHelper opens at the home page, six bottom buttons
 * served by one click listener, and mHandler, which turns license and menu-dialog messages into
 * actions. Every link the WebView would follow is checked with YoutubeAPI.getVideoId, and a link
 * with a video id goes to IntentChoiceActivity instead of loading. Intents that arrive with data
 * are passed to NewIntentObservable, which this activity observes from onCreate until onDestroy,
 * and update loads the value it is given. The other lifecycle callbacks forward start, stop,
 * resume and pause to the analytics and ad objects.
 */
package com.demo.YoutubeDownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.MopubAds;
import com.demo.YoutubeDownloader.ads.PSSCenter;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.demo.YoutubeDownloader.help.MenuHelper;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.view.LicenseDialog;
import com.demo.YoutubeDownloader.view.MenuMoreItemDialog;
import com.funny.video.downloader.R;
import com.mopub.mobileads.MoPubView;
import com.vungle.publisher.VunglePub;

import java.util.Observable;
import java.util.Observer;

/**
 * The launcher: the mobile site in a WebView, a bar of buttons and a banner. A video link opens
 * IntentChoiceActivity.
 */
public class Main extends Activity implements Observer {

	/**
	 * Starts true, so with no ad played, play, download and save go straight on.
	 */
	public static boolean isAdCompleted = true;

	/**
	 * MenuMoreItemDialog is given mHandler but not these constants, so its messages reach the
	 * cases in handleMessage only if their what values are 32, 33 and 34; LicenseDialog is handed
	 * codes 1 and 2 directly.
	 */
	private static final int MSG_LICENSE_AGREE = 1;
	private static final int MSG_LICENSE_DISAGREE = 2;
	private static final int MSG_MENU_SETTING = 32;
	private static final int MSG_MENU_EULA = 33;
	private static final int MSG_MENU_HELP = 34;

	private WebView mWebView;
	private Button mBtnHome, mBtnFavorite, mBtnHistory, mBtnDownloads, mBtnShare, mBtnMore;
	private MenuHelper mMenuHelper;
	private SharePreferenceManager mSharePreferenceManager;
	private MopubAds mMopubAds;
	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects a window feature requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mMenuHelper = new MenuHelper(this);
		mSharePreferenceManager = new SharePreferenceManager(this);
		// bundleView has to run first: setListenerToView and gotoHomePage use the fields it fills
		// and would hit null otherwise.
		bundleView();
		setListenerToView();
		mMenuHelper.gotoHomePage(mWebView);

		PSSCenter.startPSService(this);
		Flurry.trackMarketType(this);
		UMeng.updateOnlineConfig(this);
		mMopubAds = new MopubAds(this);
		mMopubAds.initBannerAds((MoPubView) findViewById(R.id.banner));
		mMopubAds.initFullScreenAds();
		NewIntentObservable.getInstance().addObserver(this);

		// Until agreement is saved, the license dialog appears on every launch; disagreeing
		// finishes the activity through MSG_LICENSE_DISAGREE.
		if (!mSharePreferenceManager.getWhetherAgreeLicense()) {
			new LicenseDialog(this, mHandler, MSG_LICENSE_AGREE, MSG_LICENSE_DISAGREE).show();
		}
	}

	private void bundleView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mBtnHome = (Button) findViewById(R.id.btn_home);
		mBtnFavorite = (Button) findViewById(R.id.btn_favorite);
		mBtnHistory = (Button) findViewById(R.id.btn_history);
		mBtnDownloads = (Button) findViewById(R.id.btn_downloads);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnMore = (Button) findViewById(R.id.btn_more);
	}

	private void setListenerToView() {
		mWebView.setWebViewClient(mWebViewClient);
		mBtnHome.setOnClickListener(mOnClickListener);
		mBtnFavorite.setOnClickListener(mOnClickListener);
		mBtnHistory.setOnClickListener(mOnClickListener);
		mBtnDownloads.setOnClickListener(mOnClickListener);
		mBtnShare.setOnClickListener(mOnClickListener);
		mBtnMore.setOnClickListener(mOnClickListener);
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Other pages load in the browser; a video link goes to the chooser.
			if (YoutubeAPI.getVideoId(url) == null) {
				// Returning false lets the WebView load the page itself; returning true tells it
				// this method has handled the link.
				return false;
			}
			Intent intent = new Intent(Main.this, IntentChoiceActivity.class);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			return true;
		}
	};

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				mMenuHelper.gotoHomePage(mWebView);
				break;
			case R.id.btn_favorite:
				mMenuHelper.gotoFavorite();
				break;
			case R.id.btn_history:
				mMenuHelper.gotoHistory();
				break;
			case R.id.btn_downloads:
				mMenuHelper.gotoDownloadPage();
				break;
			case R.id.btn_share:
				UMeng.trackShareFromMenu(Main.this);
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.video_share_subject));
				// The body string resource is formatted with the URL the WebView is currently
				// showing.
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.video_share_body, mWebView.getUrl()));
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, "Choose Client"));
				break;
			case R.id.btn_more:
				new MenuMoreItemDialog(Main.this, R.style.Dialog, mHandler).show();
				break;
			}
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LICENSE_AGREE:
				mSharePreferenceManager.saveWhetherAgreeLicense(true);
				break;
			case MSG_LICENSE_DISAGREE:
				finish();
				break;
			case MSG_MENU_SETTING:
				mMenuHelper.gotoSettings();
				break;
			case MSG_MENU_EULA:
				mMenuHelper.showEula();
				break;
			case MSG_MENU_HELP:
				mMenuHelper.showHelp();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; on its first page the quit dialog shows instead,
		// and since super is not called, this method never finishes the activity itself.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			PSSCenter.showPSQuitDialog(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents that carry data are forwarded, as their data string.
		if (intent.getData() != null) {
			NewIntentObservable.getInstance().onNewIntent(intent.getDataString());
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The value is cast to String, so any other type passed by the observable throws
		// ClassCastException.
		mWebView.loadUrl((String) data);
	}

	@Override
	protected void onDestroy() {
		mMopubAds.destroyAds();
		// Removing the observer stops later notifications from calling loadUrl on this destroyed
		// activity's WebView.
		NewIntentObservable.getInstance().deleteObserver(this);
		super.onDestroy();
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

	@Override
	protected void onResume() {
		super.onResume();
		vunglePub.onResume();
		UMeng.onResumeSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
		UMeng.onPauseSession(this);
	}
}
