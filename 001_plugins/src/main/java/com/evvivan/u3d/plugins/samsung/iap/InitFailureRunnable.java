/*
 * Shows a fixed text through the showMessage method of the InitTask's owner; the task supplies
 * nothing else.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Tells the player that IAP could not start.
 */
class InitFailureRunnable implements Runnable {
	final InitTask task;

	InitFailureRunnable(InitTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.showMessage("IAP initialization failed.");
	}
}
