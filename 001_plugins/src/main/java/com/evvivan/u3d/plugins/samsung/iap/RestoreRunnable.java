/*
 * Only calls the helper's startPurchaseListTask; the thread that runs this decides where that task
 * starts.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Refreshes the owned items.
 */
class RestoreRunnable implements Runnable {
	final SamsungIapHelper manager;

	RestoreRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.startPurchaseListTask();
	}
}
