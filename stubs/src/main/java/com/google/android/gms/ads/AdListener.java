/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): the ad events,
 * all empty until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdClicked() {
	}

	public void onAdLeftApplication() {
	}
}
