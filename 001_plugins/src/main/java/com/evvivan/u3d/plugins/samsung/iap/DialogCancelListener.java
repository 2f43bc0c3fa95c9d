/*
 * Closes the supplied activity whenever the dialog it listens to is cancelled, for example by the
 * back key or a touch outside it.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	final SamsungIapHelper controller;
	private final Activity activity;
	
	DialogCancelListener(SamsungIapHelper controller, Activity activity) {
		this.controller = controller;
		this.activity = activity;
	}
	
	@Override
	public void onCancel(android.content.DialogInterface dialog) {
		activity.finish();
	}
}
