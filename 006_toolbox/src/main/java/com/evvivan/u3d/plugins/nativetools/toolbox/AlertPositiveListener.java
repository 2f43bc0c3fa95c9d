/*
 * Handles the positive button of an alert by dismissing the dialog and sending the callback id to
 * Unity under code "h". It can also close a progress dialog through the host chain.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.DialogInterface;

class AlertPositiveListener implements DialogInterface.OnClickListener {
    private final String callbackId;
    private final String followUp;

    final AlertRunnable host;

    AlertPositiveListener(AlertRunnable host, String callbackId, String followUp) {
        this.host = host;
        this.callbackId = callbackId;
        this.followUp = followUp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NativeToolbox.sendToUnity("h", callbackId);
        // A null or empty follow-up id skips this step; otherwise the id goes to
        // dismissProgressDialog on the AlertRunnable's host.
        if (followUp != null && !followUp.equals("")) {
            host.host.dismissProgressDialog(followUp);
        }
    }
}
