/*
 * The guard keeps a single dialog, since a second call while one is visible returns early. The
 * dialog is indeterminate and cannot be cancelled by the player.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.ProgressDialog;

/**
 * Shows the loading indicator, unless one is already showing.
 */
class ShowProgressRunnable implements Runnable {
	final SamsungIapHelper manager;

	ShowProgressRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.progressDialog != null && manager.progressDialog.isShowing())
			return;
		manager.progressDialog = ProgressDialog.show(manager.activity, null, "Loading...", true, false);
	}
}
