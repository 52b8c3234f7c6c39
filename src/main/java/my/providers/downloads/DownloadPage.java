/*
 * Lists the rows of the downloads content provider in an expandable list and lets the user open,
 * delete, clear, cancel, retry or save-to-MP3 each row, or cancel or clear them all. One managed
 * cursor, sorted newest first, is shared by the adapter, the counters and every action. So each
 * action first moves it to the chosen row and then reads columns at that position. Confirmation
 * and menu dialogs report back by posting message codes to mHandler, which runs the action on the
 * main thread. Save-to-MP3 goes through an ad gate: the prepared broadcast is sent at once, or
 * after an ad ends or is reported unavailable.
 */
package my.providers.downloads;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.YoutubeDownloader.Main;
import com.demo.YoutubeDownloader.ViewActivity;
import com.demo.YoutubeDownloader.ads.Vungle;
import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.view.DeleteDialog;
import com.demo.YoutubeDownloader.view.DownloadItemLongClickDialog;
import com.demo.YoutubeDownloader.view.TipsDialog;
import com.funny.video.downloader.R;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;

/**
 * Activity to show the list of downloads from the Downloads content provider.
 */
public class DownloadPage extends ExpandableListActivity {

    /**
     * Passed to DeleteDialog as the code for declining. mHandler has no case for -1, so declining
     * does nothing.
     */
    private static final int MSG_NONE = -1;
    private static final int MSG_DIALOG_DELETE_YES = 80;
    private static final int MSG_DIALOG_CLEARALL_YES = 81;
    private static final int MSG_DIALOG_CANCELDOWNLOAD_YES = 82;
    /**
     * MSG_VUNGLE_AD_INTERVAL carries an interval in arg1. MSG_VUNGLE_AD_PLAY is the delayed replay
     * posted from onVideoView.
     */
    private static final int MSG_VUNGLE_AD_INTERVAL = 83;
    private static final int MSG_VUNGLE_AD_PLAY = 0;

    private static final String LOGTAG = "DownloadPage";
    /**
     * Column indexes are resolved once in onCreate. They stay 0 if the query returned no usable
     * cursor.
     */
    private int mStatusColumnId;
    private int mIdColumnId;
    private int mTitleColumnId;
    private int mDataColumnId;

    private ExpandableListView mListView;
    private DownloadAdapter mDownloadAdapter;
    private Cursor mDownloadCursor;
    private ContentObserver mContentObserver;
    private TipsDialog tipsDialog;
    private ImageView mTopRemoveIv;
    private ImageView mBackBtn;
    private LinearLayout mLinearLayoutBottomMenu;
    private RelativeLayout menuCancelAllDownloadBtn;
    private RelativeLayout menuClearListBtn;
    /**
     * Shared ad SDK instance. vungleListener is attached to it in every onResume, and it is paused
     * in onPause.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * True while the bottom menu with the cancel-all and clear-list buttons is shown.
     * onHandleRemoveBtn toggles it.
     */
    private boolean isEditMode = false;
    /**
     * The long-clicked row is saved as group and child positions rather than relying on the
     * cursor. Other code moves the shared cursor before the menu or delete message arrives, so
     * every handler re-positions from these two fields.
     */
    private int mItemGroupPosition = 0;
    private int mItemChildPosition = 0;
    private SharePreferenceManager mSharePreferenceManager;
    /**
     * Built by getSaveIntent from the current row. It is sent later, from the ad listener or from
     * handleSavetoMp3.
     */
    private Intent intentForSaveToMP3;


