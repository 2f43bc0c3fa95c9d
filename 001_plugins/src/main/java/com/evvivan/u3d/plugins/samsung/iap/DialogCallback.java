/*
 * Three methods, one per dialog button; each gets the data string as its only argument.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Receives which button of an AlertDialogRunnable was pressed, with the data given to it.
 */
interface DialogCallback {
	void onPositive(String data);

	void onNegative(String data);

	void onNeutral(String data);
}
