/*
 * Subclasses UnityPlayerNativeActivity and forwards create, start, resume, pause, new intent,
 * activity result, stop, back and destroy to the AgentDispatcher singleton, each after the
 * superclass handler has run.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class NPUnityPlayerActivity extends UnityPlayerNativeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentDispatcher.getInstance().dispatchCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume passes getIntent(), but the dispatcher forwards only the first resume of the
		// process.
		AgentDispatcher.getInstance().dispatchResume(getIntent());
	}

	@Override
	public void onPause() {
		super.onPause();
		AgentDispatcher.getInstance().dispatchPause(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AgentDispatcher.getInstance().dispatchNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AgentDispatcher.getInstance().dispatchActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AgentDispatcher.getInstance().dispatchStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AgentDispatcher.getInstance().dispatchStop();
	}

	@Override
	public void onBackPressed() {
		// Returning without calling super keeps the activity open when an agent consumed the back
		// press.
		if (AgentDispatcher.getInstance().dispatchBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AgentDispatcher.getInstance().dispatchDestroy();
	}
}
