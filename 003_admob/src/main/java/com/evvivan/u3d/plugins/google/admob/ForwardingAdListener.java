/*
 * Relays the banner AdView's load, failure, click and leave-application events to the AdMob agent
 * singleton.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards the banner AdView's events to the agent.
 */
class ForwardingAdListener extends AdListener {

	@Override
	public void onAdLoaded() {
		// Looks up the agent on each event instead of holding one, so it reaches whatever instance
		// getInstance returns at that moment.
		AdMobAgent.getInstance().onBannerLoaded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The numeric error code is sent as text, so code 3 becomes "3".
		AdMobAgent.getInstance().notifyBannerFailed(String.valueOf(errorCode));
	}

	@Override
	public void onAdClicked() {
		AdMobAgent.getInstance().notifyBannerClicked();
	}

	@Override
	public void onAdLeftApplication() {
		AdMobAgent.getInstance().notifyLeftApplication();
	}
}
