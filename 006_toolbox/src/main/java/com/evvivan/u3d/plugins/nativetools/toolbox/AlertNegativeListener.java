/*
 * Handles the negative button of an alert by dismissing the dialog and then sending the stored
 * callback id to Unity under the code "i".
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.DialogInterface;

class AlertNegativeListener implements DialogInterface.OnClickListener {
    private final String callbackId;

    final AlertRunnable host;

    AlertNegativeListener(AlertRunnable host, String callbackId) {
        this.host = host;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NativeToolbox.sendToUnity("i", callbackId);
    }
}
