/*
 * Shows the preference list inside a custom layout with a back button. It checks the download
 * folder name before storing it, saves the thumbnail checkbox itself, and opens the system Wi-Fi
 * settings from one entry. onCreate must run bundleView before the other two setup steps, because
 * they use the preferences it looks up. The lifecycle callbacks only forward start, stop, pause
 * and resume to the ad and analytics hooks.
 */
package com.demo.YoutubeDownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.funny.video.downloader.R;
import com.vungle.publisher.VunglePub;

public class YoutubeSettings extends PreferenceActivity {
	SharedPreferences mSharedPreferences;
	CheckBoxPreference mCheckBoxPreference;
	final VunglePub vunglePub = VunglePub.getInstance();
	PreferenceScreen mPreferenceScreen;
	EditTextPreference mEditTextPreference;
	ImageView mIvBtnBack;
	private static final String EDITTEXT_PREFERENCE_KEY = "setting_download_folder_edit";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preferences);
	 
	 
		
		// get the list view, change the background

		ListView localListView = getListView();
		// A transparent background and cache color hint let the custom layout show through,
		// including while the list scrolls.
		localListView.setBackgroundColor(Color.TRANSPARENT);
		localListView.setCacheColorHint(Color.TRANSPARENT);

		((ViewGroup) localListView.getParent()).removeView(localListView);

		// add the main app layout
		ViewGroup localViewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.setting, null);
		ViewGroup cc = (ViewGroup) localViewGroup.findViewById(R.id.setting_cc);
		mIvBtnBack = (ImageView)localViewGroup.findViewById(R.id.iv_back);
		// The list, now detached from the activity's default layout, fills this container below
		// the back button.
		cc.addView(localListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// show the top-level layout
		setContentView(localViewGroup);
		
		// This is the same default store the preference screen uses, so values written here are
		// the ones the widgets show.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		bundleView();
		setListenerToView();
		setIntentToPreferenceScreen();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
		UMeng.onPauseSession(this);
		 
	}
	@Override
	protected void onResume() {
		super.onResume();
		vunglePub.onResume();
		UMeng.onResumeSession(this);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		Flurry.onEndSession(this);
	}
	private void bundleView(){
		// findPreference returns null when a key is missing from setting_preferences, and the
		// later calls assume all three entries exist.
		mEditTextPreference = (EditTextPreference)getPreferenceScreen().findPreference(EDITTEXT_PREFERENCE_KEY);
		// Shows the saved folder name, or FunnyVideoDownloader when none has been saved yet.
		mEditTextPreference.setText(mSharedPreferences.getString(EDITTEXT_PREFERENCE_KEY, "FunnyVideoDownloader"));
		
		mPreferenceScreen = (PreferenceScreen)getPreferenceScreen().findPreference("WIFI Key");
		
		
		mCheckBoxPreference = (CheckBoxPreference)getPreferenceScreen().findPreference("need_thumbnail");
		
	}
	private void setListenerToView(){
		mEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String)newValue;
				// Rejects names that are blank after trimming or that contain *, :, ? or a double
				// quote. For example, my:dir shows the warning and Videos is saved.
				if(TextUtils.isEmpty(value.trim()) || value.contains("*") || value.contains(":") || value.contains("?") || value.contains("\"")){
					Toast.makeText(YoutubeSettings.this, R.string.warning_input_is_invalid, Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(EDITTEXT_PREFERENCE_KEY,value);
					editor.commit();
					mEditTextPreference.setText(mSharedPreferences.getString(EDITTEXT_PREFERENCE_KEY, "YoutubeDownloader"));
					
				}
				// Returning false stops the framework from storing the value itself, so only a
				// value that passed the check above is kept, and the field is refreshed by hand.
				return false;
			}
		});
		// The checkbox defaults to checked when nothing has been stored.
		mCheckBoxPreference.setChecked(mSharedPreferences.getBoolean("need_thumbnail", true));
		mCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("need_thumbnail",(Boolean)newValue);
				mCheckBoxPreference.setChecked((Boolean)newValue);
				editor.commit();
				// False again leaves storage to the commit above, which has already set the
				// checkbox state.
				return false;
			}
		});
		
		mIvBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}
	private void setIntentToPreferenceScreen(){
		// Tapping the WIFI Key entry opens the system Wi-Fi settings in a new task.
		mPreferenceScreen.setIntent((new Intent("android.settings.WIFI_SETTINGS")).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
