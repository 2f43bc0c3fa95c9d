/*
 * Checks that the game's activity forwards notification taps, activity results, lifecycle events
 * and Back, and that a custom activity hosts the Unity player under different settings. Game.start
 * launches NPUnityPlayerActivity with tap extras, and the ActivityController then delivers new
 * intents and lifecycle changes. The custom-activity runs share the static UnityPlayer.events list
 * and UnityPlayer.settings. These are cleared or overwritten before each run, so every run prints
 * only its own events and window flags.
 */
package com.evvivan.u3d.example;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evvivan.u3d.plugins.common.NPCustomUnityPlayerActivity;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 002_common: the game's activity forwards its events; results and notification taps reach Unity. */
@RunWith(RobolectricTestRunner.class)
public class CommonExample {

	@Test
	public void run() throws Exception {
		Game.step("C4 the game starts from a notification tap (first resume)");
		// The notifyId and reward extras are on the launch intent, so the first resume already
		// sees a tap.
		ActivityController<NPUnityPlayerActivity> game = Game.start(new Intent().putExtra("notifyId", "12").putExtra("reward", "gold"));

		Game.step("C4 taps while running (new intents), then an intent that is no tap");
		game.newIntent(new Intent().putExtra("notifyId", "13"));
		game.newIntent(new Intent().putExtra("notifyId", "14").putExtra("reward", "gems"));
		// No notifyId extra here, so this intent only shows how a non-tap intent is treated.
		game.newIntent(new Intent().putExtra("reward", "none"));

		Game.step("C3 activity results: Samsung IAP without data, Smart IAP with data, an unknown code");
		// Null data checks the result path that has no intent to read.
		game.get().onActivityResult(19766, Activity.RESULT_CANCELED, null);
		game.get().onActivityResult(19768, Activity.RESULT_OK, new Intent("purchase").putExtra("item", "sword"));
		// Request code 4242 is not one of the codes used elsewhere in these examples, so this
		// result shows the unknown case.
		game.get().onActivityResult(4242, Activity.RESULT_OK, new Intent("nobody"));

		Game.step("C1 lifecycle: pause, resume, Back (no agent consumes it)");
		game.pause().resume();
		game.get().onBackPressed();
		System.out.println("finishing after Back: " + game.get().isFinishing());
		// The activity is paused and stopped before it is destroyed, following the Android
		// lifecycle order.
		game.pause().stop().destroy();

		Game.step("C2 custom activity hosts the player until it is destroyed: default settings, then hide_status_bar=false and gles_mode=2");
		for (int run = 0; run < 2; run++) {
			// UnityPlayer.events is static and shared by every activity, so it is cleared each run
			// to print only that run's events.
			UnityPlayer.events.clear();
			// The settings are only added in the second run, so the first run shows the defaults.
			if (run == 1) {
				UnityPlayer.settings.putBoolean("hide_status_bar", false);
				UnityPlayer.settings.putInt("gles_mode", 2);
			}
			ActivityController<NPCustomUnityPlayerActivity> custom = Robolectric.buildActivity(NPCustomUnityPlayerActivity.class).setup();
			custom.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			custom.pause().stop().destroy();
			// The flags are read after destroy; the window still holds the attributes set while
			// the activity was live.
			boolean fullscreen = (custom.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			System.out.println("fullscreen=" + fullscreen + " player got " + UnityPlayer.events);
		}
		Game.step("C2 a mistaken setting: hide_status_bar as text \"false\" is no boolean, so the default (fullscreen) stays");
		// Clearing the settings removes the second run's overrides, so only the string entry is
		// present.
		UnityPlayer.settings.clear();
		UnityPlayer.settings.putString("hide_status_bar", "false");
		NPCustomUnityPlayerActivity custom = Robolectric.buildActivity(NPCustomUnityPlayerActivity.class).setup().get();
		System.out.println("fullscreen=" + ((custom.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
	}
}
