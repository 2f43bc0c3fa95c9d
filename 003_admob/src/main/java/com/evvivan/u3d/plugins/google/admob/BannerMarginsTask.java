/*
 * Re-applies margins to the existing banner's layout parameters without changing its alignment
 * rules.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.widget.RelativeLayout;

/**
 * Gives the banner new margins on the edges its position anchors it to, as BannerLoadTask does:
 * marginX on the right when it is aligned right, else on the left; marginY at the bottom when it
 * is aligned to the bottom, else at the top.
 */
class BannerMarginsTask implements Runnable {
	final AdMobAgent owner;
	private final int marginX;
	private final int marginY;

	BannerMarginsTask(AdMobAgent owner, int marginX, int marginY) {
		this.owner = owner;
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public void run() {
		// Does nothing before a banner is loaded or after it is dropped.
		if (owner.adView == null) return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.adView.getLayoutParams();
		int[] rules = lp.getRules();
		boolean right = rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0;
		boolean bottom = rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0;
		// Margins go in left, top, right, bottom order. A bottom-right banner with 8 and 9 gets 0,
		// 0, 8, 9. A centered one has neither rule and gets 8, 9, 0, 0.
		lp.setMargins(right ? 0 : marginX, bottom ? 0 : marginY, right ? marginX : 0, bottom ? marginY : 0);
		// Setting the params again makes the view lay out with the new margins.
		owner.adView.setLayoutParams(lp);
	}
}
