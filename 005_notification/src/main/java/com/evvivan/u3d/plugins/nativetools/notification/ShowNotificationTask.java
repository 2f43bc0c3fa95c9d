/*
 * Wraps one call of NotificationAgent.buildNotification with the parameters captured at
 * construction, so the build can be queued and run later.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

/**
 * Builds and posts the notification on the UI thread it is posted to.
 */
class ShowNotificationTask implements Runnable {

	private final NotificationParams notificationParams;

	ShowNotificationTask(NotificationParams notificationParams) {
		this.notificationParams = notificationParams;
	}

	@Override
	public void run() {
		NotificationAgent.buildNotification(notificationParams);
	}
}
