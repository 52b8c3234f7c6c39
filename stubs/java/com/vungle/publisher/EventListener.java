// Stand-in for the Vungle publisher SDK's ad event listener (no ads are ever played here).
package com.vungle.publisher;

public interface EventListener {
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onCachedAdAvailable();

	void onAdUnavailable(String reason);

	void onAdStart();

	void onAdEnd(boolean wasCallToActionClicked);
}
