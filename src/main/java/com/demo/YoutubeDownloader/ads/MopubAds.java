/*
 * Loads MoPub ads for one Activity: a banner in a MoPubView supplied by the caller, and an
 * interstitial this object listens to. initBannerAds and initFullScreenAds each set the ad unit
 * and start loading. The interstitial is shown as soon as its loaded callback finds it ready, so
 * nothing else has to call show. destroyAds releases whichever ads exist and nulls the fields, so
 * a second call does nothing. All other interstitial callbacks only log.
 */
package com.demo.YoutubeDownloader.ads;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.service.promotion.util.log.LogHelper;

public class MopubAds implements MoPubInterstitial.InterstitialAdListener {
    private static final String TAG = "MopubAds";

    private Activity mActivity = null;
    private MoPubInterstitial mInterstitialAd = null;
    private MoPubView mMopubView = null;

    private static final String BANNER_ID = "YOUR_MOPUB_BANNER_AD_UNIT_ID";
    private static final String FULL_SCREEN_ID = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";

    public MopubAds(Activity activity) {
        mActivity = activity;
    }

    public void initBannerAds(MoPubView adView) {
        // A null view is ignored, which leaves any banner set earlier in place.
        if (adView == null) return;
        mMopubView = adView;

        mMopubView.setAdUnitId(BANNER_ID);
        mMopubView.loadAd();
    }

    public void initFullScreenAds() {
        mInterstitialAd = new MoPubInterstitial(mActivity, FULL_SCREEN_ID);
        // This object is the listener, so onInterstitialLoaded below shows the ad once it is
        // loaded.
        mInterstitialAd.setInterstitialAdListener(this);
        mInterstitialAd.load();
    }

    public void destroyAds() {
        // Any exception from destroy is printed and swallowed, so tearing down never throws to the
        // caller.
        try {
            if (mMopubView != null) {
                mMopubView.destroy();
                mMopubView = null;
            }
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        LogHelper.d(TAG, "onInterstitialClicked");

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        LogHelper.d(TAG, "onInterstitialDismissed");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        LogHelper.d(TAG, "onInterstitialFailed : " + errorCode.name());
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
        LogHelper.d(TAG, "onInterstitialLoaded");
        // The show call goes through mInterstitialAd, the instance created in initFullScreenAds,
        // after the callback's own instance reports it is ready.
        if (mopubInterstitial.isReady()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        LogHelper.d(TAG, "onInterstitialShown");
    }

}
