/*
 * Receives the sent broadcast for a text message and turns its result code into a Unity message:
 * "t" with an empty payload on success, otherwise "u" carrying the name of the error.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Broadcast receiver that reports SMS send results to Unity.
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {

		// notify Unity with message
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			NativeToolbox.sendToUnity("t", "");
			break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			NativeToolbox.sendToUnity("u",
					"RESULT_ERROR_GENERIC_FAILURE");
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			NativeToolbox.sendToUnity("u",
					"RESULT_ERROR_NO_SERVICE");
			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			NativeToolbox.sendToUnity("u",
					"RESULT_ERROR_NULL_PDU");
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			NativeToolbox.sendToUnity("u",
					"RESULT_ERROR_RADIO_OFF");
			break;

		// Any result code without its own case lands here and is reported with the same generic
		// unknown-error text.
		default:
			NativeToolbox.sendToUnity("u",
					"RESULT_UNKOWN_ERROR");
			break;
		}
	}
}
