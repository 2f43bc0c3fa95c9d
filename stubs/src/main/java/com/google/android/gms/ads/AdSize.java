/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): the banner sizes in
 * dp and their size in pixels on a device. SMART_BANNER is the screen's width and, by the
 * screen's height in dp, 32 (up to 400), 50 (up to 720) or 90 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

	private final int width;
	private final int height;

	/**
	 * Sizes go unchecked here, whereas the library's constructor rejects a negative width or
	 * height other than FULL_WIDTH and AUTO_HEIGHT.
	 */
	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int dp = height;
		if (height == AUTO_HEIGHT) {
			float screenDp = metrics.heightPixels / metrics.density;
			dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		}
		return Math.round(dp * metrics.density);
	}
}
