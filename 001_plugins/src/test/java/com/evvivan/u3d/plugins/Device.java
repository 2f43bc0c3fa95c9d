/*
 * Test helpers that drive the plugins under Robolectric. startGame clears each agent singleton's
 * static instance by reflection, resets the fake PurchasingManager and the Unity message list,
 * builds the Unity activity and points UiHelper at it. It also grants the network and billing
 * permissions, and tests call it first. until and messages run the main looper and drain
 * UnityPlayer.messages. server starts a local HTTP endpoint whose address url builds.
 */
package com.evvivan.u3d.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device's part in 001's tests: a fresh game, the store apps installed on it, and Unity's messages. */
public class Device {

	/**
	 * Each class named here must declare a static field called instance, or startGame throws
	 * NoSuchFieldException.
	 */
	private static final String[] SINGLETONS = { "com.evvivan.u3d.plugins.common.AgentDispatcher",
			"com.evvivan.u3d.plugins.smartiap.SmartIapAgent", "com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent",
			"com.evvivan.u3d.plugins.amazon.iap.AmazonIapAgent", "com.evvivan.u3d.plugins.google.iab.GoogleIabAgent",
			"com.evvivan.u3d.plugins.google.iab.UnityBillingAgent" };

	public static ActivityController<NPUnityPlayerActivity> startGame() throws Exception {
		for (String singleton : SINGLETONS) {
			Field instance = Class.forName(singleton).getDeclaredField("instance");
			instance.setAccessible(true);
			// The null target is allowed because the field is static.
			instance.set(null, null);
		}
		PurchasingManager.reset();
		UnityPlayer.messages.clear();
		// setup takes the activity through its lifecycle up to resumed, before UiHelper's static
		// activity field is set.
		ActivityController<NPUnityPlayerActivity> game = Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		Field uiActivity = Class.forName("com.evvivan.u3d.plugins.samsung.iap.UiHelper").getDeclaredField("activity");
		uiActivity.setAccessible(true);
		uiActivity.set(null, game.get());
		// The permissions are granted after setup, so the activity's creation already ran without
		// them.
		shadowOf(game.get().getApplication()).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE, "com.android.vending.BILLING");
		return game;
	}

	/** An app on the device, with a label and a signature of its own. */
	public static void install(String packageName, String label) {
		Application application = (Application) UnityPlayer.currentActivity.getApplicationContext();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// Every app installed this way gets the same signature bytes.
		info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		shadowOf(application.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper (and waits for work on other threads) until a message starting with prefix comes; returns and clears the messages. */
	public static List<String> until(String prefix) throws InterruptedException {
		// At most 500 rounds with 10 ms sleeps, roughly five seconds. After that the messages are
		// returned even if none matched.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean arrived = false;
			// The |= keeps scanning every message; the loop breaks only after a full pass finds a
			// match.
			for (String message : UnityPlayer.messages)
				arrived |= message.startsWith(prefix);
			if (arrived)
				break;
			Thread.sleep(10);
		}
		return messages();
	}

	public static List<String> messages() {
		shadowOf(Looper.getMainLooper()).idle();
		// Copying before clearing lets the caller keep the list while new messages accumulate in
		// UnityPlayer.messages.
		List<String> messages = new ArrayList<String>(UnityPlayer.messages);
		UnityPlayer.messages.clear();
		return messages;
	}

	/** The game's verification server: answers each form POST with "ok:" and the form. */
	public static HttpServer server() throws Exception {
		// Port 0 makes the system pick a free port, which url reads back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/verify", exchange -> {
			// Example: a form body "a=1" is answered with status 200, the exact byte length and
			// the body "ok:a=1".
			byte[] body = ("ok:" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			// Closing the response stream finishes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		// The path must match the context created in server.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}
}
