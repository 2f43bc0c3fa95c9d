/*
 * A static entry point, not an Activity subclass, that hands the intent straight to
 * NotificationAgent's shared instance.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.Intent;

/**
 * Receives, by name from AgentDispatcher, the intent of a tapped notification.
 */
public class ResultActivity {

	public static void process(Intent intent) {
		NotificationAgent.getInstance().reportNotifyClick(intent);
	}
}
