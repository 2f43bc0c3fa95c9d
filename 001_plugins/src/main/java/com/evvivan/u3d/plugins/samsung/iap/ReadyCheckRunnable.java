/*
 * Checks whether in-app purchasing can start and reports failures to the agent, with one code for
 * each failed check. It clears restoring and sets loading. Each early failure reports both the
 * connection and account states as false, then clears loading again. With a network it moves on to
 * the account activity; without one it reports -1105 and refreshes the owned items, leaving
 * loading set.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class ReadyCheckRunnable implements Runnable {
	final SamsungIapHelper controller;
	
	ReadyCheckRunnable(SamsungIapHelper controller) {
		this.controller = controller;
	}
	@Override
	public void run() {
		controller.restoring = false;
		controller.loading = true;
		boolean iapOkay = controller.isIapInstalled();
		if (!iapOkay) {
			SmartIapAgent.getInstance().reportConnectionState(false, -1101);
			SmartIapAgent.getInstance().reportAccountState(false, -1101);
			controller.loading = false;
			return;
		}
		boolean signatureOkay = controller.isSignatureValid();
		if (!signatureOkay) {
			SmartIapAgent.getInstance().reportConnectionState(false, -1102);
			SmartIapAgent.getInstance().reportAccountState(false, -1102);
			controller.loading = false;
			return;
		}
		if (controller.isNetworkAvailable()) {
			controller.startAccountActivity();
			return;
		}
		SmartIapAgent.getInstance().reportConnectionState(false, -1105);
		SmartIapAgent.getInstance().reportAccountState(false, -1105);
		controller.refreshOwnedItems();
	}
}
