/*
 * Runs on the UI thread to arm a one-shot alarm for a delayed notification. It copies each
 * notification argument into the extras of a broadcast intent for AlarmReceiver and wraps that
 * intent in a PendingIntent. It then sets the alarm on AlarmManager and records both in
 * NotificationAgent.alarms under the id's string, so the cancel tasks can find them. Arguments are
 * stored as given; trimming and defaults happen in showNotification when the alarm fires.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

class ScheduleAlarmTask implements Runnable {
	
	/**
	 * Only passed on to the ScheduledAlarm holder.
	 */
	final NotificationAgent agent;
	private final int notifyId;
	private final String smallIcon;
	private final String largeIconUri;
    private final String title;
    private final String text;
    private final String params;
    private final boolean enableLight;
    private final int lightColor;
    private final boolean enableSound;
    private final String soundUri;
    private final boolean enableVibrate;
    private final float delaySeconds;

    ScheduleAlarmTask(
    		NotificationAgent agent, 
    		int notifyId,
    		String smallIcon,
    		String largeIconUri,
    		String title, 
    		String text,
    		String params,
    		boolean enableLight, 
    		int lightColor,
    		boolean enableSound, 
    		String soundUri,
    		boolean enableVibrate, 
    		float delaySeconds) {
        this.agent = agent;
        this.notifyId = notifyId;
        this.smallIcon = smallIcon;
        this.largeIconUri = largeIconUri;
        this.title = title;
        this.text = text;
        this.params = params;
        this.enableLight = enableLight;
        this.lightColor = lightColor;
        this.enableSound = enableSound;
        this.soundUri = soundUri;
        this.enableVibrate = enableVibrate;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
    	
    	// The holder is registered only if an AlarmManager is obtained; otherwise nothing is
    	// scheduled.
    	ScheduledAlarm scheduledAlarm = new ScheduledAlarm(agent);
    	
    	scheduledAlarm.alarmManager = (AlarmManager)NotificationAgent.activity.getSystemService(Context.ALARM_SERVICE);
    	if (scheduledAlarm.alarmManager != null) {
    		
    		Intent intent = new Intent(NotificationAgent.activity, AlarmReceiver.class);
    		Bundle bundle = new Bundle();
    		// These key names must match the ones AlarmReceiver reads, or the values arrive there
    		// as null, 0 or false.
    		bundle.putInt("notifyId", notifyId);
    		bundle.putString("smallIcon", smallIcon);
    		bundle.putString("largeIconUri", largeIconUri);
    		bundle.putString("title", title);
    		bundle.putString("text", text);
    		bundle.putString("params", params);
    		bundle.putBoolean("enableLight", enableLight);
    		bundle.putInt("lightColor", lightColor);
    		bundle.putBoolean("enableSound", enableSound);
    		bundle.putString("soundUri", soundUri);
    		bundle.putBoolean("enableVibrate", enableVibrate);
    		bundle.putFloat("delaySeconds", delaySeconds);
    		intent.putExtras(bundle);
    		
    		// The id is the request code, so each id has its own alarm, and UPDATE_CURRENT gives a
    		// re-scheduled id its new content.
    		scheduledAlarm.pendingIntent = PendingIntent.getBroadcast(
    				NotificationAgent.activity, 
    				notifyId, 
    				intent, 
    				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
    		// device. A delay of 2.5 s adds 2500 ms, and the cast truncates fractions of a
    		// millisecond. The system may batch alarms set this way, so delivery can come later
    		// than that time.
    		scheduledAlarm.alarmManager.set(
    				AlarmManager.ELAPSED_REALTIME_WAKEUP, 
    				SystemClock.elapsedRealtime() + (long)(delaySeconds * 1000f), 
    				scheduledAlarm.pendingIntent);
    		
    		// Replaces any earlier holder for the same id; scheduleNotification queued a cancel
    		// for that id before this task.
    		NotificationAgent.alarms.put(String.valueOf(notifyId), scheduledAlarm);
    	}
    }

}
