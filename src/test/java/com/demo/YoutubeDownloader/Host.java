/*
 * Gives tests two helpers. waitFor polls a condition while running the main looper.
 * registerReceivers registers the app's broadcast receivers at runtime, with filters that also
 * accept content URIs.
 */
package com.demo.YoutubeDownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.demo.YoutubeDownloader.receiver.SaveToMPThreeReceiver;

import java.util.function.BooleanSupplier;

import my.providers.downloads.OpenDownloadReceiver;

/**
 * What the tests need of the Robolectric host: waiting for the app's background work, and the
 * manifest's receivers with their data scheme (Robolectric registers manifest receivers by action
 * alone, so broadcasts that carry a content URI would reach none).
 */
public class Host {

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 15 seconds of polling.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			// Runs main-thread work that background threads posted, so the condition can become
			// true.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Pauses 20 ms between rounds so background threads get time to run.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	public static void registerReceivers(Context context) {
		context.registerReceiver(new SaveToMPThreeReceiver(),
				filter("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE"), Context.RECEIVER_NOT_EXPORTED);
		context.registerReceiver(new OpenDownloadReceiver(), filter(
				"com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED", "android.intent.action.DELETE"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// With a scheme set, the filter matches only intents whose data is a content URI.
		filter.addDataScheme("content");
		return filter;
	}
}
