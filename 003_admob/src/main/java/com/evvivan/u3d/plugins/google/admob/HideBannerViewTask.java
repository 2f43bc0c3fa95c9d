/*
 * Removes and destroys only the AdView, keeping adContainer attached for the next load.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hides the banner view, takes it out of its container and drops it, so a new load starts
 * afresh. The container stays.
 */
class HideBannerViewTask implements Runnable {
	final AdMobAgent owner;

	HideBannerViewTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		// Returns at once when no banner exists, so a second call does nothing.
		if (owner.adView == null) return;
		owner.adView.setVisibility(View.GONE);
		// Detached before destroy, so the container no longer holds a destroyed view.
		if (owner.adView.getParent() != null)
			((ViewGroup) owner.adView.getParent()).removeView(owner.adView);
		owner.adView.destroy();
		// With adView null, ShowBannerTask and HideBannerTask do nothing until a new load.
		owner.adView = null;
	}
}
