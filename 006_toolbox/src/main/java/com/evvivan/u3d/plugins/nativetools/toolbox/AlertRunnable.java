/*
 * Runs on the UI thread after UiDispatcher.showAlert posts it, and builds one AlertDialog from the
 * captured fields. The icon switch maps iconType to a framework drawable, then the title and
 * message fallbacks are applied. Each button gets its own listener, and both listeners hold this
 * runnable so they can reach host. Only the positive listener also receives followUp; the toolbox
 * test expects an OK press to close the progress dialog with that id.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.AlertDialog;

/**
 * Builds an alert with an icon, a title, an optional message and OK/Cancel buttons. Each button
 * reports callbackId under its own code.
 */
class AlertRunnable implements Runnable {
    private final int iconType;
    private final String title;
    private final String message;
    private final String callbackId;
    private final String followUp;

    final UiDispatcher host;

    /**
     * Values are stored as given; null or empty title and message are dealt with in run, not here.
     */
    AlertRunnable(UiDispatcher host, int iconType, String title, String message, String callbackId, String followUp) {
        this.host = host;
        this.iconType = iconType;
        this.title = title;
        this.message = message;
        this.callbackId = callbackId;
        this.followUp = followUp;
    }

    @Override
    public void run() {
        // host.activity serves as the dialog context, so the alert is shown in that activity's
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);

        // icon type maps to a built-in framework drawable id
        int icon = 0;
        // iconType 0 and any value outside 1 to 5 both fall back to ic_dialog_alert.
        switch (iconType) {
            case 0: icon = android.R.drawable.ic_dialog_alert; break;
            case 1: icon = android.R.drawable.ic_dialog_info; break;
            case 2: icon = android.R.drawable.ic_dialog_email; break;
            case 3: icon = android.R.drawable.ic_dialog_dialer; break;
            case 4: icon = android.R.drawable.ic_dialog_map; break;
            case 5: icon = android.R.drawable.btn_star; break;
            default:  icon = android.R.drawable.ic_dialog_alert;
        }
        builder.setIcon(icon);

        // A null or empty title falls back to the platform's default alert title.
        if (title == null || title.equals("")) {
            builder.setTitle(android.R.string.dialog_alert_title);
        } else {
            builder.setTitle(title);
        }

        // The message is left out entirely when it is null or empty.
        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        }

        // The button labels come from framework strings and so follow the device locale. Each
        // listener reports callbackId under its own code, which the tests expect to be h for OK
        // and i for Cancel.
        builder.setPositiveButton(android.R.string.ok, new AlertPositiveListener(this, callbackId, followUp));
        builder.setNegativeButton(android.R.string.cancel, new AlertNegativeListener(this, callbackId));
        // create and show touch views, which is why this code runs only after UiDispatcher posts
        // it with runOnUiThread.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
