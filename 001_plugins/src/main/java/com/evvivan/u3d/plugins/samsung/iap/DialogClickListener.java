/*
 * Handles a dialog button press by running an optional callback, dismissing the dialog, and then
 * finishing the activity if that was requested at construction.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;

class DialogClickListener implements android.content.DialogInterface.OnClickListener {
	final SamsungIapHelper controller;
	private final Runnable callback;
	private final boolean finishOnClick;
	private final Activity activity;
	
	DialogClickListener(SamsungIapHelper controller, Runnable callback, boolean finishOnClick, Activity activity) {
		this.controller = controller;
		this.callback = callback;
		this.finishOnClick = finishOnClick;
		this.activity = activity;
	}
	
	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		// A null callback is allowed, and the dialog is still dismissed.
		if (callback != null) {
			callback.run();
		}
		dialog.dismiss();
		// The button index is ignored, so every button behaves the same way.
		if (finishOnClick) {
			activity.finish();
		}
	}
}
