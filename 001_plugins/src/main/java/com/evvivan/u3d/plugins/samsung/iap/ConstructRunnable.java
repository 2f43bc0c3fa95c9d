/*
 * The Handler is created inside run, so it binds to the Looper of whichever thread runs this. That
 * is why it must be posted to that thread.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Handler;

/**
 * Finishes a new helper on the UI thread: its handler belongs to that thread.
 */
class ConstructRunnable implements Runnable {
	final SamsungIapHelper manager;

	ConstructRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.handler = new Handler();
	}
}
