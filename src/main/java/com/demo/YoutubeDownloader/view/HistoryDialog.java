/*
 * Builds the history action menu and maps each button either to an activity start plus a Handler
 * notice, or to a notice alone. isInFavorite only picks the label of the favorite button when the
 * dialog is created. The messages are empty, so they carry no item or position, and the receiver
 * has to track which entry the menu was opened for. The video for play and download is read at
 * click time from the caller's list at itemPosition.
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
 * Action menu for one history entry: play, download, delete, or add or remove favorite. Each posts
 * LibraryActivity's MSG_PLAY, MSG_DOWNLOAD, MSG_DELETE or MSG_ADDTOFAVORITE to the caller's Handler.
 */
public class HistoryDialog extends Dialog {

    private final String model;
    private final int itemPosition;
    private final List<YoutubeAPI.VideoInfo> mList;
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Fixed at construction, so the label is not refreshed if the entry's favorite state changes
     * while the dialog is open.
     */
    private final boolean isInFavorite;
    private Button mBtnPlay;
    private Button mBtnDownload;
    private Button mBtnAddToFavorite;
    private Button mBtnDelete;

    public HistoryDialog(Context context, int theme, String model, List<YoutubeAPI.VideoInfo> mList, int itemPosition, Handler mHandler, boolean isInFavorite) {
        super(context, theme);
        this.model = model;
        this.mList = mList;
        this.itemPosition = itemPosition;
        this.mContext = context;
        this.mHandler = mHandler;
        this.isInFavorite = isInFavorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_history);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnAddToFavorite = (Button) findViewById(R.id.btn_add_favorite);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        // Only the label changes. Both states post MSG_ADDTOFAVORITE, so the receiver must decide
        // between adding and removing.
        if (!isInFavorite) {
            mBtnAddToFavorite.setText(R.string.listitem_addtofavorite);
        } else {
            mBtnAddToFavorite.setText(R.string.listitem_removefromfavorite);
        }
        // An outside tap or Back closes the dialog without any message.
        this.setCanceledOnTouchOutside(true);

        setListenerToView();

    }

    private void setListenerToView() {
        mBtnDelete.setOnClickListener(mClickListener);
        mBtnAddToFavorite.setOnClickListener(mClickListener);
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
                    // Throws IndexOutOfBoundsException if itemPosition is outside the list at
                    // click time.
                    mIntent.putExtra("video_key", mList.get(itemPosition).vidKey);
                    // NEW_TASK allows starting the activity from a Context that is not an
                    // Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    // Dismissed before the message is queued, so the receiver runs later on the
                    // Handler's looper with the dialog gone.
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
                // Delete and favorite start nothing; they only close the dialog and post their
                // code.
                case R.id.btn_delete:
                    dismiss();
                    mHandler.sendEmptyMessage(LibraryActivity.MSG_DELETE);
                    break;
                case R.id.btn_add_favorite:
                    dismiss();
                    mHandler.sendEmptyMessage(LibraryActivity.MSG_ADDTOFAVORITE);
                    break;
                default:
                    break;
            }

        }
    };
}
