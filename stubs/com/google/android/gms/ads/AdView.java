package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view (see MobileAds): an empty view that reports its
 * loads to its listener.
 */
public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.answerLoad(new Runnable() {
			@Override
			public void run() {
				adListener.onAdLoaded();
			}
		}, new MobileAds.FailedListener() {
			@Override
			public void onFailed(int errorCode) {
				adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