    /**
     * One listener serves all four toolbar and bottom-menu views and dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_remove:
                    onHandleRemoveBtn();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.rl_cancel_all_download:
                    onHandleCancelAllDownloadBtn();
                    break;
                case R.id.rl_clear_list:
                    onHandleClearListBtn();
                    break;
            }

        }
    };

    /**
     * Created during activity construction, so it runs messages on the main thread. That lets
     * dialog and ad callbacks touch views and the cursor.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DIALOG_DELETE_YES:
                    // Deletes the long-clicked row; the shared cursor may have moved meanwhile.
                    mDownloadAdapter.moveCursorToChildPosition(mItemGroupPosition, mItemChildPosition);
                    openOrDeleteCurrentDownload(true);
                    break;
                case MSG_DIALOG_CLEARALL_YES:
                    clearAllDownloads();

                    // After a bulk clear or cancel, the bottom menu is hidden and the remove icon
                    // reset.
                    cancelEditMode();
                    break;
                case MSG_DIALOG_CANCELDOWNLOAD_YES:
                    cancelAllDownloads();

                    cancelEditMode();
                    break;
                case MSG_VUNGLE_AD_INTERVAL:
                    // arg1 comes from Vungle.getIntervalTime. isAdStartTimeOn multiplies the
                    // stored value by 1000 before comparing it with millisecond timestamps.
                    mSharePreferenceManager.setVungleConsoleAdIntervalTime(msg.arg1);
                    break;
                case MSG_VUNGLE_AD_PLAY:
                    vunglePub.playAd();
                    break;
                // A menu choice arrives with the chosen DOWNLOAD_MENU_* code in arg1.
                case DownloadItemLongClickDialog.DOWNLOAD_MENU_MSG: // item in the pop-up menu

                    handleDownloadMenuMsg(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Ad callbacks decide when the pending save-to-MP3 broadcast goes out. They also keep
     * Main.isAdCompleted and the stored ad timing current.
     */
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onVideoView(boolean isCompleteView, int watchedMillis,
        int videoDurationMillis) {

            // nothing watched: the ad does not count as completed
            if (watchedMillis == 0) {
                Main.isAdCompleted = false;
            } else {
                // Any nonzero watch time marks the ad completed and schedules another playAd
                // through mHandler after 1000 ms.
                mHandler.sendEmptyMessageDelayed(MSG_VUNGLE_AD_PLAY, 1000);
                Main.isAdCompleted = true;
            }
            // The end time is recorded whether or not anything was watched; isAdStartTimeOn
            // measures from it.
            mSharePreferenceManager.setAdEndTime(System.currentTimeMillis());

        }

        @Override
        public void onCachedAdAvailable() {
        }

