/*
 * Started by CrashReportingApplication's uncaught-exception handler with the stack trace as an
 * extra. It reads every dialog text and the icon from the Bundle that the application subclass
 * returns, under fixed RES_ keys.
 */
package com.demo.YoutubeDownloader.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the crash dialog from the application's crash resources; Report sends the stack trace by
 * e-mail.
 */
public class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to extend CrashReportingApplication; otherwise
		// onCreate throws ClassCastException.
		final CrashReportingApplication application = (CrashReportingApplication) getApplication();
		final Bundle res = application.getCrashResources();
		final String trace = getIntent().getStringExtra(CrashReportingApplication.EXTRA_STACK_TRACE);

		// The dialog is not cancelable, so back cannot dismiss it; both buttons end in finish, so
		// the activity closes once a choice is made.
		new AlertDialog.Builder(this)
				.setTitle(res.getString("RES_DIALOG_TITLE"))
				.setMessage(res.getString("RES_DIALOG_TEXT"))
				.setIcon(res.getInt("RES_DIALOG_ICON"))
				.setCancelable(false)
				.setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type asks for apps that send e-mail.
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { application.getReportEmail() });
						intent.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
						intent.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + "\n\n" + trace);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}
}
