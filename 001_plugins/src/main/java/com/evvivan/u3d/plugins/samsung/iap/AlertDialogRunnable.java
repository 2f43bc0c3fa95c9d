/*
 * Builds and shows a native alert dialog from values captured at construction. UiHelper.showDialog
 * posts it to the UI thread. Each button label is either literal text or a SYS_ token that picks
 * the platform's localized OK, Yes, Cancel or No string. Every button gets its own listener, which
 * dismisses the dialog and then forwards the stored data string to the callback.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.AlertDialog;

class AlertDialogRunnable implements Runnable {
	
	final private int iconType;
	final private String title;
	final private String message;
	final private String positiveButton;
	final private String neutralButton;
	final private String negativeButton;
	final private DialogCallback callback;
	final private String data;

	AlertDialogRunnable(int iconType, String title, String message, String positiveButton, String neutralButton, String negativeButton, DialogCallback callback, String data) {
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.negativeButton = negativeButton;
		this.callback = callback;
		this.data = data;
	}
	
	public void run() {
        // The builder uses the activity held statically in UiHelper, so that field must refer to a
        // live activity when this runs.
        AlertDialog.Builder b = new AlertDialog.Builder(UiHelper.activity);
        // android.R.drawable resource ids
		int icon = android.R.drawable.ic_dialog_alert;
        // iconType selects a built-in drawable: 0 alert, 1 info, 2 email, 3 dialer, 4 map and 5
        // star. Any other value, including negatives, falls back to the alert icon.
        switch(this.iconType) {
        case 0:	icon = android.R.drawable.ic_dialog_alert;	break;
        case 1:	icon = android.R.drawable.ic_dialog_info;	break;
        case 2:	icon = android.R.drawable.ic_dialog_email;	break;
        case 3:	icon = android.R.drawable.ic_dialog_dialer;	break;
        case 4:	icon = android.R.drawable.ic_dialog_map;	break;
        case 5:	icon = android.R.drawable.btn_star;	break;
        default:icon = android.R.drawable.ic_dialog_alert;	break;
        }
        b.setIcon(icon);

        if (this.title != null) 
        {
        	b.setTitle(this.title);
        } 
        else 
        {
        	// Only a null title gets the platform's default alert title; an empty string is kept
        	// and shows an empty title.
        	b.setTitle(android.R.string.dialog_alert_title);
        }  
        
        // A null message becomes empty text rather than being passed to the builder as null.
        String msg = "";
        if (this.message != null) 
        {
        	msg = this.message;
        }
        b.setMessage(msg);

    	// positive button
        if (this.positiveButton != null && !this.positiveButton.equals("")) 
        {
        	// Token matching ignores case, so "sys_ok" also maps to the system OK string, and any
        	// other text becomes the literal label.
        	if (this.positiveButton.equalsIgnoreCase("SYS_OK"))
        	{
        		b.setPositiveButton(android.R.string.ok, new PositiveOkListener(this, callback, data));
        	}
        	else if (this.positiveButton.equalsIgnoreCase("SYS_YES"))
        	{
        		b.setPositiveButton(android.R.string.yes, new PositiveYesListener(this, callback, data));
        	}
        	else
        	{
        		b.setPositiveButton(this.positiveButton, new PositiveButtonListener(this, callback, data));
        	}
        } 
        
        // neutral button
        if (this.neutralButton != null && !this.neutralButton.equals("")) 
        {
            // The neutral label has no token mapping and is the only label that is trimmed.
            b.setNeutralButton(this.neutralButton.trim(), new NeutralButtonListener(this, callback, data));
        } 
        
        // negative button
        if (this.negativeButton != null && !this.negativeButton.equals("")) 
        {
        	// The negative side follows the positive pattern, with SYS_CANCEL and SYS_NO as its
        	// tokens.
        	if (this.negativeButton.equalsIgnoreCase("SYS_CANCEL"))
        	{
        		b.setNegativeButton(android.R.string.cancel, new NegativeCancelListener(this, callback, data));
        	}
        	else if (this.negativeButton.equalsIgnoreCase("SYS_NO"))
        	{
        		b.setNegativeButton(android.R.string.no, new NegativeNoListener(this, callback, data));
        	}
        	else
        	{
        		b.setNegativeButton(this.negativeButton, new NegativeButtonListener(this, callback, data));
        	}
        }
        
        // A button whose label is null or empty is left off the dialog, and closing the dialog
        // without a button calls no callback method.
        AlertDialog alert = b.create();
        alert.show();        
	}
}
