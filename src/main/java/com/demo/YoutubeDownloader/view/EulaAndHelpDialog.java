/*
 * Holds the title and summary passed to the constructor and writes them into the
 * dialog_elua_and_help layout when the dialog is first created.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.funny.video.downloader.R;

/**
 * Read-only message dialog showing a caller-given title and summary. Its single button just closes
 * it and reports nothing back.
 */
public class EulaAndHelpDialog extends Dialog {
    private TextView mTitle;
    private TextView mSummary;
    private Button mButton;
    private String mTitleString;
    private String mSummaryString;

    public EulaAndHelpDialog(Context context, String title, String summary) {
        // R.style.Dialog is fixed here, so callers choose only the texts.
        super(context, R.style.Dialog);
        mTitleString = title;
        mSummaryString = summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_elua_and_help);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mSummary = (TextView) findViewById(R.id.tv_summary);
        // Set after setContentView because findViewById returns the views only once the layout is
        // in place.
        mTitle.setText(mTitleString);
        mSummary.setText(mSummaryString);
        mButton = (Button) findViewById(R.id.btn_confirm);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and also runs an OnCancelListener if a caller set
                // one.
                cancel();
            }
        });
    }
}