        @Override
        public void onAdUnavailable(String reason) {

            // The interval is handed to mHandler so the preference write happens on the main
            // thread. The save broadcast below is sent without waiting for it.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_VUNGLE_AD_INTERVAL;
            msg.arg1 = Vungle.getIntervalTime(reason);
            mHandler.sendMessage(msg);

            sendBroadcast(intentForSaveToMP3);
            Main.isAdCompleted = true;
        }


        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {

            // The save broadcast goes out only when the call-to-action was not clicked.
            if (!wasCallToActionClicked) {

                sendBroadcast(intentForSaveToMP3);

                Main.isAdCompleted = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloads_page);
        setTitle(getText(R.string.download_title));
        mSharePreferenceManager = new SharePreferenceManager(this);
        bundleViews();
        setListenerToViews();
        mListView = (ExpandableListView) findViewById(android.R.id.list);
        View v = findViewById(R.id.empty);
        mListView.setEmptyView(v);
        // managedQuery ties the cursor to the activity lifecycle. The lastmod DESC sort puts the
        // most recent download first in the shared cursor.
        mDownloadCursor = managedQuery(Downloads.CONTENT_URI,
                new String[]{"_id", "title",
                        "status",
                        "total_bytes", "current_bytes",
                        "description", "notificationpackage",
                        "lastmod",
                        "visibility", "_data", "vid", "mimetype"}, null, null,
                "lastmod DESC");
        // With no cursor, no adapter is created and the list stays empty. The menu and counting
        // code therefore check mDownloadCursor for null.
        if (mDownloadCursor == null || mDownloadCursor.isClosed()) {
            return;
        }

        mStatusColumnId =
                mDownloadCursor.getColumnIndexOrThrow("status");
        mIdColumnId =
                mDownloadCursor.getColumnIndexOrThrow("_id");
        mTitleColumnId =
                mDownloadCursor.getColumnIndexOrThrow("title");
        mDataColumnId =
                mDownloadCursor.getColumnIndexOrThrow("_data");

        // The adapter shares this cursor and receives the lastmod column index. Its group
        // positions are what checkStatus returns and what the expand step below uses.
        mDownloadAdapter = new DownloadAdapter(
                this,
                mDownloadCursor,
                mDownloadCursor.getColumnIndexOrThrow("lastmod"));
        setListAdapter(mDownloadAdapter);
        // A transparent cache color hint makes the list draw over the transparent layout background while
        // scrolling.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);

        // When launched with a row URI, parseId takes the row id and checkStatus finds that row's
        // group (0 if not found, showing a failure dialog for an error status). Expansion is
        // posted so it runs after layout, and the count is re-checked because the data may change
        // before then. Any exception skips expansion; for example, parseId throws
        // NumberFormatException when the last path segment is not a number.
        Intent intent = getIntent();
        int initialGroup = 0;
        try {
            if (intent != null && intent.getData() != null) {
                initialGroup = checkStatus(ContentUris.parseId(intent.getData()));
            }
            if (mDownloadAdapter.getGroupCount() > initialGroup) {
                final int groupToShow = initialGroup;
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadAdapter.getGroupCount() > groupToShow) {
                            mListView.expandGroup(groupToShow);
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Must run before setListenerToViews, which dereferences these fields.
     */
    private void bundleViews() {
        mTopRemoveIv = (ImageView) findViewById(R.id.iv_remove);
        mBackBtn = (ImageView) findViewById(R.id.iv_back);
        mLinearLayoutBottomMenu = (LinearLayout) findViewById(R.id.LinearLayoutBottonMenu);
        menuCancelAllDownloadBtn = (RelativeLayout) findViewById(R.id.rl_cancel_all_download);
        menuClearListBtn = (RelativeLayout) findViewById(R.id.rl_clear_list);
    }

    private void setListenerToViews() {
        mTopRemoveIv.setOnClickListener(mOnClickListener);
        mBackBtn.setOnClickListener(mOnClickListener);
        menuCancelAllDownloadBtn.setOnClickListener(mOnClickListener);
        menuClearListBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * The remove icon toggles edit mode. cancelEditMode and setEditMode swap the icon, the bottom
     * menu visibility and isEditMode together.
     */
    private void onHandleRemoveBtn() {
        if (isEditMode) {
            cancelEditMode();
        } else {
            setEditMode();
        }
    }

    private void cancelEditMode() {
        mTopRemoveIv.setImageResource(R.drawable.btn_remove);
        mLinearLayoutBottomMenu.setVisibility(View.GONE);
        isEditMode = false;
    }

    private void setEditMode() {
        mTopRemoveIv.setImageResource(R.drawable.btn_cancel_remove);
        mLinearLayoutBottomMenu.setVisibility(View.VISIBLE);
        isEditMode = true;
    }

    private void onHandleCancelAllDownloadBtn() {
        promptCancelAll();
    }

    private void onHandleClearListBtn() {
        promptClearList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
         * check the files of completed downloads; delete entries whose file is missing.
         */
        if (mDownloadCursor != null && !mDownloadCursor.isClosed()) {
            StringBuilder where = null;
            mDownloadCursor.moveToFirst();
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (Downloads.isStatusCompleted(status)) {
                    int filenameColumnId = mDownloadCursor.getColumnIndexOrThrow(
                            "_data");
                    String filename = mDownloadCursor.getString(filenameColumnId);
                    if (filename != null) {
                        File file = new File(filename);
                        if (!file.exists()) {
                            long id = mDownloadCursor.getLong(mIdColumnId);
                            if (where == null) {
                                where = new StringBuilder();
                                where.append("_id = '" + id + "'");
                            } else {
                                where.append(" OR _id = '" + id + "'");
                            }
                        }
                    }
                }
                mDownloadCursor.moveToNext();
            }
            if (where != null) {
                getContentResolver().delete(Downloads.CONTENT_URI, where.toString(), null);
            }
        }

        // The listener is re-attached on each resume so ad callbacks reach this activity while it
        // is in front.
        vunglePub.setEventListener(vungleListener);
        vunglePub.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu resource is inflated only when the query produced a cursor.
        if (mDownloadCursor != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.downloadhistory, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both counters walk the shared cursor and leave it past the last row. Later actions must
        // re-position before reading.
        boolean canCancel = getCancelableCount() > 0;
        menu.findItem(R.id.download_menu_cancel_all).setEnabled(canCancel);
        boolean canClear = getClearableCount() > 0;
        menu.findItem(R.id.download_menu_clear_all).setEnabled(canClear);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_menu_clear_all:

                promptClearList();
                break;
            case R.id.download_menu_cancel_all:
                promptCancelAll();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Watches one download and stops watching once it has succeeded.
     */
    private class ChangeObserver extends ContentObserver {

        private final Uri mTrack;

        public ChangeObserver(Uri track) {
            super(new Handler());
            mTrack = track;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;
            try {
                // Re-queries only the status column of the tracked row. On success, it unregisters
                // the observer held in mContentObserver, which is the instance the long-click
                // handler registered most recently.
                cursor = getContentResolver().query(mTrack,
                        new String[]{"status"},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(0);
                    if (Downloads.isStatusSuccess(status)) {
                        getContentResolver().unregisterContentObserver(mContentObserver);
                        mListView.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } catch (IllegalStateException is) {
                // Ignore
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Each row view carries its group and child positions as tags keyed by two layout ids. A child
     * of -1 marks a group header, which returns false so the list's default handling applies.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean handled = false;
            int groupPos = (Integer) view.getTag(R.layout.history_header);
            int childPos = (Integer) view.getTag(R.layout.download_item);
            if (-1 == childPos) {
                return handled;
            }
            mItemGroupPosition = groupPos;
            mItemChildPosition = childPos;
            if (mDownloadCursor != null) {
                mDownloadAdapter.moveCursorToChildPosition(groupPos, childPos);
                int status = mDownloadCursor.getInt(mStatusColumnId);
                Dialog dialog;
                // The dialog variant follows the row status: success, error, or anything else
                // (treated as still running).
                if (Downloads.isStatusSuccess(status)) {
                    dialog = new DownloadItemLongClickDialog(DownloadPage.this,
                            mHandler, DownloadItemLongClickDialog.INFLATE_TYPE_SUCCESS, mDownloadCursor.getString(mTitleColumnId));

                } else if (Downloads.isStatusError(status)) {
                    dialog = new DownloadItemLongClickDialog(DownloadPage.this,
                            mHandler, DownloadItemLongClickDialog.INFLATE_TYPE_UNSUCCESS, mDownloadCursor.getString(mTitleColumnId));
                } else {
                    Uri track = ContentUris.withAppendedId(Downloads.CONTENT_URI,
                            mDownloadCursor.getLong(mIdColumnId));
                    // At most one row is observed at a time. Any previous observer is unregistered
                    // before the new one is registered.
                    if (mContentObserver != null) {
                        getContentResolver().unregisterContentObserver(mContentObserver);
                    }
                    mContentObserver = new ChangeObserver(track);
                    getContentResolver().registerContentObserver(track, false, mContentObserver);
                    dialog = new DownloadItemLongClickDialog(DownloadPage.this,
                            mHandler, DownloadItemLongClickDialog.INFLATE_TYPE_CANCEL, mDownloadCursor.getString(mTitleColumnId));
                }
                try
                {
                    dialog.show();
                }
                catch (Exception ex)
                {}
            }
            // The click counts as handled even when there is no cursor and no dialog was shown.
            handled = true;
            return handled;
        }
    };

    private void clearFromDownloads(long id) {
        // Deletes a single provider row through its id URI; the file is not touched here.
        getContentResolver().delete(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is unregistered while paused so status changes are not handled in the
        // background.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
        vunglePub.onPause();
    }

    /**
     * The save intent is built first from the current row. With a cached ad and the last ad
     * completed, the tips dialog is shown when the ad interval has passed (or the ad plays
     * directly if the tip is set to never remind); otherwise the broadcast goes out at once.
     * Without a cached ad, the broadcast is sent if the last ad completed; otherwise ViewActivity
     * is started instead.
     */
    private void handleSavetoMp3() {
        getSaveIntent();
        if (vunglePub.isCachedAdAvailable() && Main.isAdCompleted) {
            if (isAdStartTimeOn()) {
                if (!mSharePreferenceManager
                        .isWhetherTipsNeverRemind("tips_savetomp3")) {

                    tipsDialog = new TipsDialog(DownloadPage.this, R.style.TipsDialog, mHandler, "tips_savetomp3", getString(R.string.tips_saveToMp3));

                    tipsDialog.show();
                } else {
                    vunglePub.playAd();
                }

            } else {
                sendBroadcast(intentForSaveToMP3);
            }

        } else {

            if (Main.isAdCompleted) {
                sendBroadcast(intentForSaveToMP3);

            } else {
                Intent mIntent = new Intent(this, ViewActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("video_url", "zn");
                startActivity(mIntent);
            }
        }
    }

    /**
     * True only when the time since the last ad end exceeds the stored interval plus one minute.
     * For example, an ad that ended 100,000 ms ago with a 30 s interval gives 100000 - 60000 =
     * 40000 > 30000, so true. At 80,000 ms, the result is 20000, so false.
     */
    public boolean isAdStartTimeOn() {

        long currentTime = System.currentTimeMillis();

        long lastTime = mSharePreferenceManager.getAdEndTime();

        long intervalTime = currentTime - lastTime - 60 * 1000;

        long frequency_time = mSharePreferenceManager
                .getVungleConsoleAdIntervalTime() * 1000;

        if (intervalTime > frequency_time) {
            return true;
        }

        return false;
    }


    private void handleDownloadMenuMsg(int whichMsg) {
        // The dialog answers after other code may have moved the shared cursor, so the saved row
        // is re-selected before any column is read.
        mDownloadAdapter.moveCursorToChildPosition(mItemGroupPosition, mItemChildPosition);

        switch (whichMsg) {
            case DownloadItemLongClickDialog.DOWNLOAD_MENU_OPEN:
                // Opening first clears the completed-download notification flag for the row, then
                // asks the owning package to open it.
                hideCompletedDownload();
                openOrDeleteCurrentDownload(false);
                break;

            case DownloadItemLongClickDialog.DOWNLOAD_MENU_DELETE:
                // Confirming posts MSG_DIALOG_DELETE_YES, which re-positions the cursor again
                // before deleting.
                DeleteDialog dialog = new DeleteDialog(this,
                        R.style.Dialog, getString(R.string.download_delete),
                        mDownloadCursor.getString(mTitleColumnId), mHandler,
                        MSG_DIALOG_DELETE_YES, MSG_NONE);
                try
                {
                    dialog.show();
                }
                catch (Exception ex)
                {}
                break;
            // Clear and cancel both remove only the provider row by id.
            case DownloadItemLongClickDialog.DOWNLOAD_MENU_CLEAR:
                clearFromDownloads(mDownloadCursor.getLong(mIdColumnId));
                break;

            case DownloadItemLongClickDialog.DOWNLOAD_MENU_CANCEL:
                clearFromDownloads(mDownloadCursor.getLong(mIdColumnId));
                break;


            // Retry restarts the download through Downloads.retryDownload for this row id.
            case DownloadItemLongClickDialog.DOWNLOAD_MENU_RETRY:
                resumeDownload(mDownloadCursor.getLong(mIdColumnId));
                break;

            case DownloadItemLongClickDialog.DOWNLOAD_MENU_SAVETOMP3:
                handleSavetoMp3();
                break;
        }
    }

    /**
     * Returns the group holding the row with this id, or 0 when groupFromChildId reports -1. The
     * status is read at whatever row the shared cursor is on after that lookup.
     */
    int checkStatus(long id) {
        int groupToShow = mDownloadAdapter.groupFromChildId(id);
        if (-1 == groupToShow) {
            // that wasn't it
            groupToShow = 0;
        } else {
            int status = mDownloadCursor.getInt(mStatusColumnId);
            if (Downloads.isStatusError(status)) {
                // A file error gets the file-error dialog with a retry button. Every other error
                // status gets the generic text from the adapter. Statuses that are not errors show
                // nothing.
                if (status == Downloads.STATUS_FILE_ERROR) {
                    String title = mDownloadCursor.getString(mTitleColumnId);
                    // A null or empty title is replaced by the unknown-filename string before it
                    // is formatted into the message.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.download_unknown_filename);
                    }
                    String msg = getString(R.string.download_file_error_dlg_msg, title);
                    showDownloadFailFileError(msg, id);
                } else {
                    showDownloadFailGeneric(status);
                }
            }
        }

        return groupToShow;
    }

    /**
     * Shows the generic failure dialog with the adapter's error text for this status. Its only
     * button closes the dialog.
     */
    private void showDownloadFailGeneric(int status) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_download_failed, null);
        dialog.setContentView(root);

        Button btn = (Button) root.findViewById(R.id.btn_yes);
        TextView title = (TextView) root.findViewById(R.id.title);
        TextView summary = (TextView) root.findViewById(R.id.summary);
        title.setText(R.string.download_failed_generic_dlg_title);
        summary.setText(DownloadAdapter.getErrorText(status));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        try
        {
            dialog.show();
        }
        catch (Exception ex)
        {}
    }

    /**
     * Shows the file-error dialog for a row. Its button retries the download for the given id and
     * then closes the dialog.
     */
    private void showDownloadFailFileError(String msg, final long id) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_download_failed, null);
        dialog.setContentView(root);

        Button btn = (Button) root.findViewById(R.id.btn_yes);
        TextView title = (TextView) root.findViewById(R.id.title);
        TextView summary = (TextView) root.findViewById(R.id.summary);
        title.setText(R.string.download_file_error_dlg_title);
        summary.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resumeDownload(id);
                dialog.cancel();
            }
        });

        try
        {
            dialog.show();
        }
        catch (Exception ex)
        {}
    }

    private void resumeDownload(long id) {
        Downloads.retryDownload(getContentResolver(), id);
    }

    /**
     * Confirming posts MSG_DIALOG_CLEARALL_YES, which clears every download and leaves edit mode.
     */
    private void promptClearList() {

        DeleteDialog dialog = new DeleteDialog(this,
                R.style.Dialog, getString(R.string.download_clear_dlg_title),
                getString(R.string.download_clear_dlg_msg), mHandler,
                MSG_DIALOG_CLEARALL_YES, MSG_NONE);

        try
        {
            dialog.show();
        }
        catch (Exception ex)
        {}
    }

    private void handlePromptClearList() {
        clearAllDownloads();
    }

    /**
     * Counts rows whose status is not completed, that is, the downloads that can still be
     * cancelled. It returns 0 when there is no cursor.
     */
    private int getCancelableCount() {
        int count = 0;
        if (mDownloadCursor != null) {
            mDownloadCursor.moveToFirst();
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (!Downloads.isStatusCompleted(status)) {
                    count++;
                }
                mDownloadCursor.moveToNext();
            }
        }
        return count;
    }

    /**
     * Counts completed rows, the ones that clear-all can remove.
     */
    private int getClearableCount() {
        int count = 0;
        if (mDownloadCursor.moveToFirst()) {
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (Downloads.isStatusCompleted(status)) {
                    count++;
                }
                mDownloadCursor.moveToNext();
            }
        }
        return count;
    }

