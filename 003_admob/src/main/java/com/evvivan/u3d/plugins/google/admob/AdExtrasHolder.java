/*
 * A plain mutable holder tied to one AdMobAgent.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * What the last banner was requested with, for showInterstitial to request alike.
 */
class AdExtrasHolder {
	final AdMobAgent owner;
	AdMobExtras extras;
	/**
	 * Starts at 0, and extras starts at null, until something assigns them.
	 */
	int childDirectedMode;

	AdExtrasHolder(AdMobAgent owner) {
		this.owner = owner;
	}
}
