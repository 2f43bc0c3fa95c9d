/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which the game brings.
 * It is not the engine: it keeps the current activity, prints and records each message sent to a
 * Unity object, and offers the player members that the plug-ins call with a plain View.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as "<object> <method> <text>", in the order sent. */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	/** The player settings of the game; a test or example fills it before the player starts. */
	public static final Bundle settings = new Bundle();

	/** What reached the player, such as "init 2", "resume", "keyDown 4", for tests and examples to read. */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	private final View view;

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
		// A plain focusable View, whereas the engine's UnityPlayer is itself a FrameLayout that
		// hosts the GL surface.
		view = new View(activity);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	/**
	 * Nothing reaches a Unity object: the message is only printed and recorded, where the engine
	 * would deliver it to the named object's method.
	 */
	public static void UnitySendMessage(String object, String method, String text) {
		String line = object + " " + method + " " + text;
		System.out.println("UnitySendMessage " + line);
		messages.add(line);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean translucent) {
		events.add("init " + glesMode);
	}

	public View getView() {
		return view;
	}

	public void resume() {
		events.add("resume");
	}

	public void pause() {
		events.add("pause");
	}

	public void quit() {
		events.add("quit");
	}

	public void configurationChanged(Configuration configuration) {
		events.add("configurationChanged " + configuration.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		events.add("windowFocusChanged " + hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		events.add("keyMultiple " + keyCode + " " + count);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		events.add("keyDown " + keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		events.add("keyUp " + keyCode);
		return true;
	}
}
