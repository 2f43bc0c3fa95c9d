/*
 * Restarts the owned-items load: an unfinished OwnedItemsLoader is cancelled with interruption,
 * then a new one is stored in ownedItemsTask and executed. Failures are only logged.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class StartOwnedItemsRunnable implements Runnable {
	final SamsungIapHelper manager;

	StartOwnedItemsRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			if (manager.ownedItemsTask != null) {
				if (manager.ownedItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
					manager.ownedItemsTask.cancel(true);
				}
			}
			manager.ownedItemsTask = new OwnedItemsLoader(manager);
			manager.ownedItemsTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
