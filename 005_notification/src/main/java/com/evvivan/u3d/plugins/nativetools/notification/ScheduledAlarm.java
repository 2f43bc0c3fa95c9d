/*
 * Plain holder tying one scheduled alarm to its agent; the constructor sets only the agent, so
 * both handles are filled in afterwards.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * A pending alarm in NotificationAgent.alarms: the manager and PendingIntent that cancel it.
 */
class ScheduledAlarm {

	final NotificationAgent agent;
	AlarmManager alarmManager;
	PendingIntent pendingIntent;

	ScheduledAlarm(NotificationAgent agent) {
		this.agent = agent;
	}
}
