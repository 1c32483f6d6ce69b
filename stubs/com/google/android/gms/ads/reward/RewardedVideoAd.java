package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for Google Mobile Ads' rewarded video (see com.google.android.gms.ads.MobileAds):
 * show() plays nothing, grants one reward of 1 "life" and closes, which uses it up.
 */
public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		loaded = false;
		MobileAds.answerLoad(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				listener.onRewardedVideoAdLoaded();
			}
		}, new MobileAds.FailedListener() {
			@Override
			public void onFailed(int errorCode) {
				listener.onRewardedVideoAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Every listener call runs inside show() itself, unlike the real SDK, which reports these
	 * events later on the main thread.
	 */
	public void show() {
		if (loaded) {
			loaded = false;
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewarded(new RewardItem() {
				@Override
				public int getAmount() {
					return 1;
				}

				@Override
				public String getType() {
					return "life";
				}
			});
			listener.onRewardedVideoAdClosed();
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
