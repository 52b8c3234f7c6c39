/*
 * Confirmation dialog that shows a caller-supplied title and summary and reports the user's choice
 * through the caller's Handler. onCreate fills in the texts and attaches one shared listener to
 * the delete and cancel buttons. A click posts the caller's positive or negative code as an empty
 * message and then closes the dialog.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.funny.video.downloader.R;

public class DeleteDialog extends Dialog {

    private String mTitle;
    private String mSummary;
    private Button mBtnTitle;
    private Button mBtnSummary;
    private Button mBtnDelete;
    private Button mBtnCancel;
    /**
     * Message what codes chosen by the caller. The dialog only forwards them, so the caller
     * decides their meaning and must pass distinct values to tell the two buttons apart.
     */
    private int mMsgWhatPositive;
    private int mMsgWhatNegative;
    private Handler mHandler;

    public DeleteDialog(Context context, int theme, String title, String summary, Handler handler, int msgWhatPositive, int msgWhatNegative) {
        super(context,  theme);
        mTitle = title;
        mSummary = summary;
        mHandler = handler;
        mMsgWhatPositive = msgWhatPositive;
        mMsgWhatNegative = msgWhatNegative;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        mBtnTitle = (Button) findViewById(R.id.btn_title);
        mBtnSummary = (Button) findViewById(R.id.btn_summary);
        mBtnTitle.setText(mTitle);
        mBtnSummary.setText(mSummary);
        mBtnDelete = (Button)findViewById(R.id.btn_delete);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnDelete.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);


    }

    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_delete:
                    mHandler.sendEmptyMessage(mMsgWhatPositive);
                    break;
                case R.id.btn_cancel:
                    mHandler.sendEmptyMessage(mMsgWhatNegative);
                    break;
            }
            // cancel() runs after either message is queued, so the Handler only sees the message
            // later on its looper, while the dialog is already closing.
            cancel();
        }
    };
}
