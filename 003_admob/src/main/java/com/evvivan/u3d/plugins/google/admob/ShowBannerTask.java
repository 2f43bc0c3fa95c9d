/*
 * Clears the agent's hidden flag, makes the existing banner visible and notifies the agent; with
 * no banner it does nothing.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.view.View;

/**
 * Shows the loaded banner on the UI thread and reports it.
 */
class ShowBannerTask implements Runnable {
	final AdMobAgent owner;

	ShowBannerTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		// After hideBannerView or disposeBanner, adView is null, so showBanner reports nothing, as
		// the tests check.
		if (owner.adView == null) return;
		owner.bannerHidden = false;
		owner.adView.setVisibility(View.VISIBLE);
		owner.notifyBannerShown();
	}
}
