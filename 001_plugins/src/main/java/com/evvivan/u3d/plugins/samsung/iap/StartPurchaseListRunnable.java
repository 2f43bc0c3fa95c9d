/*
 * Restarts the purchase-list load: an unfinished OwnedItemsTask is cancelled with interruption,
 * then a new one is stored in purchaseListTask and executed. Failures are only logged.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class StartPurchaseListRunnable implements Runnable {
	final SamsungIapHelper manager;

	StartPurchaseListRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			if (manager.purchaseListTask != null) {
				if (manager.purchaseListTask.getStatus() != AsyncTask.Status.FINISHED) {
					manager.purchaseListTask.cancel(true);
				}
			}
			manager.purchaseListTask = new OwnedItemsTask(manager);
			manager.purchaseListTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
