/*
 * Builds a fresh InterstitialAd with the agent's interstitial unit id and the same request builder
 * the banner uses, and serves as that ad's listener. Each callback is forwarded to the agent. When
 * loadOnly is false, a successful load also shows the ad right away through showInterstitialNow.
 * run must execute on the UI thread.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Runs on the UI thread: requests an interstitial, and listens to it. Once loaded it is shown at
 * once, unless the load was only to wait for showPendingInterstitial.
 */
class InterstitialLoader extends AdListener implements Runnable {
	final AdMobAgent owner;
	/**
	 * True when the ad should wait for showPendingInterstitial instead of showing on load.
	 */
	private final boolean loadOnly;
	private final AdMobExtras extras;
	private final int childDirectedMode;

	InterstitialLoader(AdMobAgent owner, boolean loadOnly, AdMobExtras extras, int childDirectedMode) {
		this.owner = owner;
		this.loadOnly = loadOnly;
		this.extras = extras;
		this.childDirectedMode = childDirectedMode;
	}

	public void run() {
		// Records whether this load is load-only before the request starts, overwriting the value
		// left by any earlier request.
		owner.interstitialRequested = loadOnly;
		// Each run creates a new ad object and replaces the one the agent held.
		owner.interstitialAd = new InterstitialAd(owner.activity);
		owner.interstitialAd.setAdUnitId(owner.interstitialAdUnitId);
		owner.interstitialAd.setAdListener(this);
		owner.interstitialAd.loadAd(BannerLoadTask.buildRequest(owner, extras, childDirectedMode));
	}

	@Override
	public void onAdLoaded() {
		owner.notifyInterstitialLoaded();
		// The loaded report comes before the show. The tests see "i" then "f" for a showing load,
		// and only "i" for a load-only one.
		if (!loadOnly) owner.showInterstitialNow();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The numeric error code is sent as text, so code 2 arrives as "2".
		owner.notifyInterstitialFailed(String.valueOf(errorCode));
	}

	@Override
	public void onAdClosed() {
		owner.notifyInterstitialClosed();
	}

	@Override
	public void onAdClicked() {
		owner.notifyInterstitialClicked();
	}

	@Override
	public void onAdLeftApplication() {
		owner.notifyLeftApplication();
	}
}
