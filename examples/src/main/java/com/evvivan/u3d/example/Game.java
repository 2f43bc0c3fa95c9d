/*
 * Test helpers shared by every example. start grants the manifest's permissions and builds the
 * resumed player activity. step and idle drain the main looper so queued work finishes before
 * output. until polls the looper for a new Unity message with a given prefix. server starts a
 * local HTTP endpoint that answers every POST. Examples call start first and then mix step, idle
 * and until while the agents run.
 */
package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device's and the game's part in the examples: start the game, grant its permissions, print steps. */
class Game {

	static ActivityController<NPUnityPlayerActivity> start(Intent launch) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// GET_PERMISSIONS fills requestedPermissions from the manifest. The field is null when
		// none are declared, which is why it is checked.
		PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null)
			shadowOf(application).grantPermissions(info.requestedPermissions);
		// setup() runs create, start, postCreate, resume and visible, so callers get an activity
		// that is already resumed.
		return Robolectric.buildActivity(NPUnityPlayerActivity.class, launch).setup();
	}

	static void step(String text) {
		// Idling before the header prints the previous step's output above the next step's title.
		idle();
		System.out.println("-- " + text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until Unity gets a new message starting with prefix (work on other threads), at most 5 s. */
	static void until(String prefix) throws InterruptedException {
		// Only messages added after this call are checked, so an older message with the same
		// prefix does not end the wait.
		int seen = UnityPlayer.messages.size();
		// 500 rounds of a 10 ms sleep give the 5 s cap. On timeout the method just returns, so the
		// caller goes on without failing.
		for (int i = 0; i < 500; i++) {
			idle();
			for (String message : UnityPlayer.messages.subList(seen, UnityPlayer.messages.size()))
				if (message.startsWith(prefix))
					return;
			Thread.sleep(10);
		}
	}

	/** A local stand-in for the game's server: answers every POST with a text made from its form. */
	static HttpServer server(String path) throws Exception {
		// Port 0 lets the system choose a free port; callers read it back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// For example, the form "sku=gold&sig=x" (14 chars) gives "verified sku=gold, 14 bytes
			// of purchase". form.length() counts chars, which equal bytes only for ASCII input.
			byte[] body = ("verified " + form.split("&")[0] + ", " + form.length() + " bytes of purchase").getBytes("UTF-8");
			// The declared length must equal the encoded body's byte count, so the body is built
			// before the headers are sent.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
