/*
 * Static entry points that let an activity forward its own callbacks to the AgentDispatcher
 * singleton. Unlike the activity subclasses, they call no superclass handler, so the caller runs
 * its own lifecycle code.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.os.Bundle;

public class NPUnityPlayerActivityUtility {

	public static void onCreate(Bundle savedInstanceState) {
		AgentDispatcher.getInstance().dispatchCreate(savedInstanceState);
	}

	public static void onResume(Intent intent) {
		AgentDispatcher.getInstance().dispatchResume(intent);
	}

	public static void onPause(Intent intent) {
		AgentDispatcher.getInstance().dispatchPause(intent);
	}

	public static void onNewIntent(Intent intent) {
		AgentDispatcher.getInstance().dispatchNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		AgentDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data);
	}

	public static void onStart() {
		AgentDispatcher.getInstance().dispatchStart();
	}

	public static void onStop() {
		AgentDispatcher.getInstance().dispatchStop();
	}

	/**
	 * Returns true when the caller should go on with default back handling, and false when an
	 * agent consumed the press.
	 */
	public static boolean onBackPressed() {
		return AgentDispatcher.getInstance().dispatchBackPressed();
	}

	public static void onDestroy() {
		AgentDispatcher.getInstance().dispatchDestroy();
	}

}
