/*
 * Builds the favorites action menu and turns each of its three buttons into either an activity
 * start plus a notice to the caller, or a notice alone. The video is looked up at click time as
 * mList.get(itemPosition), so the caller's list and the position must still agree when a button is
 * pressed. Play opens ViewActivity and download opens StreamActivity, both with the video's vidKey
 * under the extra name video_key.
 */
package com.demo.YoutubeDownloader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.demo.YoutubeDownloader.LibraryActivity;
import com.demo.YoutubeDownloader.StreamActivity;
import com.demo.YoutubeDownloader.ViewActivity;
import com.demo.YoutubeDownloader.YoutubeAPI;
import com.funny.video.downloader.R;

import java.util.List;

/**
 * Action menu for one favorites entry: play, download or delete. Each action dismisses the dialog
 * and posts LibraryActivity's MSG_PLAY, MSG_DOWNLOAD or MSG_DELETE to the caller's Handler.
 */
public class FavoriteDialog extends Dialog {

    private final String model;
    private final int itemPosition;
    /**
     * Kept by reference and not copied here. An itemPosition outside the list's range makes get
     * throw IndexOutOfBoundsException on play or download.
     */
    private final List<YoutubeAPI.VideoInfo> mList;
    private final Context mContext;
    private final Handler mHandler;
    private Button mBtnPlay;
    private Button mBtnDownload;
    private Button mBtnDelete;

    public FavoriteDialog(Context context, int theme, String model, List<YoutubeAPI.VideoInfo> mList, int itemPosition, Handler mHandler) {
        super(context, theme);
        this.model = model;
        this.mList = mList;
        this.itemPosition = itemPosition;
        this.mContext = context;
        this.mHandler = mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, because Android rejects window feature
        // requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_favorite);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        // Tapping outside closes the dialog without posting any message.
        this.setCanceledOnTouchOutside(true);

        setListenerToView();
    }

    private void setListenerToView() {
        mBtnDelete.setOnClickListener(mClickListener);
        mBtnDownload.setOnClickListener(mClickListener);
        mBtnPlay.setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = null;
            switch (v.getId()) {
                case R.id.btn_play:

                    mIntent = new Intent(mContext, ViewActivity.class);
                    mIntent.putExtra("video_key", mList.get(itemPosition).vidKey);
                    // NEW_TASK lets startActivity work when mContext is not an Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    // The dialog is dismissed before MSG_PLAY is queued, so the receiver handles
                    // it with the dialog already gone.
                    dismiss();
                    mHandler.sendEmptyMessage(LibraryActivity.MSG_PLAY);
                    break;
                case R.id.btn_download:
                    mIntent = new Intent(mContext, StreamActivity.class);
                    mIntent.putExtra("video_key", mList.get(itemPosition).vidKey);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    dismiss();
                    mHandler.sendEmptyMessage(LibraryActivity.MSG_DOWNLOAD);
                    break;
                case R.id.btn_delete:
                    // Delete starts nothing itself; it only closes the dialog and posts MSG_DELETE.
                    dismiss();
                    mHandler.sendEmptyMessage(LibraryActivity.MSG_DELETE);
                    break;
                default:
                    // Only the three buttons get this listener, so this branch does nothing and
                    // the dialog stays open.
                    break;
            }

        }
    };
}
