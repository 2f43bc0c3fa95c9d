/*
 * Handles the login dialog's confirm button. It reads both fields and rejects blank input with a
 * toast. Otherwise it URL-encodes the values, dismisses the dialog and sends the callback id, user
 * name and password to Unity under code "f".
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.net.URLEncoder;

class LoginConfirmListener implements View.OnClickListener {
    private final EditText usernameEt;
    private final EditText passwordEt;
    private final Dialog loginDialog;
    private final String callbackId;

    final LoginDialog host;

    LoginConfirmListener(LoginDialog host, EditText usernameEt, EditText passwordEt, Dialog loginDialog, String callbackId) {
        this.host = host;
        this.usernameEt = usernameEt;
        this.passwordEt = passwordEt;
        this.loginDialog = loginDialog;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View v) {
        String username = usernameEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        // The check runs after trimming, so input of only spaces counts as blank, and the dialog
        // stays open for another try.
        if (username.equals("") || password.equals("")) {
            host.host.showToast("Invalid username or password!", 0, 1, 0, 0);
        } else {
            try {
                // Encoding turns a typed "|" into "%7C" and a space into "+" (e.g. "a|b c" becomes
                // "a%7Cb+c"), so the "|||" separators in the payload stay unambiguous.
                username = URLEncoder.encode(username, "utf-8");
                password = URLEncoder.encode(password, "utf-8");
            } catch (Exception callingUnsupportedEncodingException) { // ignore
            }
            loginDialog.dismiss();
            // callback id, user name and password joined by "|||"
            NativeToolbox.sendToUnity("f", callbackId+"|||"+username+"|||"+password);
        }
    }
}
