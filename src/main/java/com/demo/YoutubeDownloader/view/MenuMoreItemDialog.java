/*
 * Overflow menu with settings, EULA and help buttons that reports the pick to the caller's
 * Handler. onCreate inflates the layout, then bundleView looks up the three buttons, then
 * setListenerToView attaches one listener. These must run in that order, because attaching the
 * listener needs the buttons already looked up.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.funny.video.downloader.R;

public class MenuMoreItemDialog extends Dialog {
	
	private Button mSettingBtn;
	private Button mEulaBtn;
	private Button mHelpBtn;
	private Handler mHandler;


	public MenuMoreItemDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_meun_more);
		bundleView();
		setListenerToView();
	}
	
	private void bundleView(){
		mSettingBtn = (Button) findViewById(R.id.btn_setting);
		mEulaBtn = (Button) findViewById(R.id.btn_eula);
		mHelpBtn = (Button) findViewById(R.id.btn_help);
	}
	private void setListenerToView(){
		mSettingBtn.setOnClickListener(mOnClickListener);
		mEulaBtn.setOnClickListener(mOnClickListener);
		mHelpBtn.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				// The codes 32, 33 and 34 are literals here rather than parameters, so the
				// receiving Handler must use the same numbers.
				mHandler.sendEmptyMessage(32);
				break;
			case R.id.btn_eula:
				mHandler.sendEmptyMessage(33);
				break;
			case R.id.btn_help:
				mHandler.sendEmptyMessage(34);
				break;
			default:
				break;
			}
			cancel();
		}
	};
}
