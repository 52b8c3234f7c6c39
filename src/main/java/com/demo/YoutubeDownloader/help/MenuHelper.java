/*
 * Turns menu choices into navigation. Most methods start an activity from the stored Context, some
 * with a string extra. Two show a non-cancelable text dialog built from string resources. One
 * loads a fixed search page into a given WebView.
 */
package com.demo.YoutubeDownloader.help;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;

import com.demo.YoutubeDownloader.LibraryActivity;
import com.demo.YoutubeDownloader.StreamActivity;
import com.demo.YoutubeDownloader.YoutubeSettings;
import com.demo.YoutubeDownloader.view.EulaAndHelpDialog;
import com.funny.video.downloader.R;

import my.providers.downloads.DownloadPage;

public class MenuHelper {

    /**
     * Extra key under which gotoFavorite and gotoHistory put FAVORITE_FLAG or HISTORY_FLAG, so one
     * LibraryActivity class is started for both lists.
     */
    public final static String INTENT_FLAG = "flag";
    public final static String FAVORITE_FLAG = "favorite";
    public final static String HISTORY_FLAG = "history";


    /**
     * Every navigation call starts activities from this context, and no new-task flag is ever
     * added, so it needs to be an Activity.
     */
    Context mContext;

    public MenuHelper(Context context){
        this.mContext = context;
    }

    public void gotoHomePage(WebView mView) {
        if (mView != null) {
            mView.loadUrl("http://m.youtube.com/results?client=mv-google&gl=US&hl=en&q=Funny Video&submit=Search");
            // Clearing right after the load request drops earlier pages from the back list; a null
            // view does nothing.
            mView.clearHistory();
        }
    }

    public void gotoFavorite(){
        Intent mIntent = new Intent(mContext, LibraryActivity.class);
        mIntent.putExtra(INTENT_FLAG, FAVORITE_FLAG);
        mContext.startActivity(mIntent);
    }

    public void gotoHistory(){
        Intent mIntent = new Intent(mContext, LibraryActivity.class);
        mIntent.putExtra(INTENT_FLAG, HISTORY_FLAG);
        mContext.startActivity(mIntent);
    }

    public void showHelp(){
        Resources mResources = mContext.getResources();
        EulaAndHelpDialog dialog = new EulaAndHelpDialog(mContext, mResources.getString(R.string.help_title), mResources.getString(R.string.help));
        // Not cancelable, so the back key will not dismiss it; any exception from show is
        // swallowed and no dialog appears.
        dialog.setCancelable(false);
        try{
            dialog.show();
        }catch(Exception e){

        }

    }

    public void showEula(){
        Resources mResources = mContext.getResources();
        // Same dialog as showHelp, with the app name as title and the license text as body.
        EulaAndHelpDialog dialog = new EulaAndHelpDialog(mContext, mResources.getString(R.string.app_name), mResources.getString(R.string.license));
        dialog.setCancelable(false);
        try{
            dialog.show();
        }catch(Exception e){

        }

    }

    public void gotoSettings(){
        Intent mIntent = new Intent(mContext, YoutubeSettings.class);
        mContext.startActivity(mIntent);
    }

    public void gotoDownloadPage(){
        mContext.startActivity(new Intent(mContext, DownloadPage.class));
    }


    public void gotoDownload(String vidKey){
        Intent intent = new
                  Intent(mContext, StreamActivity.class);
        // The key is passed under the "video_key" extra.
        intent.putExtra("video_key", vidKey);
        mContext.startActivity(intent);
    }



}
