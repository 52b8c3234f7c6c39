/*
 * Agree/disagree dialog that forwards the user's choice as one of two caller-chosen message codes.
 * onCreate wires both buttons to a shared listener, which posts the matching empty message and
 * then cancels the dialog.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.funny.video.downloader.R;

public class LicenseDialog extends Dialog {
	private Button mAgreeBtn;
	private Button mDisagreeBtn;
	private Handler mHandler;
	
	private int mMsgWhatAgree;
	private int mMsgWhatDisagree;
	
	public LicenseDialog(Context context, Handler handler, int msgWhatAgree, int msgWhatDisagree) {
		super(context, R.style.Dialog);
		mHandler = handler;
		mMsgWhatAgree = msgWhatAgree;
		mMsgWhatDisagree = msgWhatDisagree;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_license);
		mAgreeBtn = (Button) findViewById(R.id.btn_agree);
		mDisagreeBtn = (Button) findViewById(R.id.btn_disagree);
		mAgreeBtn.setOnClickListener(mOnClickListener);
		mDisagreeBtn.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_agree:
				mHandler.sendEmptyMessage(mMsgWhatAgree);
				break;
			case R.id.btn_disagree:
				mHandler.sendEmptyMessage(mMsgWhatDisagree);
				break;
			}
			// Back also cancels the dialog, since it remains cancelable. In that case neither code
			// is sent, so the caller gets no answer.
			cancel();
		}
	};
}