    /**
     * With nothing cancellable, nothing happens. A single cancellable download is cancelled
     * without asking. Two or more show a confirmation with the count formatted into the message
     * (for example 3), whose yes posts MSG_DIALOG_CANCELDOWNLOAD_YES.
     */
    private void promptCancelAll() {
        int count = getCancelableCount();

        if (count == 0) {
            return;
        } else if (count == 1) {
            cancelAllDownloads();
            return;
        }

        String msg = getString(R.string.download_cancel_dlg_msg, count);

        DeleteDialog dialog = new DeleteDialog(this,
                R.style.Dialog, getString(R.string.download_cancel_dlg_title),
                msg, mHandler,
                MSG_DIALOG_CANCELDOWNLOAD_YES, MSG_NONE);
        try
        {
            dialog.show();
        }
        catch (Exception ex)
        {}

    }

    private void cancelAllDownloads() {
        Downloads.cancelAllDownloads(getContentResolver());
    }

    private void clearAllDownloads() {
        Downloads.clearAllDownloads(getContentResolver());
    }

    /**
     * The actual open or delete is done by the package named in the row's notificationpackage
     * column. The broadcast carries the row's content URI and is restricted to that package, with
     * ACTION_DELETE for delete and the notification-click action for open.
     */
    private void openOrDeleteCurrentDownload(boolean delete) {

        int packageColumnId = mDownloadCursor.getColumnIndexOrThrow(
                "notificationpackage");
        String packageName = mDownloadCursor.getString(packageColumnId);
        Intent intent = new Intent(delete ? Intent.ACTION_DELETE
                : "com.demo.YoutubeDownloader.action.DOWNLOAD_NOTIFICATION_CLICKED");
        Uri contentUri = ContentUris.withAppendedId(Downloads.CONTENT_URI,
                mDownloadCursor.getLong(mIdColumnId));
        intent.setData(contentUri);
        intent.setPackage(packageName);
        sendBroadcast(intent);
    }

