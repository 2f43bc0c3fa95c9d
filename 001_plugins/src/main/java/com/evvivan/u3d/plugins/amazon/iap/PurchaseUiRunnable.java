/*
 * Starts one server request for a purchase. The token and user id go, in that order, to a new
 * ServerRequestTask, which reports to the PurchaseTask's observer.
 */
package com.evvivan.u3d.plugins.amazon.iap;

/**
 * Runs on the UI thread: starts the verification of a purchase on the game's server.
 */
class PurchaseUiRunnable implements Runnable {
	final PurchaseTask task;
	private final String purchaseToken;
	private final String userId;

	PurchaseUiRunnable(PurchaseTask task, String purchaseToken, String userId) {
		this.task = task;
		this.purchaseToken = purchaseToken;
		this.userId = userId;
	}

	@Override
	public void run() {
		new ServerRequestTask(task.observer).execute(purchaseToken, userId);
	}
}
