/*
 * Loads a banner like BannerLoadTask, but overrides its size hook so the width comes from the size
 * code and the height from customAdSizeHeightDp.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * A BannerLoadTask whose ad keeps the width of its size code and takes a custom height in dp.
 */
class BannerLoadCustomTask extends BannerLoadTask {
	private final int customAdSizeHeightDp;

	BannerLoadCustomTask(AdMobAgent owner, boolean hidden, int adSize, int position, int marginX, int marginY,
			int customAdSizeHeightDp, AdMobExtras extras, int childDirectedMode) {
		super(owner, hidden, adSize, position, marginX, marginY, extras, childDirectedMode);
		this.customAdSizeHeightDp = customAdSizeHeightDp;
	}

	@Override
	AdSize adSize(AdSize size) {
		// Size code 1 with a height of 80 gives a 320 by 80 ad, as the tests expect.
		return new AdSize(size.getWidth(), customAdSizeHeightDp);
	}
}
