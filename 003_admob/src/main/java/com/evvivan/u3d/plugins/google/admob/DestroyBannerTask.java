/*
 * Tears down the banner on the UI thread, first the AdView and then its container. It clears both
 * agent fields so a later load builds them afresh.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.view.ViewGroup;

/**
 * Destroys the banner and takes its container off the screen.
 */
class DestroyBannerTask implements Runnable {
	final AdMobAgent owner;

	DestroyBannerTask(AdMobAgent owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.adView != null) {
			// Destroyed before the field is cleared, so the view is released while still
			// reachable.
			owner.adView.destroy();
			owner.adView = null;
		}
		if (owner.adContainer != null) {
			owner.adContainer.removeAllViews();
			// The container is detached from whichever parent holds it; in the tests that is the
			// activity's content view.
			if (owner.adContainer.getParent() != null)
				((ViewGroup) owner.adContainer.getParent()).removeView(owner.adContainer);
			owner.adContainer = null;
		}
	}
}
