/*
 * Resolves the app's storage folders on external storage. Each public getter builds a fixed
 * subfolder ("videos", "thumbnail" or "MP3") under a base folder and creates it when absent. The
 * base folder's name comes from preferences.
 */
package com.demo.YoutubeDownloader;

import android.content.Context;

import com.demo.YoutubeDownloader.help.SharePreferenceManager;
import com.demo.YoutubeDownloader.util.StorageHelper;

import java.io.File;

public class MyApplication {

	private final Context mContext;

	public MyApplication(Context context) {
		mContext = context;
	}
	
	public File getDownloadDir(){
		File dir = new File(getFileDir(),"videos");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public File getThumbnailDir(){
		File dir = new File(getFileDir(),"thumbnail");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public File getMp3Dir(){
		File dir = new File(getFileDir(),"MP3");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Reads the folder name from preferences on each call, so a changed setting applies to the
	 * next getter call.
	 */
	private File getFileDir(){
		SharePreferenceManager manager = new SharePreferenceManager(mContext);
		return new File(StorageHelper.getExternalStorageDirectory(), manager.getStorageFolderName());
	}
	
}
