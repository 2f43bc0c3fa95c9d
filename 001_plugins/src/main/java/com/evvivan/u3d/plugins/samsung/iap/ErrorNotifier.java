/*
 * Reaches the agent through the ServiceCallback's owner field and passes a fixed message to
 * notifyError.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Tells Unity that the items could not be loaded.
 */
class ErrorNotifier implements Runnable {
	final ServiceCallback owner;

	ErrorNotifier(ServiceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.notifyError("Failed to load items.");
	}
}
