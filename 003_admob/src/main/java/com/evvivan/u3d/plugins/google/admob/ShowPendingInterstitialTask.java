/*
 * Runnable wrapper that calls the agent's showInterstitialNow; in the tests, a second call after
 * one show reports nothing more.
 */
package com.evvivan.u3d.plugins.google.admob;

/**
 * Shows the interstitial that a load-only request got ready.
 */
class ShowPendingInterstitialTask implements Runnable {
	final AdMobAgent owner;

	ShowPendingInterstitialTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		owner.showInterstitialNow();
	}
}
