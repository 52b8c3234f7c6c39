/*
 * Wraps a video-feed API that only answers requests signed by a registered device.
 * getVideoInfo(String) resolves a device through refreshDevice (memory, then the preference cache,
 * then a registration POST), then get signs the request path with an HMAC of the device key,
 * fetches JSON, and VideoInfo.parseJSON reads the entry. Callers can also run the same path step
 * by step through getVideoUrl, getXData, getVideoJson and getVideoInfo(JSONObject). In that path a
 * non-200 reply drops the cached device so the next signing call registers again. All requests
 * share one HTTP client, block, and return null instead of throwing; getVideoId only parses link
 * text.
 */
package com.demo.YoutubeDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.demo.YoutubeDownloader.help.NetworkHelper;
import com.demo.YoutubeDownloader.util.Crypto;
import com.demo.YoutubeDownloader.util.Base64;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeAPI {
	private static final String TAG = YoutubeAPI.class.getSimpleName();
	/**
	 * Created lazily by getInstance; every caller shares this instance and its cached mDeviceInfo.
	 */
	private static YoutubeAPI sInstance;
	/**
	 * One client serves every request from every instance, so each response body must be read
	 * fully or consumed before the next request.
	 */
	private static DefaultHttpClient sHttpClient = new DefaultHttpClient();
	private final Context mContext;
	private static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	private static final String DEVELOPER_KEY_SECRET = "YOUR_DEVELOPER_KEY_SECRET";
	private static final String DEVICE_SERIAL_NUM = "12345";
	private static final String REGISTER_DEVICE_URL = "http://www.google.com/youtube/accounts/registerDevice";

	/**
	 * Keys under which DeviceInfo.save stores the decrypted key text and the id;
	 * clearCachedDeviceInfo removes these same two keys.
	 */
	private static final String PREF_DEVICE_ID = "device_id", PREF_DEVICE_KEY = "device_key";

	private static final String HOST = "http://gdata.youtube.com";

	/**
	 * The header value carries the device id and the HMAC of the request path; the path format
	 * asks for version 2 JSON for one video id.
	 */
	private static final String X_GDATA_DEVICE = "X-GData-Device",
			X_GDATA_DEVICE_VALUE = "device-id=%s, data=%s", QUERY_VIDEO_INFO = "/feeds/api/videos/%s?v=2&alt=json&format=3";

	/**
	 * Patterns tried by getVideoId; in the two web patterns group 1 is the v/ or watch?v= prefix
	 * and group 2 the id, and the id class stops at & so trailing query parameters are dropped.
	 */
	private static final Pattern DESKTOP_ID_PATTERN = Pattern.compile("http://www\\.youtube\\.com/(v/|watch\\?v=)([_\\-0-9a-zA-Z]+)"),
			MOBILE_ID_PATTERN = Pattern.compile("vnd\\.youtube:([_\\-0-9a-zA-Z]+)")
			,DESKTOP_ID_PATTERN_ADD = Pattern.compile("http://m.youtube\\.com/(?:[\\s\\S]*/)?(v/|watch\\?v=)([_\\-0-9a-zA-Z]+)");


	private DeviceInfo mDeviceInfo;

	public static YoutubeAPI getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context stops the long-lived singleton from holding on to an
			// Activity.
			sInstance = new YoutubeAPI(context.getApplicationContext());
		}

		return sInstance;
	}

	private YoutubeAPI(Context context) {
		this.mContext = context;
	}

	/**
	 * Only a freshly registered device is written back to preferences; a failed registration
	 * returns null and leaves mDeviceInfo null, so the next call tries again.
	 */
	private DeviceInfo refreshDevice() {

		if (null == mDeviceInfo) {
			DeviceInfo deviceInfo = loadCacheDeviceInfo();

			if (deviceInfo == null) {
				deviceInfo = doGetDeviceKey();
				saveDeviceInfo(deviceInfo);
			}
			mDeviceInfo = deviceInfo;
		}

		return mDeviceInfo;
	}

	public void setDeviceInfo(DeviceInfo di) {
		mDeviceInfo = di;
	}

	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	private DeviceInfo loadCacheDeviceInfo() {
		DeviceInfo deviceInfo = new DeviceInfo();
		SharedPreferences sp = getDefaultPreferences();
		// load returns false when either preference is missing or the stored key fails to decode,
		// and the half-filled object is then discarded.
		if (!deviceInfo.load(sp)) {
			deviceInfo = null;
		}

		return deviceInfo;
	}

	private void saveDeviceInfo(DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			SharedPreferences sp = getDefaultPreferences();
			deviceInfo.save(sp);
		}
	}

	private void clearCachedDeviceInfo() {
		// Clearing both the field and the preferences makes the next refreshDevice fall through to
		// a new registration.
		mDeviceInfo = null;

		SharedPreferences sp = getDefaultPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(PREF_DEVICE_ID);
		editor.remove(PREF_DEVICE_KEY);
		editor.commit();
	}
	
	private SharedPreferences getDefaultPreferences(){
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Returns null when there is no network, the status is not 200, either field is missing from
	 * the reply, or any exception is thrown.
	 */
	public  DeviceInfo doGetDeviceKey(){
		NetworkHelper mHelper = new NetworkHelper();
		if(mHelper.isNetworkAvailable(mContext)){
		try {
			HttpPost post = new HttpPost(REGISTER_DEVICE_URL);

			ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>(2);
			formParams.add(new BasicNameValuePair("developer", DEVELOPER_KEY));
			formParams.add(new BasicNameValuePair("serialNumber", DEVICE_SERIAL_NUM));
			post.setEntity(new UrlEncodedFormEntity(formParams));

			HttpResponse response = sHttpClient.execute(post);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String strResponseBody = EntityUtils.toString(response.getEntity());

				if (!TextUtils.isEmpty(strResponseBody)) {
					// Example: the body DeviceId=abc and DeviceKey=xyz on two lines gives id abc
					// and encrypted key xyz; line order does not matter, and a later duplicate
					// line overwrites an earlier one.
					String[] contents = strResponseBody.split("\n");

					String deviceIdContent = null, deviceKeyContent = null;
					for (int i = 0; i < contents.length; ++i) {
						String content = contents[i];

						if (content.startsWith("DeviceId=")) {
							deviceIdContent = content.substring("DeviceId=".length());
						} else if (content.startsWith("DeviceKey=")) {
							deviceKeyContent = content.substring("DeviceKey=".length());
						}
					}

					if (deviceIdContent != null && deviceKeyContent != null) {
						// The constructor takes the encrypted key first and the id second, and
						// decrypts the key immediately.
						return new DeviceInfo(deviceKeyContent, deviceIdContent);
					}

				}

			} else {
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			 
			e.printStackTrace();
		} 
		}
		
		 
		return null;
	}

	/**
	 * Returns only the path and query, without HOST, because getXData signs that path alone;
	 * getVideoJson adds HOST when sending.
	 */
	public String getVideoUrl(String videoId) {
		return String.format(QUERY_VIDEO_INFO, videoId);
	}

	/**
	 * May register the device over the network first; returns null for a null path, when no device
	 * can be obtained, or when the HMAC comes back null.
	 */
	public String getXData(String videoUrl) {
		String xdata = null;
		if (videoUrl != null) {

			DeviceInfo deviceInfo = refreshDevice();
			if (deviceInfo != null) {
				String data = Crypto.HMAC(videoUrl, deviceInfo.deviceKey);

				if (data != null) {

					xdata = String.format(X_GDATA_DEVICE_VALUE, mDeviceInfo.deviceId, data);

				}

			}

		}
		return xdata;
	}

	public JSONObject getVideoJson(String xdata, String videoUrl) {
		JSONObject jsonObject = null;
		if (xdata != null && videoUrl != null) {

			try {
				HttpGet get = new HttpGet(HOST + videoUrl);

				get.addHeader(X_GDATA_DEVICE, xdata);

				HttpResponse response = sHttpClient.execute(get);
				int status = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == status) {
					String strJson = EntityUtils.toString(response.getEntity());
					jsonObject = new JSONObject(strJson);
				} else {
					// An unread answer would keep the shared client's only connection.
					EntityUtils.consume(response.getEntity());
					// After a rejected request the device is dropped from memory and preferences,
					// so the next getXData registers again instead of reusing the key.
					clearCachedDeviceInfo();
				}
			} catch (Exception e) {
				 
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	public VideoInfo getVideoInfo(JSONObject json) {
		return json == null ? null : VideoInfo.parseJSON(json.optJSONObject("entry"));
	}

	/**
	 * Runs the whole lookup in one blocking call and returns null if any step fails.
	 */
	public VideoInfo getVideoInfo(String videoId) {
		VideoInfo video = null;
		String path = String.format(QUERY_VIDEO_INFO, videoId);
		DeviceInfo di = refreshDevice();
		JSONObject json = get(path, di);
		if (json != null) {
			video = VideoInfo.parseJSON(json.optJSONObject("entry"));
		}

		return video;
	}

	/**
	 * Signs and sends the same request as getXData plus getVideoJson, but a non-200 status here
	 * keeps the cached device, and nothing is sent when no network is available.
	 */
	private JSONObject get(String path, DeviceInfo deviceInfo) {

		JSONObject json = null;
		if (path != null && deviceInfo != null) {
			String data = Crypto.HMAC(path, deviceInfo.deviceKey);
			
			String xdata = String.format(X_GDATA_DEVICE_VALUE, deviceInfo.deviceId, data);
			 
			NetworkHelper mHelper = new NetworkHelper();
			if(mHelper.isNetworkAvailable(mContext)){
			try {
				HttpGet get = new HttpGet(HOST + path);
				get.addHeader(X_GDATA_DEVICE, xdata);
				HttpResponse response = sHttpClient.execute(get);
				int status = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == status) {
					String strResponseBody = EntityUtils.toString(response.getEntity());
					 
					json = new JSONObject(strResponseBody);
				} else {
					EntityUtils.consume(response.getEntity());
				}
			} catch (Exception e) {
				 
				e.printStackTrace();
			}
			}
		}
		return json;
	}

	/**
	 * Tries the app-scheme form, then the desktop link, then the mobile-web link, using find so
	 * the link may sit inside longer text. Example: vnd.youtube:ab-1 gives ab-1. Empty or
	 * unmatched input gives null.
	 */
	public static String getVideoId(final String videoLink) {

		String videoId = null;

		if (!TextUtils.isEmpty(videoLink)) {
			Matcher matcher = MOBILE_ID_PATTERN.matcher(videoLink);
		
			if (matcher.find()) {
				videoId = matcher.group(1);
			} else {
				matcher = DESKTOP_ID_PATTERN.matcher(videoLink);
				if (matcher.find()) {
					videoId = matcher.group(2);
				} else {
					matcher = DESKTOP_ID_PATTERN_ADD.matcher(videoLink);
					if (matcher.find()) {
						videoId = matcher.group(2);
					} 
				} 
			}
		}

		return videoId;

	}

	/**
	 * Holds the device key in two forms: _deviceKey is the decrypted Base64 text that gets
	 * persisted, and deviceKey is its decoded bytes, which Crypto.HMAC signs with.
	 */
	private static class DeviceInfo {

		public DeviceInfo() {

		}

		public DeviceInfo(String encryptedDeviceKey, String deviceId) {
			this.deviceId = deviceId;
			 
			// Decrypting with the developer secret yields Base64 text, which is then decoded into
			// the raw signing bytes.
			_deviceKey = Crypto.AES_ECB_NOPADDING(encryptedDeviceKey, DEVELOPER_KEY_SECRET);
			 
			deviceKey = Base64.decode(_deviceKey);

		}

		@Override
		public String toString() {

			return String.format("DeviceKey=%s,DeviceId=%s", _deviceKey, deviceId);

		}

		private String _deviceKey = null, deviceId = null;

		private byte[] deviceKey = null;

		/**
		 * Stores the text form of the key, not the bytes, so load can rebuild the bytes by
		 * decoding; returns false for null preferences.
		 */
		public boolean save(SharedPreferences sp) {
			boolean result = false;
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(PREF_DEVICE_KEY, _deviceKey);
				editor.putString(PREF_DEVICE_ID, deviceId);
				result = editor.commit();
			}

			return result;
		}

		public boolean load(SharedPreferences sp) {
			boolean result = false;
			if (sp != null) {
				String strDK = sp.getString(PREF_DEVICE_KEY, null);
				String strId = sp.getString(PREF_DEVICE_ID, null);
				if (strDK != null && strId != null) {
					_deviceKey = strDK;
					deviceId = strId;
					// Decoding here means an exception from a bad stored key makes load report
					// false, and refreshDevice then registers again.
					try {
						deviceKey = Base64.decode(_deviceKey);
						result = true;
					} catch (Exception e) {

					}
				}
			}

			return result;
		}
	}

	public static class VideoInfo {

		public VideoInfo() {

		}

		@Override
		public String toString() {

			return String.format("id=%s\ntitle=%s\nauthor=%s\ndescription=%s\nduration=%d\nthumbnail=%s\nwebUri=%s\nviewCount=%d\nuriMp4=%s\nuri3gp=%s", id, title, author, description, duration, thumbnail, webUri,
					viewCount, uriMp4, uri3gp);
		}

		public String title, id;

		public String uriMp4;

		public String uri3gp;

		public String uri;

		public String type;

		public String thumbnail;

		public String description;

		public String author;

		public String webUri;

		public long viewCount = 0;

		public int duration;

		public String vidKey;

		public int isInFavorite = 0;

		public static final String TYPE_MP4 = "video/mp4", TYPE_3GP = "video/3gpp";

		/**
		 * The fields are filled in order and the exception is caught after the object exists. So a
		 * non-null result may be only partly filled, with the fields after the first missing key
		 * left null or zero.
		 */
		public static VideoInfo parseJSON(JSONObject jsonObject) {
			VideoInfo video = null;

			if (jsonObject != null) {
				try {
					video = new VideoInfo();

					JSONObject media$group = jsonObject.getJSONObject("media$group");

					JSONArray mediaContentJSON = media$group.getJSONArray("media$content");
					int count = mediaContentJSON.length();
					// Keeps the first URL of each type and leaves the loop once both types are
					// found.
					for (int i = 0; i < count; ++i) {
						JSONObject videoJSON = mediaContentJSON.getJSONObject(i);
						if (video.uriMp4 == null && TYPE_MP4.equals(videoJSON.optString("type"))) {
							video.uriMp4 = videoJSON.optString("url");
						}

						if (video.uri3gp == null && TYPE_3GP.equals(videoJSON.optString("type"))) {
							video.uri3gp = videoJSON.optString("url");
						}

						if (video.uriMp4 != null && video.uri3gp != null) {
							break;
						}
					}

					// MP4 is chosen when present; otherwise 3GP is chosen even if its URL is null,
					// so a group listing neither type gives TYPE_3GP with a null uri.
					if (!TextUtils.isEmpty(video.uriMp4)) {
						video.uri = video.uriMp4;
						video.type = VideoInfo.TYPE_MP4;
					} else {
						video.uri = video.uri3gp;
						video.type = VideoInfo.TYPE_3GP;
					}

					video.author = media$group.getJSONArray("media$credit").getJSONObject(0).optString("$t");
					video.description = media$group.getJSONObject("media$description").optString("$t");
					video.duration = Integer.parseInt(media$group.getJSONObject("yt$duration").getString("seconds"));
					video.id = media$group.getJSONObject("yt$videoid").optString("$t");
					video.title = media$group.getJSONObject("media$title").optString("$t");

					video.thumbnail = media$group.getJSONArray("media$thumbnail").getJSONObject(0).optString("url");

					video.webUri = media$group.getJSONObject("media$player").optString("url");

					// viewCount sits beside media$group, not inside it; when it is missing,
					// optString gives an empty string, Long.parseLong throws, and viewCount stays
					// 0 while every other field is already set.
					video.viewCount = Long.parseLong(jsonObject.getJSONObject("yt$statistics").optString("viewCount"));

				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}

			return video;
		}

	}

}
