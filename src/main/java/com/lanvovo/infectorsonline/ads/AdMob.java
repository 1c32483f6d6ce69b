/*
 * Holds two parallel sets of private string constants, each an app id plus three ad unit ids, with
 * the second set's names ending in an underscore.
 */
package com.lanvovo.infectorsonline.ads;

public class AdMob {
	private static final String APP_ID = "YOUR_ADMOB_APP_ID";
	
	private static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
	private static final String INTERSTICIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String PREMIADO = "YOUR_REWARDED_AD_UNIT_ID";





	private static final String APP_ID_ = "YOUR_ADMOB_APP_ID_2";

	private static final String BANNER_ = "YOUR_BANNER_AD_UNIT_ID_2";
	private static final String INTERSTICIAL_ = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
	private static final String PREMIADO_ = "YOUR_REWARDED_AD_UNIT_ID_2";

}
