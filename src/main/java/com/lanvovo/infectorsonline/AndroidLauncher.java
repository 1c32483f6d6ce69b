/*
 * Bridges the Android activity and the game: onCreate builds the game fragment, hands it this
 * activity as the AdService plus a platform handler and a Google billing manager, then starts
 * AdMob and begins loading a banner, an interstitial and a rewarded video. Each ad type keeps
 * loaded flags that its SDK listener updates, retries a failed load once, and reloads after it is
 * shown. The game calls the AdService methods from its own thread, so every view or SDK call is
 * posted with runOnUiThread while flags are read directly. Lifecycle callbacks pause, resume and
 * destroy the banner and the rewarded ad.
 */
package com.lanvovo.infectorsonline;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AndroidLauncher extends FragmentActivity implements AndroidFragmentApplication.Callbacks, com.lanvovo.infectorsonline.ads.AdService {
	private static final String TAG = "AndroidLauncher";

	private GameFragment gameFragment;

	// AdView
	private AdView adView;
	/**
	 * Tracks what the game asked for and is set on the caller's thread before the posted view
	 * change runs, so repeated show or hide calls do nothing.
	 */
	private boolean isShowingBanner = false;
	private boolean adBannerLoaded = false;
	private boolean adBannerTryAgain = true;

	// Interstitial
	private InterstitialAd interstitialAd;
	private boolean adInterstitialLoaded = false;
	/**
	 * adInterstitialLoaded comes from the listener, while this one caches a UI-thread check of
	 * interstitialAd.isLoaded(); isInterstitialLoaded reports true only when both are set, and
	 * adInterstitialCheckPending stops a second check from being queued while one is waiting.
	 */
	private boolean adInterstitialLoadedForReal = false;
	private boolean adInterstitialCheckPending = false;
	/**
	 * Each retry flag is set to false on the first failure and never set back, so each ad type
	 * retries a failed load only once while the activity lives.
	 */
	private boolean adInterstitialTryAgain = true;

	// Ad Rewarded
	private RewardedVideoAd rewardedVideoAd;
	private boolean adRewardedLoaded = false;
	private boolean adRewardedTryAgain = true;
	/**
	 * Receives reward and close events from the rewarded video; it stays null until the game sets
	 * one, and each callback checks for that.
	 */
	private com.lanvovo.infectorsonline.ads.AdService.AdRewardedListener adRewardedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		gameFragment = new GameFragment();
		// The setters run before the transaction is committed because GameFragment reads these
		// services when it creates its view and builds the game.
		gameFragment.setAdService(this);
		gameFragment.setSpecificHandler(new SpecificAdapter(this));
		gameFragment.setPurchaseManager(new PurchaseManagerGoogleBilling(this));

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.gameView, gameFragment);
		transaction.commit();

		// Inicializa o app
		MobileAds.initialize(this, getString(R.string.MY_AD_APP));

		// Each setup starts an ad request, so they follow the AdMob initialization; setAdMobBanner
		// also needs setContentView to have inflated R.id.adView.
		setAdMobBanner();
		setAdMobInterstitial();
		setAdRewarded();
	}

	public void setAdMobBanner () {
		adView = findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adBannerLoaded = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (adBannerTryAgain) {
					adBannerTryAgain = false;
					loadBannerAd();
				}
			}
		});
		loadBannerAd();
	}

	private void loadBannerAd() {
		// Cleared before each request so isBannerLoaded reports false until onAdLoaded fires for
		// the new ad.
		adBannerLoaded = false;
		adView.loadAd(getAdRequest());
	}

	public void setAdMobInterstitial () {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.MY_AD_INTERSTITIAL));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adInterstitialLoaded = true;
				// A fresh load invalidates any earlier cached check, so the next
				// isInterstitialLoaded call queues a new one.
				adInterstitialLoadedForReal = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (adInterstitialTryAgain) {
					adInterstitialTryAgain = false;
					loadInterstitialAd();
				}
			}

			@Override
			public void onAdClosed() {
				// An interstitial is used up once shown, so closing it starts the next request.
				loadInterstitialAd();
			}
		});
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		adInterstitialLoaded = false;
		adInterstitialLoadedForReal = false;
		interstitialAd.loadAd(getAdRequest());
	}

	public void setAdRewarded () {
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				adRewardedLoaded = true;
			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				if (adRewardedListener != null)
					adRewardedListener.onClosed();
				// Showing uses up the loaded ad, so the next one is requested as it closes.
				loadRewardedAd();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				if (adRewardedTryAgain) {
					adRewardedTryAgain= false;
					loadRewardedAd();
				}
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				if (adRewardedListener != null)
					adRewardedListener.onReward(rewardItem.getAmount(), rewardItem.getType());
			}
		});
		loadRewardedAd();
	}

	private void loadRewardedAd () {
		adRewardedLoaded = false;
		String unit = getString(R.string.MY_AD_REWARDED);
		rewardedVideoAd.loadAd(unit, getAdRequest());
	}

	/**
	 * Every request is built the same way: the emulator and one listed device receive test ads,
	 * and setIsDesignedForFamilies marks the request as aimed at families.
	 */
	private AdRequest getAdRequest () {
		return new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("DC9D6A749ED195F66591F7215DFC8D1A")
				.setIsDesignedForFamilies(true)
				.build();
	}

	@Override
	public boolean isBannerLoaded() {
		return adBannerLoaded;
	}

	@Override
	public boolean isBannerVisible() {
		return isShowingBanner;
	}

	@Override
	public void showBanner() {
		if (!isShowingBanner) {
			isShowingBanner = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Animation slideUpAnimation = AnimationUtils.loadAnimation(AndroidLauncher.this, R.anim.slide_in_up);
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
						adView.startAnimation(slideUpAnimation);
						adView.refreshDrawableState();
					}
				}
			});
		}
	}

	@Override
	public void hideBanner() {
		if (isShowingBanner) {
			isShowingBanner = false;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Animation slideDownAnimation = AnimationUtils.loadAnimation(AndroidLauncher.this, R.anim.slide_out_down);
					adView.startAnimation(slideDownAnimation);
					adView.setVisibility(View.GONE);
					adView.refreshDrawableState();
				}
			});
		}
	}

	@Override
	public boolean isInterstitialLoaded() {
		// Runs off the UI thread, so the first call after a load returns false and only queues the
		// check. For example, after onAdLoaded the first call returns false, the runnable stores
		// true, and the second call returns true without posting again.
		if (!adInterstitialLoadedForReal && !adInterstitialCheckPending) {
			adInterstitialCheckPending = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adInterstitialLoadedForReal = interstitialAd.isLoaded();
					adInterstitialCheckPending = false;
				}
			});
		}
		return adInterstitialLoaded && adInterstitialLoadedForReal;
	}

	@Override
	public void showInterstitial() {
		// Show the ad.
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				// When nothing is loaded the call shows no ad and only requests a new
				// interstitial.
				if (interstitialAd.isLoaded()) {
					// Show the interstitialAd.
					interstitialAd.show();
				} else {
					// Unit is not loaded, load it again
					loadInterstitialAd();
				}
			}
		});
	}

	@Override
	public boolean isRewardedLoaded() {
		// Only the listener flag is consulted here, unlike the interstitial, which also asks the
		// SDK.
		return adRewardedLoaded;
	}

	@Override
	public void showRewarded() {
		// Show the ad.
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				if (rewardedVideoAd.isLoaded()) {
					// Show the Rewarded.
					rewardedVideoAd.show();
				} else {
					// Unit is not loaded, load it again
					loadRewardedAd();
				}
			}
		});
	}

	@Override
	public void setAdRewardedListener(AdRewardedListener adRewardedListener) {
		this.adRewardedListener = adRewardedListener;
	}

	@Override
	public void onPause() {
		// Ads are paused before super.onPause, resumed after super.onResume and destroyed before
		// super.onDestroy.
		if (rewardedVideoAd != null)
			rewardedVideoAd.pause();
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (rewardedVideoAd != null)
			rewardedVideoAd.resume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onDestroy() {
		if (rewardedVideoAd != null)
			rewardedVideoAd.destroy();
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from this activity reach the game fragment only through
		// this forwarding.
		gameFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void exit() {

	}
}
