/*
 * Each show method wraps its arguments in a runnable and posts it with runOnUiThread, so calls
 * arriving from Unity never touch views directly. The dispatcher is the shared state for those
 * runnables. It supplies the activity as their context, the metrics and baseId for the login
 * dialog, and progressDialogs, which ProgressDialogRunnable reads and writes on the UI thread.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Posts the dialogs and toasts to the UI thread. Progress dialogs are kept by id until closed.
 */
class UiDispatcher {

	Activity activity = null;
	/**
	 * Taken from the activity's resources when the dispatcher is built and never refreshed
	 * afterwards.
	 */
	DisplayMetrics metrics = null;
	/** The next id for a view that the login dialog creates. */
	int baseId = 0x1000;
	final HashMap<String, ProgressDialog> progressDialogs = new HashMap<String, ProgressDialog>();

	UiDispatcher(Activity activity) {
		this.activity = activity;
		this.metrics = activity.getResources().getDisplayMetrics();
	}

	void showAlert(int iconType, String title, String message, String callbackId, String followUp) {
		activity.runOnUiThread(new AlertRunnable(this, iconType, title, message, callbackId, followUp));
	}

	void showLoginDialog(String title, String message, String usernameLabel, String passwordLabel,
			String positiveCaption, String negativeCaption, String callbackId) {
		activity.runOnUiThread(new LoginDialog(this, title, message, usernameLabel, passwordLabel,
				positiveCaption, negativeCaption, callbackId));
	}

	/**
	 * duration 1 is long, any other short; gravity 0-8 picks from a 3x3 grid row by row.
	 */
	void showToast(String text, int duration, int gravity, int xOffset, int yOffset) {
		activity.runOnUiThread(new ToastRunnable(text, duration, gravity, xOffset, yOffset));
	}

	void showProgressDialog(String id, String title, String message) {
		activity.runOnUiThread(new ProgressDialogRunnable(this, id, title, message));
	}

	void dismissProgressDialog(String id) {
		// Dismissal is a ProgressDialogRunnable with null title and message. It closes the dialog
		// with that id and shows nothing; an unknown id changes nothing.
		activity.runOnUiThread(new ProgressDialogRunnable(this, id, null, null));
	}
}
