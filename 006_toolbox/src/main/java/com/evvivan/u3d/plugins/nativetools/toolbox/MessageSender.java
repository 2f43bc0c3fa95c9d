package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.Manifest.permission;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Native message sender, which forwards text message requests to Unity.
 */
class MessageSender {

	/**
	 * Notifies Unity of a text message to be sent.
	 * 
	 * @param number
	 *            phone number of recipient.
	 * @param message
	 *            text message to be sent.
	 */
	public void call(String number, String message) {
		// A null number sends nothing. A null message becomes empty, giving e.g. "123|||".
		if (number != null) {

			if (message == null) {
				message = "";
			}
			NativeToolbox.sendToUnity("s", number
					+ "|||" + message);
		}
	}

	/**
	 * Sends a text message. SmsSentReceiver and SmsDeliveredReceiver report the outcome to Unity.
	 */
	void sendSms(Activity activity, String number, String message) {
		if (!ToolboxUtils.checkPermission(permission.SEND_SMS, true, "Cannot send text messages"))
			return;
		PendingIntent sent = PendingIntent.getBroadcast(activity, 0, new Intent(activity, SmsSentReceiver.class), 0);
		PendingIntent delivered = PendingIntent.getBroadcast(activity, 0, new Intent(activity, SmsDeliveredReceiver.class), 0);
		SmsManager.getDefault().sendTextMessage(number, null, message, sent, delivered);
	}
}
