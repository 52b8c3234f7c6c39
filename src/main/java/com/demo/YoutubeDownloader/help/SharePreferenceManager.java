package com.demo.YoutubeDownloader.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences through typed getters and setters, each
 * with a fixed key and default. Every setter uses commit, so the value is written synchronously
 * before the call returns.
 */
public class SharePreferenceManager{
   
	SharedPreferences mSharedPreferences;
	Context mContext;
	/**
	 * Each constant is a preference key; the getters below supply the default used when that key
	 * was never written.
	 */
	public static final String FOLDER_NAME = "setting_download_folder_edit";
	public static final String NEED_THUMBNAIL = "need_thumbnail";
	public static final String LICENSE = "license";
	public static final String TIPS_PLAY = "tips_play";
	public static final String TIPS_SAVETOMP3 = "tips_savetomp3";
	public static final String TIPS_DOWNLOAD = "tips_download";
	public static final String STATUS_FOR_AD_PLAY = "status_for_ad_play";
	public static final String AD_ENDTIME = "ad_end_time";
	public static final String VUNGLE_AD_INTERVAL = "vungle_ad_interval";

	public SharePreferenceManager(Context context){
		this.mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);                                        
	}

	public String getStorageFolderName(){

		// Falls back to "FunnyVideoDownloader" until a folder name is saved.
		return mSharedPreferences.getString(FOLDER_NAME, "FunnyVideoDownloader") ;
	
	}

	public void setStorageFolderName(String folderName){
		// A null name is ignored, keeping the stored value.
		if(null != folderName){	
			Editor mEditor = mSharedPreferences.edit();         
			mEditor.putString(FOLDER_NAME,folderName);
			mEditor.commit();
		}
	}

	public boolean getWhetherNeedThumbnail(){
		// Defaults to true, so thumbnails are wanted until the preference is stored as false.
		return mSharedPreferences.getBoolean(NEED_THUMBNAIL, true);
	}

	public boolean getWhetherAgreeLicense(){
		// False until saveWhetherAgreeLicense stores true.
		return mSharedPreferences.getBoolean(LICENSE, false);
	}

	public void saveWhetherAgreeLicense(boolean isAgree){

		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putBoolean(LICENSE, isAgree);
		mEditor.commit();
	}

	/**
	 * The key is any preference name, such as one of the TIPS_ constants; a key never written
	 * reads false.
	 */
	public boolean isWhetherTipsNeverRemind(String key){
		return mSharedPreferences.getBoolean(key,false);

	}

	public void setWhetherTipsNeverRemind(String key,boolean isNever){
		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putBoolean(key, isNever);
		mEditor.commit();
	}

	public void setAdEndTime(long time){
		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putLong(AD_ENDTIME, time);
		mEditor.commit();
	}

	public long getAdEndTime(){
		// Zero when no end time has been stored.
		return mSharedPreferences.getLong(AD_ENDTIME, 0);
	}

	/**
	 * Default interval returned by the getter until a value has been saved.
	 */
	private static final int FREQUENCY_TIME = 3600;
	public void setVungleConsoleAdIntervalTime(int time){
		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putInt(VUNGLE_AD_INTERVAL, time);
		mEditor.commit();
	}

	public int getVungleConsoleAdIntervalTime(){
		return mSharedPreferences.getInt(VUNGLE_AD_INTERVAL, FREQUENCY_TIME);
	}

	/**
	 * save the check status of a download item under the given key
	 */
	public void setDownloadItemcheckstatus(String uri,boolean isChecked){
		// The uri itself is the preference key, so these entries share one key space with the
		// named constants above.
		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putBoolean(uri, isChecked);
		mEditor.commit();
	}

	/**
	 * @return the saved check status, false if none was saved
	 */
	public boolean getDownloadItemcheckstatus(String uri){
		return mSharedPreferences.getBoolean(uri,false);
	}

	public void setStatusForADPlay(boolean flag){
		Editor mEditor = mSharedPreferences.edit();         
		mEditor.putBoolean(STATUS_FOR_AD_PLAY, flag);
		mEditor.commit();
	}

	public boolean isStatusForADPlay(){
		return mSharedPreferences.getBoolean(STATUS_FOR_AD_PLAY,false);
	}
}
