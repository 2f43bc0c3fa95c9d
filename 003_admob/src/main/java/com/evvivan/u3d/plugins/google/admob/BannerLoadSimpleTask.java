/*
 * Loads a banner through BannerLoadTask, passing one margin as both marginX and marginY.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * A BannerLoadTask with one margin for both directions.
 */
class BannerLoadSimpleTask extends BannerLoadTask {

	BannerLoadSimpleTask(AdMobAgent owner, boolean hidden, int adSize, int margin, int position, AdMobExtras extras, int childDirectedMode) {
		// Takes margin before position, but hands them on in the superclass's
		// position-then-margins order.
		super(owner, hidden, adSize, position, margin, margin, extras, childDirectedMode);
	}
}
