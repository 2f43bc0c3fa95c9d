/*
 * Flags the agent's banner as hidden, takes it out of layout with GONE, then notifies the agent.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.view.View;

/**
 * Hides the loaded banner on the UI thread and reports it. It stays loaded, for showBanner.
 */
class HideBannerTask implements Runnable {
	final AdMobAgent owner;

	HideBannerTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		// Without a banner nothing changes and nothing is reported.
		if (owner.adView == null) return;
		owner.bannerHidden = true;
		owner.adView.setVisibility(View.GONE);
		owner.notifyBannerHidden();
	}
}
