/*
 * No-op callbacks for the ad-blocker check result; subclasses override either one.
 */
package com.evdaria.chromecastapps;

public class checkAdsBlockerListener
{
	public void onAdBlockerFound() {}
	public void onAdBlockerNotFound() {}
}
