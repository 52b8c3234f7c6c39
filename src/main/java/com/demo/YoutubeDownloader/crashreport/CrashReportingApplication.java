/*
 * Base application that installs, in onCreate, a process-wide default handler for uncaught
 * exceptions; subclasses provide the crash dialog resources and the report address.
 */
package com.demo.YoutubeDownloader.crashreport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * On an uncaught exception, opens CrashReportActivity with the stack trace, then passes the crash
 * to the handler that was installed before.
 */
public abstract class CrashReportingApplication extends Application {

	public static final String EXTRA_STACK_TRACE = "stack_trace";

	public abstract Bundle getCrashResources();

	public abstract String getReportEmail();

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler present before this one is kept, so the crash still reaches it after the
		// report activity is started.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					StringWriter trace = new StringWriter();
					ex.printStackTrace(new PrintWriter(trace));
					Intent intent = new Intent(CrashReportingApplication.this, CrashReportActivity.class);
					// NEW_TASK is required because the start comes from the application context,
					// not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(EXTRA_STACK_TRACE, trace.toString());
					startActivity(intent);
				} finally {
					// This is in finally, so the previous handler runs even when building or
					// starting the intent throws.
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			}
		});
	}
}
