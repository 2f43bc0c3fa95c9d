package com.evvivan.u3d.plugins.probe;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** An agent as the dex scan would find it: records each event it gets. */
public class NPActivity {
	public static final List<String> calls = new ArrayList<String>();
	public static boolean consumeBack;

	public static void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
	public static void onStart() { calls.add("onStart"); }
	/**
	 * Records the intent's action; an intent without one records null, and a null intent would
	 * throw.
	 */
	public static void onResume(Intent intent) { calls.add("onResume " + intent.getAction()); }
	public static void onPause(Intent intent) { calls.add("onPause"); }
	public static void onStop() { calls.add("onStop"); }
	public static void onDestroy() { calls.add("onDestroy"); }
	/**
	 * Returns consumeBack, where true means the agent took the press and the activity should stay.
	 */
	public static boolean onBackPressed() { calls.add("onBackPressed"); return consumeBack; }
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode + " " + resultCode);
	}
}
