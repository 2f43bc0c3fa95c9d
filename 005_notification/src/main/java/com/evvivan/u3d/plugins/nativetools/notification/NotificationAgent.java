/*
 * Entry point that Unity calls to show a notification now, schedule one for later through
 * AlarmManager, cancel them, and report taps back to the Unity object named by AGENT_NAME.
 * Scheduling and cancelling are posted as Runnables to the activity's UI thread. Those tasks share
 * the static alarms map, keyed by the string form of the notify id. showNotification normalises
 * its arguments into a NotificationParams and hands it to buildNotification. buildNotification
 * builds the notification, attaches a launch intent that carries the parsed params, and posts it.
 * A tap reopens the app with those extras, and reportNotifyClick turns them back into a
 * query-style string for Unity.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NotificationAgent {
	
	private static NotificationAgent instance = null;
	
	static final String AGENT_NAME = "NativeNotificationAgent";
	static final String CALLBACK_METHOD = "onNotify";
	/**
	 * Read once when the class loads; while it is null, scheduling and cancelling do nothing and
	 * showNotification takes the background-task path.
	 */
	static Activity activity = UnityPlayer.currentActivity;
	/**
	 * Pending alarms keyed by the decimal string of the notify id; the tasks fill and empty it,
	 * and removeAlarm deletes fired entries.
	 */
	static HashMap<String, ScheduledAlarm> alarms = new HashMap<String, ScheduledAlarm>();

	private NotificationAgent() {
	}

	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static NotificationAgent getInstance() {
		if (null == instance) {
			instance = new NotificationAgent();
		}
		return instance;
	}
	
	public static void showNotification(
			Context context,
			int notifyId,
			String smallIconName,
			String largeIconUri,
			String title,
			String text,
			String params,
			boolean enableLight,
			int lightColor,
			boolean enableSound,
			String soundUri,
			boolean enableVibrate) {
		
		// Falls back to the current Unity activity; with neither available, nothing is shown.
		if (context == null)
			context = UnityPlayer.currentActivity;
		if (context == null)
			return;
		
		// A blank title cancels the call. Blank text, icon name and sound are replaced by defaults
		// so the trims below never see null; params may stay null.
		if (NotificationUtils.isBlank(title))
			return;
		if (NotificationUtils.isBlank(text))
			text = "";
		if (NotificationUtils.isBlank(smallIconName))
			smallIconName = "app_icon";
		if (NotificationUtils.isBlank(largeIconUri))
			largeIconUri = "";
		if (NotificationUtils.isBlank(soundUri))
			soundUri = "";
		
		if (params != null)
			params = params.trim();
		
		title = title.trim();
		text = text.trim();
		smallIconName = smallIconName.trim();
		largeIconUri = largeIconUri.trim();
		soundUri = soundUri.trim();
		
		NotificationParams notificationParams = new NotificationParams();
		notificationParams.context = context;
		notificationParams.notifyId = notifyId;
		notificationParams.smallIcon = smallIconName;
		notificationParams.largeIconUri = largeIconUri;
		notificationParams.title = title;
		notificationParams.text = text;
		notificationParams.params = params;
		notificationParams.enableLight = enableLight;
		notificationParams.lightColor = lightColor;
		notificationParams.enableSound = enableSound;
		notificationParams.soundUri = soundUri;
		notificationParams.enableVibrate = enableVibrate;
		
		// With an activity, the work runs on its UI thread through ShowNotificationTask. Otherwise
		// a NotifyTask builds the notification on a background thread, and this call blocks for up
		// to 60 seconds, ignoring a timeout or failure.
		if (activity != null) {
			activity.runOnUiThread(new ShowNotificationTask(notificationParams));
		} else {
			NotifyTask task = new NotifyTask();
			task.execute(notificationParams);
			try {
				task.get(60, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
			}
		}
	}
	
	public void reportNotifyClick(Intent intent) {
		if (intent == null)
			return;
		
		// Read as a string because buildNotification stores it with putString; intents without it
		// are ignored.
		String notifyId = intent.getStringExtra("notifyId");
		if (notifyId == null)
			return;
		
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		
		Set<String> set = bundle.keySet();
		if (set == null || set.size() <= 0)
			return;
		
		// Joins every string extra as key=value separated by '&'. For example, extras notifyId "3"
		// and level "5" give "notifyId=3&level=5" in key-set order. Non-string extras return null
		// from getString and are skipped.
		String message = "";
		String[] keys = set.toArray(new String[set.size()]);
		if (keys != null && keys.length > 0) {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				if (key != null) {
					String value = bundle.getString(key);
					if (value != null) {
						if (message.length() > 0)
							message += "&";
						message += key + "=" + value;
					}
				}
			}
			
			// Sent even when no string value was found, in which case the message is empty.
			sendUnityMessage(CALLBACK_METHOD, message);
		}
	}
	
	public void scheduleNotification(
			int notifyId,
			String smallIconName,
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
		
		// A zero or negative delay shows the notification immediately, with the activity as
		// context, and schedules nothing.
		if (delaySeconds <= 0f) {
			showNotification(
					activity,
					notifyId,
					smallIconName, 
					largeIconUri,
					title, 
					text,
					params,
					enableLight, 
					lightColor, 
					enableSound,
					soundUri, 
					enableVibrate);
			return;
		}
		
		// Both tasks go to the same UI thread in this order, so any alarm pending for the id is
		// cancelled before the new one is set.
		cancelNotification(notifyId);
		
		if (activity != null) {
			activity.runOnUiThread(new ScheduleAlarmTask(
					this,
					notifyId,
					smallIconName,
					largeIconUri,
					title,
					text,
					params,
					enableLight,
					lightColor,
					enableSound,
					soundUri,
					enableVibrate,
					delaySeconds
					));
		}
	}
	
	public void cancelNotification(int notifyId) {
		if (activity != null) {
			activity.runOnUiThread(new CancelAlarmTask(
					this,
					notifyId
					));
		}
	}
	
	public void cancelAllNotifications() {
		if (activity != null) {
			activity.runOnUiThread(new CancelAllAlarmsTask(
					this
					));
		}
	}
	
	/**
	 * Called by AlarmReceiver once a scheduled notification has been shown.
	 */
	public static void removeAlarm(int notifyId) {
		String id = String.valueOf(notifyId);
		if (alarms.containsKey(id))
			alarms.remove(id);
	}
	
	private static void sendUnityMessage(String method, String msg) {
		if (null == msg) {
			msg = "";
		}
		// Unity delivers msg to the named method on the GameObject called AGENT_NAME.
		UnityPlayer.UnitySendMessage(AGENT_NAME, method, msg);
	}
	
	static boolean buildNotification(NotificationParams notificationParams) {
		if (notificationParams == null)
			return false;
		
		// If the drawable is not found (id 0), app_icon is used, as for a blank name.
		int resId = ResourceHelper.getResourceId(notificationParams.context, notificationParams.smallIcon, "drawable");
		if (resId <= 0)
			resId = ResourceHelper.getResourceId(notificationParams.context, "app_icon", "drawable");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationParams.context)
			.setContentTitle(notificationParams.title)
			.setContentText(notificationParams.text);
		
		// If app_icon is missing too, resId stays 0 and no small icon is set.
		if (resId > 0) {
			builder.setSmallIcon(resId);
		}
		
		boolean hasSetLight = false;
		// Blinks the LED 500 ms on and 500 ms off; a color of 0 leaves lights to DEFAULT_LIGHTS
		// below.
		if (notificationParams.enableLight && notificationParams.lightColor != 0) {
			builder.setLights(notificationParams.lightColor, 500, 500);
			hasSetLight = true;
		}
		
		// Only http and https URIs are fetched, and the fetch blocks this thread until the
		// download finishes or times out; other schemes or a failed download leave no large icon.
		if (!NotificationUtils.isBlank(notificationParams.largeIconUri)
			&& (notificationParams.largeIconUri.startsWith("http://") || notificationParams.largeIconUri.startsWith("https://"))) {
			
			Bitmap bitmap = NotificationUtils.downloadBitmap(notificationParams.largeIconUri);
			if (bitmap != null) {
				builder.setLargeIcon(bitmap);
			}
		}
		
		boolean hasSetSound = false;
		if (notificationParams.enableSound && !NotificationUtils.isBlank(notificationParams.soundUri)) {
			Uri soundUri = Uri.parse(notificationParams.soundUri);
			if (soundUri != null) {
				builder.setSound(soundUri);
				hasSetSound = true;
			}
		}
			
		Notification nt = builder.build();
		
		if (notificationParams.enableVibrate)
			nt.defaults |= Notification.DEFAULT_VIBRATE;
		
		// The default flags only cover what the builder was not given, so an explicit color or
		// sound URI takes priority.
		if (notificationParams.enableLight && hasSetLight == false)
			nt.defaults |= Notification.DEFAULT_LIGHTS;
		
		if (notificationParams.enableSound && hasSetSound == false)
			nt.defaults |= Notification.DEFAULT_SOUND;
		
		// Removes the notification from the shade once it is tapped.
		nt.flags |= Notification.FLAG_AUTO_CANCEL;
		
		PackageManager packageManager = notificationParams.context.getPackageManager();
		if (packageManager == null)
			return false;
		
		Intent i = packageManager.getLaunchIntentForPackage(notificationParams.context.getPackageName());
		
		Bundle bundle = new Bundle();
		// Stored first, and the params below may not override it; that check ignores case.
		bundle.putString("notifyId", String.valueOf(notificationParams.notifyId));
		
		if (notificationParams.params != null && notificationParams.params.length() > 0) {
			// Params "level=5&mode=hard" yield extras level "5" and mode "hard". Pieces without
			// '=', with an empty value, or with an empty key are dropped, and "a=b=c" keeps only
			// "b".
			String[] array = notificationParams.params.split("&");
			for (int j = 0;j < array.length; j++) {
				String str = array[j];
				String[] pairs = str.split("=");
				if (pairs != null && pairs.length > 1) {
					String key = pairs[0].trim();
					String value = pairs[1].trim();
					if (key.length() > 0) {
						if (!key.equalsIgnoreCase("notifyId"))
							bundle.putString(key, value);
					}
				}
			}
		}
		
		i.putExtras(bundle);
		
		// A per-id action, together with notifyId as the request code, keeps the PendingIntents of
		// different ids apart; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		i.setAction("com.evvivan.u3d.plugins.nativetools.notification.notify" + notificationParams.notifyId);
		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent pending = PendingIntent.getActivity(
				notificationParams.context, 
				notificationParams.notifyId, 
				i, 
                PendingIntent.FLAG_UPDATE_CURRENT);
		nt.contentIntent = pending;
		
		NotificationManager nm = (NotificationManager)notificationParams.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification already shown under it.
		nm.notify(notificationParams.notifyId, nt);
		
		return true;
	}
}
