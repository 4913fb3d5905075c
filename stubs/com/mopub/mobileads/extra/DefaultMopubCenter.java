package com.mopub.mobileads.extra;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad network's banner and interstitial helper, which is not rebuilt here: it
 * loads and shows no ads.
 */
public class DefaultMopubCenter {

	public DefaultMopubCenter(Activity activity, int bannerRefresh, int interstitialFrequency) {
	}

	public void initBannerAds(View adView, String adUnitId) {
	}

	public DefaultMopubCenter initInterstitial(String adUnitId, boolean autoShow) {
		return this;
	}

	public void loadInterstitial() {
	}

	public void destory() {
	}
}
