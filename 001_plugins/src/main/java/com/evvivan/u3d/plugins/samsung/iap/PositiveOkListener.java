/*
 * Handles the positive button shown with the system OK label. It closes the dialog and reports
 * onPositive with the dialog's data string, provided a callback was passed in.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.DialogInterface;

class PositiveOkListener implements DialogInterface.OnClickListener {

	final private DialogCallback callback;
	final private String data;
	final AlertDialogRunnable owner;

	PositiveOkListener(AlertDialogRunnable owner, DialogCallback callback, String data) {
		this.owner = owner;
		this.callback = callback;
		this.data = data;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		if (this.callback != null) this.callback.onPositive(this.data);
	}
}
