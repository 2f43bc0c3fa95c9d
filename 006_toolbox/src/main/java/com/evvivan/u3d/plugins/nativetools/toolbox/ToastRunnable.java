/*
 * Captures the toast settings; run builds the toast from UnityPlayer.currentActivity rather than a
 * stored activity. The short constructor passes gravity -1, which the bounds check treats as no
 * gravity.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows a toast; it must run on the UI thread. duration 1 (Toast.LENGTH_LONG) is long, any other
 * value short. gravity 0-8 picks from a 3x3 grid row by row, 0 top-left, 4 center, 8
 * bottom-right; without one the toast keeps the platform's place.
 */
class ToastRunnable implements Runnable {

	/**
	 * The index is row * 3 + column; for example, 5 is row 1, column 2, which gives CENTER |
	 * RIGHT.
	 */
	private static final int[] GRAVITIES = {
			Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER, Gravity.TOP | Gravity.RIGHT,
			Gravity.CENTER | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER, Gravity.BOTTOM | Gravity.RIGHT };

	private final String text;
	private final int duration;
	private final int gravity;
	private final int xOffset;
	private final int yOffset;

	ToastRunnable(String text, int duration) {
		this(text, duration, -1, 0, 0);
	}

	ToastRunnable(String text, int duration, int gravity, int xOffset, int yOffset) {
		this.text = text;
		this.duration = duration;
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(UnityPlayer.currentActivity, text,
				duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Offsets are applied only together with a valid gravity, so gravity -1 or 9 also ignores
		// xOffset and yOffset.
		if (gravity >= 0 && gravity < GRAVITIES.length) {
			toast.setGravity(GRAVITIES[gravity], xOffset, yOffset);
		}
		toast.show();
	}
}
