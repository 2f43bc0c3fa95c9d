/*
 * Callback with one method per dialog button, each getting the data string given to the dialog
 * task.
 */
package com.evvivan.u3d.plugins.google.admob;

/**
 * Receives which button of an AlertDialogTask was pressed, with the data given to the task.
 */
interface DialogCallback {
	void onPositive(String data);

	void onNegative(String data);

	void onNeutral(String data);
}