    /**
     * Builds the same save broadcast as getSaveIntent but sends it immediately instead of keeping
     * it.
     */
    private void saveToMp3() {

        int packageColumnId = mDownloadCursor.getColumnIndexOrThrow(
                "notificationpackage");
        String packageName = mDownloadCursor.getString(packageColumnId);
        Intent intent = new Intent("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE");
        Uri contentUri = ContentUris.withAppendedId(Downloads.CONTENT_URI,
                mDownloadCursor.getLong(mIdColumnId));
        intent.setData(contentUri);
        intent.setPackage(packageName);
        sendBroadcast(intent);
    }

    /**
     * Keeps the save broadcast in intentForSaveToMP3 rather than sending it, so the ad callbacks
     * can send it once an ad ends or proves unavailable.
     */
    private void getSaveIntent() {

        int packageColumnId = mDownloadCursor.getColumnIndexOrThrow(
                "notificationpackage");
        String packageName = mDownloadCursor.getString(packageColumnId);
        intentForSaveToMP3 = new Intent("com.demo.YoutubeDownloader.action.SAVE_TO_MPTHREE");
        Uri contentUri = ContentUris.withAppendedId(Downloads.CONTENT_URI,
                mDownloadCursor.getLong(mIdColumnId));
        intentForSaveToMP3.setData(contentUri);
        intentForSaveToMP3.setPackage(packageName);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The clicked row is selected and its completed notification hidden. A successful download
        // opens directly, and any other status goes through checkStatus, which shows a dialog only
        // for error statuses.
        mDownloadAdapter.moveCursorToChildPosition(groupPosition, childPosition);
        hideCompletedDownload();
        int status = mDownloadCursor.getInt(mStatusColumnId);
        if (Downloads.isStatusSuccess(status)) {
            openOrDeleteCurrentDownload(false);
        } else {
            checkStatus(id);
        }

        return true;
    }

    /**
     * Only a completed row whose visibility is VISIBILITY_VISIBLE_NOTIFY_COMPLETED is updated,
     * with its visibility set to 0. Every other row is left as it is.
     */
    private void hideCompletedDownload() {
        int status = mDownloadCursor.getInt(mStatusColumnId);

        int visibilityColumn = mDownloadCursor.getColumnIndexOrThrow("visibility");
        int visibility = mDownloadCursor.getInt(visibilityColumn);

        if (Downloads.isStatusCompleted(status) &&
                visibility == Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI,
                            mDownloadCursor.getLong(mIdColumnId)),
                    values, null, null);
        }
    }

    /**
     * Opens a send chooser with the file URI as the stream extra and the type text/plain. Any
     * failure, such as no activity able to handle ACTION_SEND, is ignored.
     */
    public void emailAsAttachment(String file) {
        try {
            Intent emailer = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(new File(file));
            emailer.putExtra(Intent.EXTRA_STREAM, uri);
            emailer.setType("text/plain");
            emailer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailer);
        } catch (Exception ex) {
        }
    }
}
