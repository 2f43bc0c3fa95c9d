/*
 * Checks the dispatcher that fans an activity's lifecycle, back presses and results out to agent
 * classes and, for billing request codes, to Unity messages. Each test resets the AgentDispatcher
 * singleton and the fake UnityPlayer and NPActivity records. agentFound then registers NPActivity
 * as the only agent, so its calls list shows what reached agents. Every game activity variant runs
 * the same script, the custom activity is checked against the player's own events, and results are
 * decoded back from their Base64 parcels.
 */
package com.evvivan.u3d.plugins.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evvivan.u3d.plugins.probe.NPActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AgentDispatcherTest {

	/**
	 * The dispatcher keeps agents as class names, so the probe is registered by this string.
	 */
	private static final String PROBE = "com.evvivan.u3d.plugins.probe.NPActivity";

	/** A game activity on AgentActivity, calling its dispatch methods from the lifecycle. */
	public static class GameAgentActivity extends AgentActivity {
		/**
		 * Each callback hands straight to its dispatch method and calls no super method itself.
		 */
		@Override protected void onCreate(Bundle b) { dispatchCreate(b); }
		@Override protected void onStart() { dispatchStart(); }
		@Override protected void onResume() { dispatchResume(); }
		@Override protected void onPause() { dispatchPause(); }
		@Override protected void onStop() { dispatchStop(); }
		@Override protected void onDestroy() { dispatchDestroy(); }
		@Override public void onBackPressed() { dispatchBackPressed(); }
	}

	/** A game activity that calls the static hooks. */
	public static class GameUtilityActivity extends Activity {
		@Override protected void onCreate(Bundle b) { super.onCreate(b); NPUnityPlayerActivityUtility.onCreate(b); }
		@Override protected void onStart() { super.onStart(); NPUnityPlayerActivityUtility.onStart(); }
		@Override protected void onResume() { super.onResume(); NPUnityPlayerActivityUtility.onResume(getIntent()); }
		@Override protected void onPause() { super.onPause(); NPUnityPlayerActivityUtility.onPause(getIntent()); }
		@Override protected void onStop() { super.onStop(); NPUnityPlayerActivityUtility.onStop(); }
		@Override protected void onDestroy() { super.onDestroy(); NPUnityPlayerActivityUtility.onDestroy(); }
		/**
		 * The hook returns true when the base should handle back; with consumeBack set, the probe
		 * claims the press and the hook returns false, so the activity stays open.
		 */
		@Override public void onBackPressed() { if (NPUnityPlayerActivityUtility.onBackPressed()) super.onBackPressed(); }
	}

	@Before
	public void reset() throws Exception {
		// Nulls the singleton so getInstance builds a new dispatcher; without this, agents
		// registered in one test would carry into the next.
		Field instance = AgentDispatcher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UnityPlayer.messages.clear();
		UnityPlayer.events.clear();
		UnityPlayer.settings.clear();
		NPActivity.calls.clear();
		// Static probe state, cleared for the same reason.
		NPActivity.consumeBack = false;
	}

	/** Plays the dex scan's part, which needs a device: the probe agent joins the list. */
	@SuppressWarnings("unchecked")
	private static void agentFound() throws Exception {
		Field classes = AgentDispatcher.class.getDeclaredField("activityClasses");
		classes.setAccessible(true);
		((List<String>) classes.get(AgentDispatcher.getInstance())).add(PROBE);
	}

	private static String decodeExtra(String encoded, String key) {
		// Reverses the relay's encoding: Base64 text to marshalled bytes, then the Intent written
		// into them.
		byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the position at the end, so it must be rewound to 0 before readValue.
		parcel.setDataPosition(0);
		Intent intent = (Intent) parcel.readValue(Intent.class.getClassLoader());
		// Returns the parcel to its pool; the intent already read from it is still usable.
		parcel.recycle();
		return intent.getAction() + " " + intent.getStringExtra(key);
	}

	@Test
	public void everyActivityForwardsLifecycleAndBack() throws Exception {
		List<Class<? extends Activity>> games = Arrays.asList(NPUnityPlayerActivity.class, NPBXUnityPlayerActivity.class,
				NPQCARUnityPlayerActivity.class, GameAgentActivity.class, GameUtilityActivity.class);
		for (Class<? extends Activity> game : games) {
			// Called by hand because @Before runs once per test, not once per activity class.
			reset();
			agentFound();
			// The probe consumes the first back press, so the activity must not finish; the second
			// is left to the base and finishes it.
			NPActivity.consumeBack = true;
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(game, new Intent("launch")).setup();
			controller.get().onBackPressed();
			assertFalse(game.getName(), controller.get().isFinishing());
			NPActivity.consumeBack = false;
			controller.get().onBackPressed();
			assertTrue(game.getName(), controller.get().isFinishing());
			controller.pause().stop().destroy();
			// Both back presses reach the agent, and onResume records the launch intent's action.
			assertEquals(game.getName(), Arrays.asList("onCreate", "onStart", "onResume launch", "onBackPressed",
					"onBackPressed", "onPause", "onStop", "onDestroy"), NPActivity.calls);
		}
	}

	@Test
	public void backWithoutAgentsReachesTheBase() {
		// No agentFound here: with no agents, back falls through to the base activity.
		ActivityController<NPUnityPlayerActivity> controller = Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void onlyFirstResumeThenNewIntentsReachAgents() throws Exception {
		agentFound();
		ActivityController<NPUnityPlayerActivity> controller =
				Robolectric.buildActivity(NPUnityPlayerActivity.class, new Intent("launch")).setup();
		// A plain pause and resume adds onPause but no second onResume; only the resume after the
		// new intent is forwarded, with that intent's action.
		controller.pause().resume();
		controller.newIntent(new Intent("again"));
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume launch", "onPause", "onResume again"), NPActivity.calls);
	}

	@Test
	public void customActivityHostsThePlayer() throws Exception {
		// Only created so far, so the probe added next sees no onCreate or onStart.
		ActivityController<NPCustomUnityPlayerActivity> controller = Robolectric.buildActivity(NPCustomUnityPlayerActivity.class).create();
		agentFound();
		controller.start().postCreate(null).resume().visible();
		NPCustomUnityPlayerActivity activity = controller.get();
		// The fullscreen flag is on by default and off when hide_status_bar is false, as checked
		// below.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).isFocused());
		// 4 is KEYCODE_BACK; the player logs the press as keyDown 4 and keyUp 4.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.onWindowFocusChanged(true);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// ORIENTATION_LANDSCAPE is 2, logged as configurationChanged 2.
		activity.onConfigurationChanged(landscape);
		controller.pause().newIntent(new Intent("again"));
		activity.onActivityResult(19900, Activity.RESULT_OK, null);
		controller.stop().destroy();
		// init 1 comes with no gles_mode setting, and init 2 below follows gles_mode set to 2.
		assertEquals(Arrays.asList("init 1", "resume", "keyDown 4", "keyUp 4", "windowFocusChanged true",
				"configurationChanged 2", "pause", "quit"), UnityPlayer.events);
		// onResume null because the activity was built without an intent action; no onPause or
		// onStop reaches the agents from this activity, and -1 is RESULT_OK.
		assertEquals(Arrays.asList("onResume null", "onResume again", "onActivityResult 19900 -1", "onDestroy"), NPActivity.calls);

		UnityPlayer.settings.putBoolean("hide_status_bar", false);
		UnityPlayer.settings.putInt("gles_mode", 2);
		activity = Robolectric.buildActivity(NPCustomUnityPlayerActivity.class).setup().get();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(UnityPlayer.events.contains("init 2"));
	}

	@Test
	public void activityResultsFallBackToUnity() {
		Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		AgentDispatcher dispatcher = AgentDispatcher.getInstance();
		// Data may be null; the Google message then ends with an empty third field after -1.
		dispatcher.dispatchActivityResult(19764, Activity.RESULT_OK, null);
		dispatcher.dispatchActivityResult(19766, Activity.RESULT_CANCELED, new Intent("samsung").putExtra("k", "v1"));
		dispatcher.dispatchActivityResult(19768, Activity.RESULT_OK, new Intent("smart").putExtra("k", "v2"));
		// 12345 matches no billing code and produces no message.
		dispatcher.dispatchActivityResult(12345, Activity.RESULT_OK, new Intent("dropped"));

		assertEquals(3, UnityPlayer.messages.size());
		assertEquals("GoogleIABAgent onActivityResult 19764|||-1|||", UnityPlayer.messages.get(0));
		// The limit of 3 yields agent, onActivityResult and the payload kept whole.
		String[] samsung = UnityPlayer.messages.get(1).split(" ", 3);
		assertEquals("SamsungIAPAgent onActivityResult", samsung[0] + " " + samsung[1]);
		String[] fields = samsung[2].split("\\|\\|\\|");
		assertEquals("19766", fields[0]);
		// RESULT_CANCELED is 0.
		assertEquals("0", fields[1]);
		assertEquals("samsung v1", decodeExtra(fields[2], "k"));
		String[] smart = UnityPlayer.messages.get(2).split(" ", 3);
		assertEquals("SmartIAPAgent", smart[0]);
		assertEquals("smart v2", decodeExtra(smart[2].split("\\|\\|\\|")[2], "k"));
	}

	@Test
	public void resultCodeResourceNamesTheAgent() {
		ActivityController<NPUnityPlayerActivity> controller = Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		// 19900 goes to the agent's onActivityResult and produces no Unity message.
		controller.get().onActivityResult(19900, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("onActivityResult 19900 -1"), NPActivity.calls);
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
