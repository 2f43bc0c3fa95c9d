/*
 * Handles the login dialog's cancel button by dismissing the dialog it was built with and sending
 * only the callback id to Unity under code "g".
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Dialog;
import android.view.View;

class LoginCancelListener implements View.OnClickListener {
    private final Dialog loginDialog;
    private final String callbackId;

    final LoginDialog host;

    LoginCancelListener(LoginDialog host, Dialog loginDialog, String callbackId) {
        this.host = host;
        this.loginDialog = loginDialog;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View v) {
        loginDialog.dismiss();
        NativeToolbox.sendToUnity("g", callbackId);
    }
}
