/*
 * Installs a recording default handler, then calls the handler in place once the application
 * exists directly with an exception. It checks that the exception reached the recorder and that
 * CrashReportActivity was started with the stack trace. It then builds that activity, presses its
 * dialog's positive button and checks the mail intent. The trace must be in the text, the app name
 * and version in the subject, and the resource address as the only recipient.
 */
package com.demo.YoutubeDownloader.crashreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.funny.video.downloader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	// The app's handler hands the crash on to the default handler found when the application was
	// created: earlier tests' applications under Robolectric. Runs before this test's application
	// is created, so that one wraps a handler that only records the crash.
	static Thread.UncaughtExceptionHandler saved;
	/**
	 * Set only by the recording handler installed below.
	 */
	static Throwable handedOn;

	/** Each test begins behind the licence, agreed through the app's own save. */
	@Before
	public void agreeLicense() {
		new SharePreferenceManager(RuntimeEnvironment.getApplication()).saveWhetherAgreeLicense(true);
	}

	@BeforeClass
	public static void recordHandedOn() {
		saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> handedOn = ex);
	}

	@AfterClass
	public static void restore() {
		// Puts back the handler found before this class, so later classes do not run with the
		// recorder.
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	@Test
	public void crashOpensReportAndReportMailsTrace() throws Exception {
		RuntimeException boom = new RuntimeException("boom");
		// The exception is passed in directly rather than thrown, so nothing kills the test thread
		// and the result can be asserted.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, handedOn);
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), crash.getComponent().getClassName());
		String trace = crash.getStringExtra(CrashReportingApplication.EXTRA_STACK_TRACE);
		assertTrue(trace.contains("RuntimeException: boom"));

		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(trace));
		// The manifest's version: the subject's name, and the code UninstallSurvey reads.
		assertEquals(activity.getString(R.string.app_name) + " 1.0.0 crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(1, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		// Exactly one recipient, taken from the crash_report_email string.
		assertArrayEquals(new String[] { activity.getString(R.string.crash_report_email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(activity.isFinishing());
	}
}
