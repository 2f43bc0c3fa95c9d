/*
 * A mutable field bag with no constructor or checks. Unset fields stay null, 0 or false.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.Context;

/**
 * What showNotification hands to buildNotification.
 */
class NotificationParams {
	Context context;
	int notifyId;
	String smallIcon;
	String largeIconUri;
	String title;
	String text;
	String params;
	boolean enableLight;
	int lightColor;
	boolean enableSound;
	String soundUri;
	boolean enableVibrate;
}
