/*
 * Groups the four views of one library_item row so HistoryAdapter can store them as the row's tag;
 * it has no behavior of its own.
 */
package com.demo.YoutubeDownloader.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for a list row's views. imageViewFavorite is declared as a Button.
 */
public class ViewHolder {
    public TextView textViewName;
    public TextView textViewArtist;
    public Button imageViewFavorite;
    public ImageView imageViewThumbnail;
}
