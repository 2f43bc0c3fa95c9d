/*
 * Calls showAlertDialog on the helper's activity with the message, false, and null for both the
 * title and the last argument.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Shows a message to the player in a dialog with an OK button.
 */
class ShowMessageRunnable implements Runnable {
	final SamsungIapHelper manager;
	private final String message;

	ShowMessageRunnable(SamsungIapHelper manager, String message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		manager.showAlertDialog(manager.activity, null, message, false, null);
	}
}
