/*
 * Reminder dialog whose text is built from a format string and the stored interval, with a
 * checkbox to stop further reminders. onCreate formats the title and wires the two buttons. OK
 * saves the checkbox state under the caller's key, posts message 0 to the caller's Handler and
 * closes the dialog, while Cancel only closes it.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.demo.YoutubeDownloader.ads.Vungle;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.funny.video.downloader.R;

public class TipsDialog extends Dialog {
    private final Context context;
    /**
     * Preference key under which setWhetherTipsNeverRemind stores the checkbox choice.
     */
    private String key;
    private String title;
    private CheckBox mCheckboxRemind;
    private Button mButtonCancel;
    private Button mButtonOk;
    private Button mTitle;
    private SharePreferenceManager mSharePreferenceManager;
    private final Handler handler;

    public TipsDialog(Context context, int theme, Handler handler, String key, String title) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.key = key;
        this.title = title;
        this.mSharePreferenceManager = new SharePreferenceManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_tips);

        mTitle = (Button) findViewById(R.id.btn_summary);
        int seconds = mSharePreferenceManager.getVungleConsoleAdIntervalTime();
        // title is used as a format string with the interval text as its only argument. A title
        // without a format specifier shows unchanged, because String.format ignores extra
        // arguments. The formatted text replaces the stored title.
        title = String.format(title, Vungle.getIntervalTimeString(seconds));

        mTitle.setText(title);
        mCheckboxRemind = (CheckBox) findViewById(R.id.checkbox_remind);
        mButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);
        mButtonOk = (Button) findViewById(R.id.dialog_button_ok);

        setListenerToView();
    }

    private void setListenerToView() {
        mButtonCancel.setOnClickListener(mClickListener);
        mButtonOk.setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_button_cancel:
                    // Cancel writes no preference and sends no message, so the checkbox is ignored
                    // on this path.
                    cancel();
                    break;
                case R.id.dialog_button_ok:
                    mSharePreferenceManager.setWhetherTipsNeverRemind(key, mCheckboxRemind.isChecked());
                    handler.sendEmptyMessage(0);

                    cancel();
                    break;

                default:
                    break;
            }
        }
    };
}
