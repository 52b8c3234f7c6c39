/*
 * Long-press menu for a download-list entry whose buttons depend on a type code given at
 * construction. onCreate hands the type to setInflateView, which picks one of three layouts and
 * the matching init method; that method sets the title and wires only that layout's buttons to a
 * shared listener. Every click is reported as a single message with what DOWNLOAD_MENU_MSG and the
 * chosen action in arg1, and then the dialog closes.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.funny.video.downloader.R;

public class DownloadItemLongClickDialog extends Dialog{

	/**
	 * Values for the constructor's type argument; setInflateView uses them to choose the layout.
	 */
	public static final int INFLATE_TYPE_CANCEL = 0;
	public static final int INFLATE_TYPE_SUCCESS = 1;
	public static final int INFLATE_TYPE_UNSUCCESS = 2;
	private int mType;
	
	/******************** Dialog Menu *************************/
	public static final int DOWNLOAD_MENU_DELETE = 49;
	public static final int DOWNLOAD_MENU_OPEN = 48;
	public static final int DOWNLOAD_MENU_SAVETOMP3 = 50;
	public static final int DOWNLOAD_MENU_CLEAR = 51;
	public static final int DOWNLOAD_MENU_CANCEL = 52;
	public static final int DOWNLOAD_MENU_RETRY = 53;
	public static final int DOWNLOAD_MENU_MSG = 54;
	private String mTitleString;
	
	
	private Button mOpenBtn;
	private Button mSaveToMp3Btn;
	private Button mRetryBtn;
	private Button mClearBtn;
	private Button mCancelBtn;
	private Button mDeleteBtn;
	private TextView mTitleTextView;

	private Handler mHandler;
	
	public DownloadItemLongClickDialog(Context context, Handler handler, int type, String title) {
		super(context, R.style.Dialog);
		mHandler = handler;
		mType = type;
		mTitleString = title;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setInflateView(mType);
	}
	private void setInflateView(int type){
		// Any other type matches no case, so no content view is set and no buttons are wired here.
		switch (type) {
		case INFLATE_TYPE_CANCEL:
			setContentView(R.layout.dialog_download_cancel);
			initViewCancelType();
			break;
		case INFLATE_TYPE_SUCCESS:
			setContentView(R.layout.dialog_download_success);
			initViewSuccessType();
			break;
		case INFLATE_TYPE_UNSUCCESS:
			setContentView(R.layout.dialog_download_unsuccess);
			initViewUnsuccessType();
			break;
		default:
			break;
		}
		
	}
	
	private void initViewCancelType(){
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(mTitleString);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mCancelBtn.setOnClickListener(mOnClickListener);
	}
	private void initViewUnsuccessType(){
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(mTitleString);
		mRetryBtn = (Button) findViewById(R.id.btn_retry);
		mClearBtn = (Button) findViewById(R.id.btn_clearfromlist);
		mRetryBtn.setOnClickListener(mOnClickListener);
		mClearBtn.setOnClickListener(mOnClickListener);
	}
	/**
	 * The success layout wires all five action buttons except cancel. The cancel type wires only
	 * cancel, and the unsuccess type wires only retry and clear.
	 */
	private void initViewSuccessType(){
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(mTitleString);
		mOpenBtn = (Button) findViewById(R.id.btn_open);
		mSaveToMp3Btn = (Button) findViewById(R.id.btn_savetomp3);
		mRetryBtn = (Button) findViewById(R.id.btn_retry);
		mClearBtn = (Button) findViewById(R.id.btn_clearfromlist);
		mDeleteBtn = (Button) findViewById(R.id.btn_delete);
		mOpenBtn.setOnClickListener(mOnClickListener);
		mSaveToMp3Btn.setOnClickListener(mOnClickListener);
		mRetryBtn.setOnClickListener(mOnClickListener);
		mClearBtn.setOnClickListener(mOnClickListener);
		mDeleteBtn.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stays 0 when the clicked id is none of the listed buttons, so such a click still
			// sends DOWNLOAD_MENU_MSG with arg1 0.
			int arg = 0;
			switch (v.getId()) {
			case R.id.btn_delete:
				arg = DOWNLOAD_MENU_DELETE;
				break;
			case R.id.btn_cancel:
				arg = DOWNLOAD_MENU_CANCEL;
				break;
			case R.id.btn_open:
				arg = DOWNLOAD_MENU_OPEN;
				break;
			case R.id.btn_savetomp3:
				arg = DOWNLOAD_MENU_SAVETOMP3;
				break;
			case R.id.btn_retry:
				arg =DOWNLOAD_MENU_RETRY;
				break;
			case R.id.btn_clearfromlist:
				arg = DOWNLOAD_MENU_CLEAR;
				break;
			default:
				break;
			}
			// Without a Handler nothing is sent, but the dialog still closes below. For example,
			// tapping retry sends what 54 with arg1 53.
			if(mHandler != null){
				Message msg = mHandler.obtainMessage();
				msg.what = DOWNLOAD_MENU_MSG;
				msg.arg1 = arg;
				mHandler.sendMessage(msg);
			}
			cancel();
		}

		
	};
	
}
