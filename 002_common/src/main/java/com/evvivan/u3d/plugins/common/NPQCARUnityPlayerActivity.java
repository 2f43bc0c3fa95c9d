/*
 * Subclasses QCARPlayerNativeActivity and hooks each of its lifecycle callbacks. It calls the
 * superclass first and the AgentDispatcher singleton after, so agent classes see every event the
 * activity receives. Resume and pause hand over getIntent(), which keeps the launch intent unless
 * setIntent changes it, while onNewIntent forwards the freshly delivered intent.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.os.Bundle;

import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;

public class NPQCARUnityPlayerActivity extends QCARPlayerNativeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentDispatcher.getInstance().dispatchCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// super.onBackPressed runs only if no agent's onBackPressed returned true.
		if (AgentDispatcher.getInstance().dispatchBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The dispatcher hears of destroy after the superclass has finished its own teardown.
		super.onDestroy();
		AgentDispatcher.getInstance().dispatchDestroy();
	}
}
