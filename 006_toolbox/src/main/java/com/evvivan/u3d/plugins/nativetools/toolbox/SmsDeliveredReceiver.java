package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that reports SMS delivery results to Unity.
 */
public class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {

		// notify Unity with message
		switch (getResultCode()) {
		// Only OK and CANCELED are reported. Any other result code passes through the switch and
		// nothing is sent to Unity.
		case Activity.RESULT_OK:
			NativeToolbox.sendToUnity("v", "");
			break;
		case Activity.RESULT_CANCELED:
			NativeToolbox.sendToUnity("w", "");
			break;
		}
	}
}
