/*
 * Drives the notification agent: immediate notifications (one with a downloaded large icon),
 * scheduled ones through AlarmManager, cancellation, and taps delivered back to the activity. A
 * local server serves an 8×8 PNG as the icon URL. print reads a posted notification from the
 * shadow NotificationManager, and alarm counts come from the shadow AlarmManager. Later steps rely
 * on notifications 1 and 4 still being posted when their tap intents are replayed.
 */
package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.evvivan.u3d.plugins.nativetools.notification.NotificationAgent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 005_notification: show, schedule, cancel and tap notifications as a game script does. */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

	/**
	 * Set in run; print reads posted notifications from its shadow.
	 */
	private NotificationManager notifications;
	/**
	 * Set in run; the alarm counts and the fired alarm come from its shadow.
	 */
	private AlarmManager alarms;

	private void print(int id) {
		// Returns null when no notification with that id is posted, which prints "none".
		Notification n = shadowOf(notifications).getNotification(id);
		if (n == null) {
			System.out.println("notification " + id + ": none");
			return;
		}
		// The content intent's saved intent is what a tap delivers. A TreeSet sorts its extra
		// keys, so the printed order stays the same every run.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		System.out.println("notification " + id + ": title=" + n.extras.getString(Notification.EXTRA_TITLE)
				+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " largeIcon=" + (n.getLargeIcon() != null)
				+ " tap extras=" + new TreeSet<String>(tap.getExtras().keySet()));
	}

	@Test
	public void run() throws Exception {
		ActivityController<NPUnityPlayerActivity> game = Game.start(new Intent());
		notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
		NotificationAgent agent = NotificationAgent.getInstance();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 ARGB image compressed to PNG gives the icon URL a real image to download.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			// png.size() is the encoded byte count, matching what writeTo sends.
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		String icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";

		Game.step("N1 show now: with params and a large icon, with the static call, and with a blank title");
		// A delay of 0f shows the notification at once, and the icon URL points at the local
		// server.
		agent.scheduleNotification(1, "app_icon", icon, "Daily bonus", "Come back for gold", "bonus=gold&day=3", true, 0xff00ff00, true, "", true, 0f);
		NotificationAgent.showNotification(null, 2, null, null, "Energy full", "Play now", null, false, 0, false, null, false);
		// The title is only spaces, so print shows what a blank title produces.
		agent.scheduleNotification(3, "", "", "  ", "no title", "", false, 0, false, "", false, 0f);
		print(1);
		print(2);
		print(3);
		// The server is stopped after step N1, the only step that uses the icon URL.
		server.stop(0);

		Game.step("N2 schedule in 60 s and 120 s, then id 4 again: it replaces its alarm");
		agent.scheduleNotification(4, "", "", "Chest ready", "Open it", "chest=1", false, 0, false, "", false, 60f);
		agent.scheduleNotification(5, "", "", "Event starts", "Join", "", false, 0, false, "", false, 120f);
		// The same id 4 is scheduled again with 90 s, so the count printed next shows whether an
		// alarm was added or replaced.
		agent.scheduleNotification(4, "", "", "Chest ready!", "Open it now", "chest=2", false, 0, false, "", false, 90f);
		System.out.println("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
		Game.step("N2 the alarm of id 4 fires");
		// getNextScheduledAlarm returns the earliest alarm. Id 4 is earliest at either 60 s or 90
		// s, against 120 s for id 5, and sending its PendingIntent stands for the alarm firing.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		// Idling delivers the broadcast so the notification is posted before print reads it.
		Game.idle();
		print(4);
		System.out.println("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());

		Game.step("N3 cancel id 5, cancel id 99 that was never set, then cancel all");
		// Id 6 is added first so that cancelling id 5 and cancelAllNotifications both have alarms
		// to remove.
		agent.scheduleNotification(6, "", "", "Later", "", "", false, 0, false, "", false, 30f);
		agent.cancelNotification(5);
		agent.cancelNotification(99);
		System.out.println("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
		agent.cancelAllNotifications();
		System.out.println("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());

		Game.step("N4 the player taps notifications 1 and 4, and the launcher icon (no notification)");
		// Replaying the saved tap intent through newIntent is what the activity gets when the
		// player taps the notification.
		game.newIntent(shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent());
		game.newIntent(shadowOf(shadowOf(notifications).getNotification(4).contentIntent).getSavedIntent());
		// The launcher intent carries no notification extras.
		game.newIntent(game.get().getPackageManager().getLaunchIntentForPackage(game.get().getPackageName()));
	}
}
