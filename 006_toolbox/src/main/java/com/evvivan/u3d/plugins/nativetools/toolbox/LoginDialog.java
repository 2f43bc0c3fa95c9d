/*
 * Runnable that builds and shows a login dialog from caller-supplied texts, with default title,
 * labels and captions wherever a text is null or empty. run() stacks four table rows (optional
 * message, username, password, buttons) in a RelativeLayout by view ids. Those ids are taken from
 * the shared host.baseId counter. The two buttons get listeners that receive the fields, the
 * dialog and the callback id, so they can dismiss the dialog and report the outcome to Unity.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Dialog;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

class LoginDialog implements Runnable {
    private final String title;
    private final String message;
    private final String usernameLabel;
    private final String passwordLabel;
    private final String positiveCaption;
    private final String negativeCaption;
    private final String callbackId;

    /**
     * Supplies the activity used as context for every view, the display metrics for dp-to-pixel
     * sizes and the id counter.
     */
    final UiDispatcher host;

    LoginDialog(UiDispatcher host, String title, String message, String usernameLabel, String passwordLabel, String positiveCaption, String negativeCaption, String callbackId) {
        this.host = host;
        this.title = title;
        this.message = message;
        this.usernameLabel = usernameLabel;
        this.passwordLabel = passwordLabel;
        this.positiveCaption = positiveCaption;
        this.negativeCaption = negativeCaption;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {

        final Dialog loginDialog = new Dialog(host.activity);
        // A null or empty title falls back to "Login".
        String dialogTitle = (title == null || title.equals("")) ? "Login" : title;
        loginDialog.setTitle(dialogTitle);

        TextView messageTextView = null;
        // The message view exists only for a non-empty message; row0 is added to the layout either
        // way, so row1 always has an anchor id.
        if (message != null && !message.equals("")) {
            messageTextView = new TextView(host.activity);
            // Each view takes the counter's current value and advances it, so successive views get
            // distinct ids, which the RelativeLayout BELOW rules need.
            messageTextView.setId(host.baseId++);
            messageTextView.setText(message);
        }

        TextView usernameLabelTv = new TextView(host.activity);
        usernameLabelTv.setId(host.baseId++);
        // With no label given, the default is used; a given label gets ": " appended, e.g. "Email"
        // becomes "Email: ".
        if (usernameLabel == null || usernameLabel.equals("")) {
            usernameLabelTv.setText("Username: ");
        } else {
            usernameLabelTv.setText(usernameLabel + ": ");
        }
        // 170 dp converted to pixels, e.g. 340 px at density 2.0; both label columns use the same
        // width.
        usernameLabelTv.setWidth((int)(170 * host.metrics.density));

       final EditText usernameEt = new EditText(host.activity);
       usernameEt.setId(host.baseId++);

       TextView passwordLabelTv = new TextView(host.activity);
       passwordLabelTv.setId(host.baseId++);
       if (passwordLabel == null || passwordLabel.equals("")) {
           passwordLabelTv.setText("Password: ");
       } else {
           passwordLabelTv.setText(passwordLabel + ": ");
       }
       passwordLabelTv.setWidth((int)(170 * host.metrics.density));

       final EditText passwordEt = new EditText(host.activity);
       passwordEt.setId(host.baseId++);
       // The password variation masks the typed characters.
       passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

       Button positiveBtn = new Button(host.activity);
       positiveBtn.setWidth(0);
       // An empty or null caption falls back to the platform's OK string; a given caption is
       // trimmed first.
       if (positiveCaption == null || positiveCaption.equals("")) {
           positiveBtn.setText(android.R.string.ok);
       } else {
           positiveBtn.setText(positiveCaption.trim());
       }
       // The listener keeps the EditTexts themselves, so it reads their text at click time, not
       // now.
       positiveBtn.setOnClickListener(new LoginConfirmListener(this, usernameEt, passwordEt, loginDialog, callbackId));

       Button negativeBtn = new Button(host.activity);
       negativeBtn.setWidth( 0 );
       if (negativeCaption == null || negativeCaption.equals("")) {
           negativeBtn.setText(android.R.string.cancel);
       } else {
           negativeBtn.setText(negativeCaption.trim());
       }
       // The cancel listener gets the same dialog and callback id, so either button closes the
       // dialog and reports under the same id.
       negativeBtn.setOnClickListener(new LoginCancelListener(this, loginDialog, callbackId));

       RelativeLayout wrapper = new RelativeLayout(host.activity);

       // Row ids come from the same counter so that lp1 to lp3 can refer to them.
       TableRow row0 = new TableRow(host.activity);
       row0.setId(host.baseId++);
       TableRow row1 = new TableRow(host.activity);
       row1.setId(host.baseId++);
       TableRow row2 = new TableRow(host.activity);
       row2.setId(host.baseId++);
       TableRow row3 = new TableRow(host.activity);
       row3.setId(host.baseId++);

       TableRow.LayoutParams nameLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
       TableRow.LayoutParams pwdLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
       TableRow.LayoutParams userNameEtLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
       TableRow.LayoutParams passwordEtLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
       TableRow.LayoutParams leftBtnLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
       // Both button margins are a plain 20 pixels, while the row margins below are scaled by
       // density.
       leftBtnLp.bottomMargin = 20;
       TableRow.LayoutParams rightBtnLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
       rightBtnLp.bottomMargin = 20;

       if (messageTextView != null) {
           row0.addView(messageTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
       }
       row1.addView(usernameLabelTv, nameLp);
       row1.addView(usernameEt, userNameEtLp);

       row2.addView(passwordLabelTv, pwdLp);
       row2.addView(passwordEt, passwordEtLp);

       row3.addView(positiveBtn, leftBtnLp);
       row3.addView(negativeBtn, rightBtnLp);

       RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // row0 is pinned to the top, and each later row goes below the previous row's id, giving
       // the order message, username, password, buttons.
       lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
       lp0.setMargins((int)(20 * host.metrics.density), 0, (int)(20 * host.metrics.density), 0);

       RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // With no message, row0 is empty, so the username row sits at the top.
       lp1.addRule(RelativeLayout.BELOW, row0.getId());
       lp1.setMargins((int)(20 * host.metrics.density), 0, (int)(20 * host.metrics.density), 0);

       RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       lp2.addRule(RelativeLayout.BELOW, row1.getId());
       lp2.setMargins((int)(20 * host.metrics.density), 0, (int)(20 * host.metrics.density), 0);

       RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       lp3.addRule(RelativeLayout.BELOW, row2.getId());
       // Only the button row also gets a top margin, which separates it from the fields; at
       // density 1.5 every 20 dp margin is 30 px.
       lp3.setMargins((int)(20 * host.metrics.density),(int)(20 * host.metrics.density),(int)(20 * host.metrics.density),0);

       wrapper.addView(row0, lp0);
       wrapper.addView(row1, lp1);
       wrapper.addView(row2, lp2);
       wrapper.addView(row3, lp3);

       // The wrapper takes the full width of the dialog and only the height its rows need.
       loginDialog.addContentView(wrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

       // show() returns at once; the outcome reaches Unity later through the two button listeners.
       loginDialog.show();
    }
}
