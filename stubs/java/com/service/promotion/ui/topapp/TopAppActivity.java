// Stand-in for the promotion library's top-app web page: shows the URL it was opened with.
package com.service.promotion.ui.topapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TopAppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(getIntent().getDataString());
		setContentView(tv);
	}
}
