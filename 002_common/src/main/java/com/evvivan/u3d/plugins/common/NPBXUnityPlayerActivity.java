/*
 * Subclasses BXUnity3dActivity so each lifecycle callback first runs the superclass handler and
 * then forwards the event to the AgentDispatcher singleton, whose first use builds the list of
 * agent classes. Resume and pause pass getIntent(), while onNewIntent passes the newly delivered
 * intent.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.os.Bundle;

import com.bx.unity3d.BXUnity3dActivity;

public class NPBXUnityPlayerActivity extends BXUnity3dActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentDispatcher.getInstance().dispatchCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume of the process reaches the agents; the dispatcher drops later
		// ones.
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
		// Default back handling runs only when no agent reported the press as consumed.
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
