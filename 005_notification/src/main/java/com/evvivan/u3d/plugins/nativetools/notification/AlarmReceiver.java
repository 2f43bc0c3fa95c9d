/*
 * Receives the broadcast fired by a scheduled alarm. It rebuilds the notification arguments from
 * the intent extras that ScheduleAlarmTask wrote, shows the notification, and then drops that
 * alarm from the shared registry.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		
    	Bundle bundle = intent.getExtras();
    	if (bundle != null) {
    		// Missing keys read as 0 or false and missing strings as null; showNotification fills
    		// in defaults, or shows nothing when the title is blank.
    		int notifyId = bundle.getInt("notifyId");
    		NotificationAgent.showNotification(
    				context,
    				notifyId,
    				bundle.getString("smallIcon"), 
    				bundle.getString("largeIconUri"), 
    				bundle.getString("title"), 
    				bundle.getString("text"), 
    				bundle.getString("params"),
    				bundle.getBoolean("enableLight"), 
    				bundle.getInt("lightColor"), 
    				bundle.getBoolean("enableSound"),
    				bundle.getString("soundUri"), 
    				bundle.getBoolean("enableVibrate"));
    		
    		// Runs after showing, so the registry no longer lists an alarm that has already fired.
    		NotificationAgent.removeAlarm(notifyId);
    	}
	}
}
