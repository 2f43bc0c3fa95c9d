/*
 * Builds and shows a system alert dialog on AdUtils.activity from an icon code, title, message and
 * up to three button labels, so it must run on the UI thread. Each button gets its own click
 * listener holding the same callback and callbackData. Positive buttons end in onPositive, the
 * neutral button in onNeutral, and negative buttons in onNegative. Null or empty labels get no
 * button.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.app.AlertDialog;

class AlertDialogTask implements Runnable {
	private final DialogCallback callback;
	private final int iconType;
	private final String title;
	private final String message;
	private final String positiveButton;
	private final String neutralButton;
	private final String negativeButton;
	private final String callbackData;

	AlertDialogTask(
		int iconType,
		String title, 
		String message, 
		String positiveButton, 
		String neutralButton, 
		String negativeButton,
		DialogCallback callback,
		String callbackData){
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.negativeButton = negativeButton;
		this.callback = callback;
		this.callbackData = callbackData;
	}

	public void run(){
		AlertDialog.Builder builder = new AlertDialog.Builder(AdUtils.activity);

		// The alert icon is the default, so any iconType outside 0–5 keeps it. For example, 5
		// selects btn_star and 9 falls through to ic_dialog_alert.
		int icon = android.R.drawable.ic_dialog_alert;
		switch(iconType){
		case 0:
			icon = android.R.drawable.ic_dialog_alert;
			break;
		case 1:
			icon = android.R.drawable.ic_dialog_info;
			break;
		case 2:
			icon = android.R.drawable.ic_dialog_email;
			break;
		case 3:
			icon = android.R.drawable.ic_dialog_dialer;
			break;
		case 4:
			icon = android.R.drawable.ic_dialog_map;
			break;
		case 5:
			icon = android.R.drawable.btn_star;
			break;
		}
		builder.setIcon(icon);

		// A null title falls back to the platform's alert title string resource, and a null
		// message becomes empty text.
		if(title!=null)
			builder.setTitle(title);
		else
			builder.setTitle(android.R.string.dialog_alert_title);

		if(message!=null)
			builder.setMessage(message);
		else
			builder.setMessage("");

		// The SYS_ tokens are matched case-insensitively, so "sys_ok" gets the system OK label.
		// Any other non-empty text is shown as given, and all three routes report through
		// onPositive.
		if(positiveButton!=null && !positiveButton.equals("")){
			if(positiveButton.equalsIgnoreCase("SYS_OK"))
				builder.setPositiveButton(android.R.string.ok, new OkClickListener(this, callback, callbackData));
			else if(positiveButton.equalsIgnoreCase("SYS_YES")){
				builder.setPositiveButton(android.R.string.yes, new YesClickListener(this, callback, callbackData));
			}else
				builder.setPositiveButton(positiveButton, new CustomPositiveClickListener(this, callback, callbackData));
		}

		// Only the neutral label is trimmed. A label of spaces still passes the empty check and
		// yields a button with an empty label.
		if(neutralButton!=null && !neutralButton.equals("")){
			builder.setNeutralButton(neutralButton.trim(), new NeutralClickListener(this, callback, callbackData));
		}

		// SYS_CANCEL and SYS_NO swap in system labels. Both they and a custom label report through
		// onNegative.
		if(negativeButton!=null && !negativeButton.equals("")){
			if(negativeButton.equalsIgnoreCase("SYS_CANCEL"))
				builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, callback, callbackData));
			else if(negativeButton.equalsIgnoreCase("SYS_NO")){
				builder.setNegativeButton(android.R.string.no, new NoClickListener(this, callback, callbackData));
			}else
				builder.setNegativeButton(negativeButton, new CustomNegativeClickListener(this, callback, callbackData));
		}

		// The dialog is not kept anywhere, so only its button listeners or the platform close it.
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
