/*
 * Keeps video history and favorites as flag columns on one content-provider table reached through
 * CONTENT_URI, with rows matched by the vid column. insertHistory adds a row. After that, rows are
 * toggled by setting is_in_history or is_in_favorite to 1 or 0, so removing a video from either
 * list only clears a flag. deleteEmptyData then removes rows whose two flags are both 0. The query
 * methods turn matching rows into YoutubeAPI.VideoInfo objects.
 */
package com.demo.YoutubeDownloader.help;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.demo.YoutubeDownloader.YoutubeAPI;

import java.util.ArrayList;
import java.util.List;

public class DataHelper implements BaseColumns {

    /**
     * Provider authority; CONTENT_URI appends the history path to it, and every query, update,
     * insert and delete here goes through that one URI.
     */
    public static final String AUTHORITIES = "com.funny.video.downloader.dataProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES
            + "/history");
    /**
     * Column name for the favorite flag, written as 1 or 0 and compared against the text '1' in
     * selections.
     */
    public static final String IS_IN_FAVORITE = "is_in_favorite";

    /**
     * @param cr contentresolver
     * integrate two function: save history and add favorite;
     */
    public static void insertHistory(ContentResolver cr, String vid, String url,
            String title, String notifyPackageName, String notifyClassName,
            String mimetype, String fileNameHit, String description, String thumbnail,
            int isInFavorite) {

        // An existing vid is not inserted again; its history flag is set to 1 instead, and its
        // favorite flag is only raised, so passing 0 never clears a favorite already set.
        if (isVideoUriInDB(cr, vid)) {
            updateHistory(cr, vid, 1);
            if (1 == isInFavorite) {
                updateFavorite(cr, vid, isInFavorite);
            }

        } else {
            // A new row gets null cookies and user agent and no byte count, because totalBytes 0
            // fails the greater-than-zero test and total_bytes is left out of the values.
            insertHistory(cr, vid,
                    url, title, null,
                    null, notifyPackageName,
                    notifyClassName, mimetype,
                    fileNameHit, description,
                    thumbnail, 0, isInFavorite);
        }

    }

    /**
     * @param cr           contentresolver
     * @param cookies      if http request need cookie,you must fill here;if not ,can
     *                     set null;
     * @param totalBytes   stored only when greater than 0;
     * @return the uri of the inserted row
     */
    public static Uri insertHistory(ContentResolver cr, String vid, String uri, String title,
            String cookies,
            String userAgent, String notifyPackageName, String notifyClassName,
            String mimetype, String fileNameHit, String description, String thumbnail,
            int totalBytes, int isInFavorite) {

        // Builds one row from the arguments; null cookie, user agent, package or class values are
        // put as they come.
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("uri", uri);
        values.put("cookie_data", cookies);
        values.put("user_agent", userAgent);
        values.put("notifycation_package", notifyPackageName);
        values.put("notifycation_class", notifyClassName);
        values.put("visibility", "visibility");
        values.put("mime_type", mimetype);
        values.put("thumbnail", thumbnail);
        values.put(DataHelper.IS_IN_FAVORITE, isInFavorite);

        // Hint and title are added only when non-null, so for those two columns the provider's own
        // default applies instead of an explicit null.
        if (null != fileNameHit)
            values.put("file_name_hint", fileNameHit);
        values.put("description", description);
        if (null != title) {
            values.put("title", title);
        }

        // For example, totalBytes 0 or -1 leaves the column out, while 1024 stores 1024.
        if (totalBytes > 0) {
            values.put("total_bytes", totalBytes);
        }
        // Returns whatever the provider's insert gives back for the new row.
        return cr.insert(DataHelper.CONTENT_URI, values);
    }

    public static boolean isVideoUriInDB(ContentResolver cr, String videoKey) {
        boolean result = false;
        Cursor mCursor;
        // A null key gives false without querying the provider.
        if (null == videoKey) {
            result = false;
        } else {
            mCursor = cr.query(DataHelper.CONTENT_URI, new String[]{"vid"},
                    "vid = ?",
                    new String[]{videoKey}, null);
            if (mCursor != null) {
                // Any matching row counts, so several rows with one vid still give true; only the
                // vid column is requested since the count is all that is read.
                if (mCursor.getCount() > 0) {
                    result = true;
                }
                mCursor.close();
            }

        }
        return result;
    }

    /**
     * The key is matched against the vid column. A value of 1 adds the row to
     * history and 0 removes it. A null key does nothing.
     */
    public static void updateHistory(ContentResolver cr, String videoKey, int value) {
        ContentValues mContentValues;
        // A null key writes nothing; otherwise the update sets the flag on every row whose vid
        // equals the key.
        if (videoKey != null) {
            mContentValues = new ContentValues();
            mContentValues.put("is_in_history", value);
            cr.update(CONTENT_URI, mContentValues,
                    "vid = ?",
                    new String[]{videoKey});
        }

    }

    public List<YoutubeAPI.VideoInfo> queryHistoryDetail(ContentResolver cr) {
        List<YoutubeAPI.VideoInfo> list = null;
        // A null resolver gives null, while a null cursor or no match gives an empty list, so
        // callers see two different empty results.
        if (null != cr) {
            List<YoutubeAPI.VideoInfo> mList = new ArrayList<YoutubeAPI.VideoInfo>();
            YoutubeAPI.VideoInfo mVideoInfo;
            // The getter indices 0 to 3 below follow this projection order; changing the array
            // means changing the indices.
            Cursor mCursor = cr.query(CONTENT_URI,
                    new String[]{"vid", "title", "description", IS_IN_FAVORITE},
                    "is_in_history='1'", null, null);
            if (null != mCursor) {
                while (mCursor.moveToNext()) {
                    mVideoInfo = new YoutubeAPI.VideoInfo();
                    mVideoInfo.vidKey = mCursor.getString(0);
                    mVideoInfo.title = mCursor.getString(1);
                    mVideoInfo.description = mCursor.getString(2);
                    mVideoInfo.isInFavorite = mCursor.getInt(3);
                    mList.add(mVideoInfo);
                }
                mCursor.close();
            }
            list = mList;
        }
        return list;
    }

    public List<YoutubeAPI.VideoInfo> queryFavoriteDetail(ContentResolver cr) {
        List<YoutubeAPI.VideoInfo> list = null;
        if (null != cr) {
            List<YoutubeAPI.VideoInfo> mList = new ArrayList<YoutubeAPI.VideoInfo>();
            YoutubeAPI.VideoInfo mVideoInfo;
            // Only three columns are read here, so isInFavorite is not assigned on these results.
            Cursor mCursor = cr.query(CONTENT_URI,
                    new String[]{"vid", "title", "description"},
                    IS_IN_FAVORITE + "='1'", null, null);
            if (null != mCursor) {
                while (mCursor.moveToNext()) {
                    mVideoInfo = new YoutubeAPI.VideoInfo();
                    mVideoInfo.vidKey = mCursor.getString(0);
                    mVideoInfo.title = mCursor.getString(1);
                    mVideoInfo.description = mCursor.getString(2);
                    mList.add(mVideoInfo);
                }
                mCursor.close();
            }
            list = mList;
        }
        return list;
    }

    public static boolean isInFavorite(ContentResolver cr, String videoKey) {
        // String.valueOf turns a null key into the text "null", so the query then looks for that
        // literal vid; moveToFirst succeeding means at least one favorite row matched.
        Cursor mCursor = cr.query(CONTENT_URI, new String[]{"uri"},
                IS_IN_FAVORITE + "='1' and vid = ?",
                new String[]{String.valueOf(videoKey)}, null);
        boolean isIn = false;
        if (null != mCursor) {
            if (mCursor.moveToFirst()) {
                isIn = true;
            }
            mCursor.close();
        }
        return isIn;
    }

    public static void updateFavorite(ContentResolver cr, String videoKey, int value) {
        ContentValues mContentValues;
        // Both resolver and key must be non-null, otherwise nothing is written.
        if (null != cr && videoKey != null) {
            mContentValues = new ContentValues();
            mContentValues.put(IS_IN_FAVORITE, value);
            cr.update(CONTENT_URI, mContentValues,
                    "vid = ?",
                    new String[]{videoKey});
        }
    }

    public void deleteHistory(ContentResolver cr){
        Cursor mCursor;
        String videokey;
        ContentValues mContentValues;
        if(null != cr){
            // Reads every row flagged in history and clears the flag one vid at a time; the title,
            // description and favorite columns are fetched but not read.
            mCursor = cr.query(CONTENT_URI,
                    new String[] { "vid", "title", "description", IS_IN_FAVORITE },
                    "is_in_history='1'", null, null);
            if (mCursor != null) {
                if(mCursor.moveToFirst()){

                    // An exception from any step ends the loop, leaving the remaining rows
                    // flagged; it is printed, and finally closes the cursor either way.
                    try{
                        do{
                            // The column index is looked up by name, so it does not depend on the
                            // projection order.
                            videokey = mCursor.getString(mCursor.getColumnIndex("vid"));
                            mContentValues = new ContentValues();
                            mContentValues.put("is_in_history", 0);
                            cr.update(CONTENT_URI, mContentValues,
                                    "vid = ?",
                                    new String[]{String.valueOf(videokey)});
                        }while (mCursor.moveToNext());

                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        mCursor.close();
                    }


                }
            }
        }
    }


    public void deleteFavorite(ContentResolver cr){
        Cursor mCursor;
        String videokey;
        ContentValues mContentValues;
        if(null != cr){
            // Same pass as deleteHistory but over rows with is_in_favorite '1', setting that flag
            // to 0 and leaving the history flag as it was.
            mCursor = cr.query(CONTENT_URI,
                    new String[] { "vid", "title", "description" },
                    IS_IN_FAVORITE + "='1'", null, null);
            if (mCursor != null) {
                if(mCursor.moveToFirst()){

                    try{
                        do{
                            videokey = mCursor.getString(mCursor.getColumnIndex("vid"));
                            mContentValues = new ContentValues();
                            mContentValues.put(IS_IN_FAVORITE, 0);
                            cr.update(CONTENT_URI, mContentValues,
                                    "vid = ?",
                                    new String[]{String.valueOf(videokey)});
                        }while (mCursor.moveToNext());

                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        mCursor.close();
                    }


                }
            }
        }
    }


    public static void deleteSingleHistory(ContentResolver cr, String videoKey) {
        if (null != cr && videoKey != null) {
            // Same as updateHistory with 0, with a null check on the resolver added.
            updateHistory(cr, videoKey, 0);
        }
    }

    public static void deleteSingleFavorite(ContentResolver cr, String videoKey) {
        if (null != cr && videoKey != null) {
            // Only the favorite flag changes, so a row still flagged in history stays listed
            // there.
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(IS_IN_FAVORITE, 0);
            cr.update(CONTENT_URI, mContentValues, "vid=?", new String[]{videoKey});
        }
    }

    public static void deleteEmptyData(ContentResolver cr) {
        if (null != cr) {
            // Removes rows cleared from both lists: a row with history 0 and favorite 1 survives
            // until deleteSingleFavorite sets favorite to 0, and after that this call deletes it;
            // both values are bound as the string "0".
            cr.delete(CONTENT_URI, IS_IN_FAVORITE + " = ? and is_in_history = ? ", new String[]{String.valueOf(0), String.valueOf(0)});
        }
    }

}
