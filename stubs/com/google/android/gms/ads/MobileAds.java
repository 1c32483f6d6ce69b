package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads (not served by any registry here): no network and no ad content.
 * Every load answers on the main thread, as the real SDK does; a load fails while failingLoads is
 * above 0 (each failure counts it down), so a caller can see how failures are handled.
 */
public class MobileAds {
	public static int failingLoads = 0;

	public static void initialize(Context context, String appId) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}

	/**
	 * Answers a load on the main thread: loaded, or failed with error code 3 (no fill).
	 */
	public static void answerLoad(final Runnable loaded, final FailedListener failed) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failingLoads > 0) {
					failingLoads--;
					failed.onFailed(3);
				} else
					loaded.run();
			}
		});
	}

	public interface FailedListener {
		void onFailed(int errorCode);
	}
}
