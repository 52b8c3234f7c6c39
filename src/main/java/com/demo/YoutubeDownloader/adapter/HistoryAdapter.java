/*
 * Binds a list of YoutubeAPI.VideoInfo to library_item rows: getView fills title and description,
 * and decodeBitmapFromLocal loads the thumbnail file named by the item's vidKey. The list is
 * stored, not copied, so later changes the caller makes to it are what getCount and getItem see.
 * With model 0, getView also tags the favorite button with its item and records favorite positions
 * in mHashSet.
 */
package com.demo.YoutubeDownloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.YoutubeDownloader.MyApplication;
import com.demo.YoutubeDownloader.YoutubeAPI;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.view.ViewHolder;
import com.funny.video.downloader.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Binds VideoInfo rows; model 0 also tags the favorite button and records favorite positions,
 * while any other model shows only title, description and thumbnail.
 */
public class HistoryAdapter extends BaseAdapter {

    Context mContext;
    List<YoutubeAPI.VideoInfo> mList;
    /**
     * Positions bound while their item had isInFavorite nonzero; it is filled only in getView, so
     * it holds only rows that have been displayed.
     */
    HashSet<Integer> mHashSet;

    /**
     * Fixed at construction; 0 selects the favorite-aware branch of getView.
     */
    int model;

    DataHelper mDataHelper;
    MyApplication myApplication;

    public HistoryAdapter(Context context, List<YoutubeAPI.VideoInfo> list, int m) {
        mContext = context;
        model = m;
        mList = list;
        mHashSet = new HashSet<Integer>();

        mDataHelper = new DataHelper();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different item once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.library_item, null);
        }

        // A new holder is looked up and set as the tag on every bind, recycled view or not, so the
        // tag always refers to this row's own views.
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.imageViewThumbnail = (ImageView) convertView.findViewById(R.id.ImageViewThumbnail);
        mViewHolder.textViewName = (TextView) convertView.findViewById(R.id.TextViewName);
        mViewHolder.textViewArtist = (TextView) convertView.findViewById(R.id.TextViewArtist);
        mViewHolder.imageViewFavorite = (Button) convertView.findViewById(R.id.ImageViewFavorite);
        convertView.setTag(mViewHolder);

        if (model == 0) {
            mViewHolder.textViewName.setText(mList.get(position).title);
            mViewHolder.textViewArtist.setText(mList.get(position).description);
            // The button carries its row's VideoInfo, so a click handler can read the item without
            // the position.
            mViewHolder.imageViewFavorite.setTag(mList.get(position));
            // This class only adds positions, so a position stays in the set once any row bound
            // there was a favorite.
            if (mList.get(position).isInFavorite != 0) {
                mHashSet.add(position);
            }
            // The thumbnail is found by vidKey alone, so two items with the same vidKey show the
            // same image.
            decodeBitmapFromLocal(mViewHolder.imageViewThumbnail, mList.get(position).vidKey);
        } else {
            mViewHolder.textViewName.setText(mList.get(position).title);
            mViewHolder.textViewArtist.setText(mList.get(position).description);
            decodeBitmapFromLocal(mViewHolder.imageViewThumbnail, mList.get(position).vidKey);
        }

        return convertView;
    }

    /**
     * The thumbnail file is named by vidKey inside the thumbnail directory; if there is no such
     * file, the image_unload drawable is shown.
     */
    private void decodeBitmapFromLocal(ImageView mImageView, String vidkey) {
        // A MyApplication is built from the context on each call, only to reach getThumbnailDir.
        myApplication = new MyApplication(mContext);
        File mFile = new File(myApplication.getThumbnailDir(), vidkey);

        if (mFile.exists()) {
            // Decoding runs synchronously every time a row is bound.
            Bitmap mBitmap = BitmapFactory.decodeFile(mFile.toString());
            // decodeFile reads the whole file at its stored size, with no sampling.
            mImageView.setImageDrawable(new BitmapDrawable(mBitmap));

        } else {
            mImageView.setImageResource(R.drawable.image_unload);
        }
    }
}
