// Stand-in for the Vungle publisher SDK: never has a cached ad; playAd() only reports that no ad is
// available, so whatever waited on the ad goes on.
package com.vungle.publisher;

public class VunglePub {
	private static final VunglePub sInstance = new VunglePub();

	private EventListener mListener;

	public static VunglePub getInstance() {
		return sInstance;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	public boolean isCachedAdAvailable() {
		return false;
	}

	public void playAd() {
		if (mListener != null) {
			mListener.onAdUnavailable("No ad available");
		}
	}
}
