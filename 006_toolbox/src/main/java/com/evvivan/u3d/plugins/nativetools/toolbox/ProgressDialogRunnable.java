/*
 * Keeps UiDispatcher.progressDialogs in step with the dialogs on screen. Any dialog stored under
 * id is first removed and dismissed. A new one is then shown and stored, unless both title and
 * message are null.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.ProgressDialog;

/**
 * Shows a progress dialog under its id, or, without a title and message, closes the one of that
 * id. A new dialog replaces an open one of the same id.
 */
class ProgressDialogRunnable implements Runnable {

	final UiDispatcher host;
	private final String id;
	private final String title;
	private final String message;

	ProgressDialogRunnable(UiDispatcher host, String id, String title, String message) {
		this.host = host;
		this.id = id;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		// Removing before showing keeps at most one dialog per id. An unknown id yields null, so
		// nothing is dismissed.
		ProgressDialog old = host.progressDialogs.remove(id);
		if (old != null)
			old.dismiss();
		// Only both null means close. For example, ("p2", "Loading", "") still opens a dialog.
		if (title == null && message == null)
			return;
		ProgressDialog dialog = new ProgressDialog(host.activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		host.progressDialogs.put(id, dialog);
	}
}
