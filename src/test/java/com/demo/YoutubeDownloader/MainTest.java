/*
 * Drives the Main activity on Robolectric. start builds it and agrees to the licence dialog, after
 * which tests inspect the web view's loads, the activities buttons start, and the dialogs. click
 * presses a view, runs the main looper and returns the next started activity, so each check reads
 * the result of one click. The licence test uses build alone, to see the dialog appear or not
 * according to the stored agreement.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.view.EulaAndHelpDialog;
import com.demo.YoutubeDownloader.view.LicenseDialog;
import com.funny.video.downloader.R;
import com.service.promotion.ui.topapp.TopAppActivity;

import java.util.ArrayList;

import my.providers.downloads.DownloadPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The page Main loads on start and when home is pressed.
	 */
	static final String HOME = "http://m.youtube.com/results?client=mv-google&gl=US&hl=en&q=Funny Video&submit=Search";
	ActivityController<Main> controller;
	Main main;
	WebView webView;

	@Before
	public void setUp() {
		// The observable is a shared singleton, so observers left by an earlier test's activity
		// are removed before each test.
		NewIntentObservable.getInstance().deleteObservers();
	}

	/**
	 * Creates, starts and resumes a new Main, and keeps its web view for load checks.
	 */
	void build() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		webView = (WebView) main.findViewById(R.id.webview);
	}

	/** A fresh install's first start: each test begins behind the licence, agreed through its dialog. */
	void start() {
		build();
		click(licence(), R.id.btn_agree);
	}

	/**
	 * Fails unless the latest dialog is a showing LicenseDialog, and returns its root view to
	 * click in.
	 */
	View licence() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LicenseDialog && dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	Intent click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the click started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	void clickText(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the latest dialog for views with this text and clicks the first one.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsHomeAndStartsPromotion() {
		start();
		assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
		// The first broadcast sent after start carries this promotion action.
		assertEquals("com.promotion.action.USER_LAUNCH_APP",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void videoLinkOpensChooserOtherPageStays() {
		start();
		String video = "http://m.youtube.com/watch?v=abc_1";
		// True means Main takes over the link and sends video pages to the chooser with the link
		// as data; false lets other pages load in the web view.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, video));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(IntentChoiceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(video, started.getDataString());
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.youtube.com/feed"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void barAndMoreButtonsReachTheirScreens() {
		start();
		View bar = main.getWindow().getDecorView();
		// Loads another page first, so the home check below shows that home really reloads.
		webView.loadUrl("http://m.youtube.com/feed");
		click(bar, R.id.btn_home);
		assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
		Intent it = click(bar, R.id.btn_favorite);
		assertEquals(LibraryActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("favorite", it.getStringExtra("flag"));
		assertEquals("history", click(bar, R.id.btn_history).getStringExtra("flag"));
		assertEquals(DownloadPage.class.getName(), click(bar, R.id.btn_downloads).getComponent().getClassName());
		// Share goes through a chooser, and the send intent itself is its EXTRA_INTENT.
		it = click(bar, R.id.btn_share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertTrue(it.getStringExtra(Intent.EXTRA_TEXT).contains(HOME));

		// The more menu is a dialog whose buttons lead on; assertText reopens it for each entry.
		click(bar, R.id.btn_more);
		it = click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_setting);
		assertEquals(YoutubeSettings.class.getName(), it.getComponent().getClassName());
		assertText(R.id.btn_eula, main.getString(R.string.license));
		assertText(R.id.btn_help, main.getString(R.string.help));
	}

	void assertText(int entry, String text) {
		click(main.getWindow().getDecorView(), R.id.btn_more);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both entries open an EulaAndHelpDialog and differ only in the summary text.
		assertTrue(dialog instanceof EulaAndHelpDialog);
		assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_summary)).getText().toString());
	}

	@Test
	public void backAtFirstPageOffersQuitAndTopApps() {
		start();
		// Back on the first page shows a dialog: Top Apps starts the promotion list and keeps Main
		// open, while Quit finishes it.
		main.onBackPressed();
		clickText("Top Apps");
		assertEquals(TopAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		clickText("Quit");
		assertTrue(main.isFinishing());
	}

	@Test
	public void newIntentUrlIsLoaded() {
		start();
		// A view intent delivered to the running Main loads its link in the same web view.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/feed")));
		assertEquals("http://m.youtube.com/feed", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void licenseShowsUntilAgreedAndDisagreeQuits() {
		SharePreferenceManager prefs = new SharePreferenceManager(RuntimeEnvironment.getApplication());
		start();
		assertTrue(prefs.getWhetherAgreeLicense());
		assertFalse(main.isFinishing());
		// With the agreement saved, a second start shows no new dialog, so the latest dialog is
		// the dismissed first one.
		build();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		prefs.saveWhetherAgreeLicense(false);
		build();
		// Disagreeing finishes Main and leaves the agreement false.
		click(licence(), R.id.btn_disagree);
		assertTrue(main.isFinishing());
		assertFalse(prefs.getWhetherAgreeLicense());
	}
}
