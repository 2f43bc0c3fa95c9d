/*
 * Cancels one pending alarm on the UI thread. If the id is in NotificationAgent.alarms, it cancels
 * the stored PendingIntent and removes the entry. Otherwise it builds an AlarmReceiver broadcast
 * with request code 0 and cancels that through the AlarmManager.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class CancelAlarmTask implements Runnable {
	
	final NotificationAgent agent;
	private final int notifyId;

    CancelAlarmTask(NotificationAgent agent, int notifyId) {
        this.agent = agent;
        this.notifyId = notifyId;
    }

    @Override
    public void run() {
    	// Registry keys are the decimal string of the id, so 7 becomes "7", the same form
    	// ScheduleAlarmTask and removeAlarm use.
    	String id = String.valueOf(notifyId);
    	ScheduledAlarm scheduledAlarm = NotificationAgent.alarms.get(id);
    	if (scheduledAlarm != null) {
        	if (scheduledAlarm.alarmManager != null && scheduledAlarm.pendingIntent != null)
        		scheduledAlarm.alarmManager.cancel(scheduledAlarm.pendingIntent);
        	NotificationAgent.alarms.remove(id);
    	} else {
    		// Reached when the id has no entry, for example after a process restart has left the
    		// static registry empty.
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
