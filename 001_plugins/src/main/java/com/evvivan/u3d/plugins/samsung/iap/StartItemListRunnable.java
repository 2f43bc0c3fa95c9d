/*
 * Restarts the item-list load: an unfinished InitTask is cancelled with interruption, then a new
 * one is stored on the helper and executed. If starting fails, loading is cleared so isLoading
 * stops reporting a load in progress.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class StartItemListRunnable implements Runnable {
	final SamsungIapHelper manager;

	StartItemListRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			if (manager.itemListTask != null) {
				if (manager.itemListTask.getStatus() != AsyncTask.Status.FINISHED) {
					manager.itemListTask.cancel(true);
				}
			}
			manager.itemListTask = new InitTask(manager);
			manager.itemListTask.execute();
		} catch (Exception ex) {
			manager.loading = false;
			ex.printStackTrace();
		}
	}
}
