/*
 * Abstract base with empty interstitial ad load callbacks; subclasses override whichever they
 * need.
 */
package com.evdaria.chromecastapps;

public abstract class interstitialSimpleListener {

	public void onAdFailedToLoad() {}
	public void onAdLoaded() {}

}
