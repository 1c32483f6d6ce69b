/*
 * Contract for banner, interstitial and rewarded ads: show calls, visibility and load checks, and
 * a listener told of each reward, with amount and type, and of closing.
 */
package com.lanvovo.infectorsonline.ads;

public interface AdService {
	void showBanner();
	void hideBanner();
	void showInterstitial();
	void showRewarded();
	
	boolean isBannerVisible();
	
	boolean isBannerLoaded();
	boolean isInterstitialLoaded();
	boolean isRewardedLoaded();
	
	void setAdRewardedListener(AdRewardedListener listener);
	
	interface AdRewardedListener {
		void onReward(int amount, String type);
		void onClosed();
	}
}
