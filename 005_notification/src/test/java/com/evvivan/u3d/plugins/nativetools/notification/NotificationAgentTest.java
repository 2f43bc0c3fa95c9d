/*
 * Robolectric tests that drive NotificationAgent through its static and instance entry points.
 * They check posted notifications, the shadow AlarmManager's alarms, the static alarms map and the
 * messages Unity would receive. startGame resets every piece of static state before each test so
 * that tests cannot see each other's alarms or dispatcher. serveIcon serves a real PNG over
 * loopback HTTP for the large icon. fire delivers an alarm's PendingIntent and drains the main
 * looper before the posted title is read back.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationAgentTest {

	private ActivityController<NPUnityPlayerActivity> game;
	private NotificationManager notifications;
	private AlarmManager alarmManager;
	private HttpServer server;

	@Before
	public void startGame() throws Exception {
		// AgentDispatcher.instance is a static singleton, so it is cleared by reflection to make
		// each test build a fresh one against its own activity.
		Field dispatcher = Class.forName("com.evvivan.u3d.plugins.common.AgentDispatcher").getDeclaredField("instance");
		dispatcher.setAccessible(true);
		dispatcher.set(null, null);
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		NotificationAgent.activity = game.get();
		// alarms is static, so entries left by an earlier test would break the key-set assertions
		// below.
		NotificationAgent.alarms.clear();
		// The device lists the game's launcher activity.
		Context context = game.get();
		ComponentName launcher = new ComponentName(context, NPUnityPlayerActivity.class);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Encodes a 4x4 PNG and serves it on loopback. Port 0 lets the OS pick a free port, which is
	 * read back from getAddress to build the URL. stopServer shuts the server down after the test.
	 */
	private String serveIcon() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
	}

	private void schedule(int id, String title, float delay) {
		// All arguments are fixed except id, title and delay; the "a=1" params give the
		// notification some extras.
		NotificationAgent.getInstance().scheduleNotification(id, "", "", title, "text", "a=1", false, 0, false, "", false, delay);
	}

	/**
	 * send only queues delivery, so idling the main looper runs it and posts the notification
	 * before it is read. The id comes from the saved intent's notifyId int extra, or 0 when that
	 * extra is absent.
	 */
	private String fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getNotification(shadowOf(alarm.operation).getSavedIntent().getIntExtra("notifyId", 0))
				.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void showNowPostsTitleTextIconAndParams() throws Exception {
		String icon = serveIcon();
		// The title " Sale " is expected back trimmed and the blank small icon " " falls back to
		// app_icon. In the params, the test expects the caller's notifyId=9 to be replaced by id 7
		// and the bare "c" to be dropped.
		NotificationAgent.showNotification(null, 7, " ", icon, " Sale ", "50% off", "a=1&b=2&notifyId=9&c", true, 0, false, "", true);

		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("50% off", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		int appIcon = game.get().getResources().getIdentifier("app_icon", "drawable", game.get().getPackageName());
		assertEquals(appIcon, posted.getSmallIcon().getResId());
		// An icon name with no matching drawable also resolves to app_icon.
		NotificationAgent.showNotification(null, 6, "no_such_icon", null, "Gift", "", "", false, 0, false, null, false);
		assertEquals(appIcon, shadowOf(notifications).getNotification(6).getSmallIcon().getResId());
		// The served URL is expected to be downloaded and set as the large icon.
		assertNotNull(posted.getLargeIcon());
		// The flags passed above must yield exactly vibrate and lights, so DEFAULT_SOUND must not
		// be set.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, posted.defaults);
		Bundle extras = shadowOf(posted.contentIntent).getSavedIntent().getExtras();
		assertEquals(new HashSet<>(Arrays.asList("notifyId", "a", "b")), extras.keySet());
		assertEquals("7", extras.getString("notifyId"));
		assertEquals("2", extras.getString("b"));
	}

	@Test
	public void blankTitlePostsNothing() {
		// Zero delay would post at once, so the null below shows that a whitespace-only title is
		// rejected rather than deferred.
		NotificationAgent.getInstance().scheduleNotification(3, null, null, "  ", "text", null, false, 0, false, null, false, 0f);
		assertNull(shadowOf(notifications).getNotification(3));
	}

	@Test
	public void alarmsScheduledBackToBackFireWithTheirOwnContent() throws Exception {
		schedule(5, "Later", 30f);
		schedule(6, "Even later", 60f);
		// Two distinct ids give two alarms, and alarms is keyed by the id as a string.
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals(new HashSet<>(Arrays.asList("5", "6")), NotificationAgent.alarms.keySet());
		assertNull(shadowOf(notifications).getNotification(5));

		// The earliest alarm fires first. Each alarm shows its own title, so the two
		// PendingIntents do not share content, and firing one removes only its map entry.
		assertEquals("Later", fire(shadowOf(alarmManager).getNextScheduledAlarm()));
		assertEquals(new HashSet<>(Arrays.asList("6")), NotificationAgent.alarms.keySet());
		assertEquals("Even later", fire(shadowOf(alarmManager).getNextScheduledAlarm()));
		assertTrue(NotificationAgent.alarms.isEmpty());
	}

	@Test
	public void repeatedIdReplacesItsAlarmAndContent() throws Exception {
		schedule(5, "First", 30f);
		// Reusing id 5 leaves a single alarm, and that alarm carries the later title.
		schedule(5, "Second", 60f);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals("Second", fire(shadowOf(alarmManager).getNextScheduledAlarm()));
	}

	@Test
	public void cancelOneThenAll() throws Exception {
		schedule(1, "One", 30f);
		schedule(2, "Two", 30f);
		schedule(3, "Three", 30f);
		// Cancelling id 2 removes both its alarm and its map entry; cancelAllNotifications then
		// clears what remains.
		NotificationAgent.getInstance().cancelNotification(2);
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals(new HashSet<>(Arrays.asList("1", "3")), NotificationAgent.alarms.keySet());

		NotificationAgent.getInstance().cancelAllNotifications();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertTrue(NotificationAgent.alarms.isEmpty());
	}

	@Test
	public void tapReportsIdAndParamsToUnity() {
		NotificationAgent.showNotification(null, 8, "app_icon", null, "Gift", "", "a=1&b=2", false, 0, false, null, false);
		Intent tap = shadowOf(shadowOf(notifications).getNotification(8).contentIntent).getSavedIntent();
		// Delivering the saved tap intent to the running activity as a new intent should produce
		// exactly one onNotify message.
		game.newIntent(tap);

		assertEquals(1, UnityPlayer.messages.size());
		String message = UnityPlayer.messages.get(0);
		assertTrue(message, message.startsWith("NativeNotificationAgent onNotify "));
		// substring(33) drops the prefix "NativeNotificationAgent onNotify " (23 + 1 + 8 + 1 = 33
		// characters). The pairs are compared as a set because their order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("notifyId=8", "a=1", "b=2")),
				new HashSet<>(Arrays.asList(message.substring(33).split("&"))));
	}
}
