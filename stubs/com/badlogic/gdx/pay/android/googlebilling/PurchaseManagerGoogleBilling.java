package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

/**
 * Stand-in for gdx-pay's Google Play billing manager (not served by any registry here). It
 * installs and reports the offers it was configured with, and answers every purchase and restore
 * as unpaid: an error to the observer, never a transaction.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {
	protected PurchaseObserver observer;
	protected PurchaseManagerConfig config;

	public PurchaseManagerGoogleBilling(Activity activity) {
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
	}

	@Override
	public void purchase(String identifier) {
		observer.handlePurchaseError(new GdxPayException("Not paid: " + identifier));
	}

	@Override
	public void purchaseRestore() {
		observer.handleRestoreError(new GdxPayException("Nothing paid to restore"));
	}

	@Override
	public Information getInformation(String identifier) {
		if (config == null || config.getOffer(identifier) == null)
			return Information.UNAVAILABLE;
		return Information.newBuilder().localName(identifier).build();
	}
}
