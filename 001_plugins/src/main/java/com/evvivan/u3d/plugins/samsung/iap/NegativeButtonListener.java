/*
 * Handles a click on a negative button that has a custom text label. It closes the dialog and
 * then, only when a callback was given, passes the dialog's data string to onNegative.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {

	final private DialogCallback callback;
	final private String data;
	final AlertDialogRunnable owner;

	NegativeButtonListener(AlertDialogRunnable owner, DialogCallback callback, String data) {
		this.owner = owner;
		this.callback = callback;
		this.data = data;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		if (this.callback != null) this.callback.onNegative(this.data);
	}
}
