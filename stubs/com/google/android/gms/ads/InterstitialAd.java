package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (see MobileAds): show() opens it and closes it at
 * once, which uses it up.
 */
public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = false;
		MobileAds.answerLoad(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				adListener.onAdLoaded();
			}
		}, new MobileAds.FailedListener() {
			@Override
			public void onFailed(int errorCode) {
				adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			adListener.onAdOpened();
			adListener.onAdClosed();
		}
	}
}
