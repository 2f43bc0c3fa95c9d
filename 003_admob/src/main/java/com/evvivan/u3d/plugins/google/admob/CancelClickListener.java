/*
 * Handles the system Cancel button that AlertDialogTask adds for SYS_CANCEL. It dismisses the
 * dialog, then passes the stored data to onNegative if a callback exists.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AlertDialogTask owner;
	private final DialogCallback callback;
	private final String data;
	
	CancelClickListener(AlertDialogTask task, DialogCallback callback, String data){
		this.owner = task;
		this.callback = callback;
		this.data = data;
	}

	public void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		if(callback!=null)
			callback.onNegative(data);
	}
}
