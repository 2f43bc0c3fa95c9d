/*
 * Dismisses the helper's progress dialog and clears the field, so ShowProgressRunnable creates a
 * new dialog next time.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Dismisses the loading indicator.
 */
class HideProgressRunnable implements Runnable {
	final SamsungIapHelper manager;

	HideProgressRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.dismissDialog(manager.progressDialog);
		manager.progressDialog = null;
	}
}
