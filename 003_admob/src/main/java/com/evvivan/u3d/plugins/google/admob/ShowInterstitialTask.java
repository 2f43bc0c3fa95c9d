/*
 * Checks the interstitial unit id, then runs an InterstitialLoader inline in show mode.
 */
package com.evvivan.u3d.plugins.google.admob;

/**
 * Requests an interstitial with the extras and child-directed mode of the loaded banner, and
 * shows it once loaded.
 */
class ShowInterstitialTask implements Runnable {
	final AdMobAgent owner;

	ShowInterstitialTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		// A blank or null id stops here with a toast and no request.
		if (AdUtils.isBlank(owner.interstitialAdUnitId)) {
			ManifestChecker.logAndToast("Error: Invalid Interstitial Ad Unit ID.");
			return;
		}
		// Called with run() directly, not posted, so the load starts on this task's thread. It
		// reads bannerState, which the tests fill by loading a banner first.
		new InterstitialLoader(owner, false, owner.bannerState.extras, owner.bannerState.childDirectedMode).run();
	}
}
