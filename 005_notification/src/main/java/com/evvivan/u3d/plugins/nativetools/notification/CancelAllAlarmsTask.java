/*
 * Cancels every alarm held in the shared registry and then empties it. When the registry is
 * already empty, it instead cancels the AlarmReceiver broadcast built with request code 0. It runs
 * on the UI thread through cancelAllNotifications, the same thread on which ScheduleAlarmTask adds
 * entries.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

class CancelAllAlarmsTask implements Runnable {
	
	final NotificationAgent agent;

    CancelAllAlarmsTask(NotificationAgent agent) {
        this.agent = agent;
    }

    @Override
    public void run() {
    	if (NotificationAgent.alarms.size() > 0) {
    		Set<String> set = NotificationAgent.alarms.keySet();
    		// The loop only reads the map; entries are cancelled here and removed together
    		// afterwards.
    		for (String id : set) {
    			if (id != null) {
    				ScheduledAlarm scheduledAlarm = NotificationAgent.alarms.get(id);
    				// Entries whose manager or intent is missing are skipped but still removed by
    				// the clear below.
    				if (scheduledAlarm != null
    						&& scheduledAlarm.alarmManager != null 
    						&& scheduledAlarm.pendingIntent != null) {
    					
    					scheduledAlarm.alarmManager.cancel(scheduledAlarm.pendingIntent);
    				}
    			}
    		}
    		// Clearing after the loop leaves the key-set view unchanged while it is being
    		// iterated, which avoids a ConcurrentModificationException.
    		NotificationAgent.alarms.clear();
    	} else {
    		// With no registered alarms there is nothing to look up, so the same receiver intent
    		// form as in CancelAlarmTask is used.
    		AlarmManager alarmManager = (AlarmManager)NotificationAgent.activity.getSystemService(Context.ALARM_SERVICE);
    		if (alarmManager != null) {
    			Intent intent = new Intent(NotificationAgent.activity, AlarmReceiver.class);
        		PendingIntent pendingIntent = PendingIntent.getBroadcast(
        				NotificationAgent.activity, 
        				0, 
        				intent, 
        				0);
        		if (pendingIntent != null) {
        			alarmManager.cancel(pendingIntent);
        		}
    		}
    	}
    }

}
