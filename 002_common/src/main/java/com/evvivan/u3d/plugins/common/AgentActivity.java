/*
 * Extends FBUnityPlayerActivity with dispatch methods that each run the matching superclass
 * lifecycle handler and then pass the same event to the AgentDispatcher singleton. They are not
 * overrides, so nothing happens unless some caller invokes them. Back press reaches the superclass
 * only when the dispatcher allows it.
 */
package com.evvivan.u3d.plugins.common;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.unity.FBUnityPlayerActivity;

public class AgentActivity extends FBUnityPlayerActivity {
	public void dispatchCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentDispatcher.getInstance().dispatchCreate(savedInstanceState);
	}

	public void dispatchResume() {
		super.onResume();
		AgentDispatcher.getInstance().dispatchResume(getIntent());
	}

	public void dispatchPause() {
		super.onPause();
		AgentDispatcher.getInstance().dispatchPause(getIntent());
	}
	
	public void dispatchNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AgentDispatcher.getInstance().dispatchNewIntent(intent);
	}

	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AgentDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data);
	}
	
	protected void dispatchStart() {
		super.onStart();
		AgentDispatcher.getInstance().dispatchStart();
	}
	
	protected void dispatchStop() {
		super.onStop();
		AgentDispatcher.getInstance().dispatchStop();
	}
	
	/**
	 * The dispatcher returns false once any agent's onBackPressed returned true, and then the
	 * default back handling is skipped.
	 */
	public void dispatchBackPressed() {
		if (AgentDispatcher.getInstance().dispatchBackPressed()) {
		    super.onBackPressed();
		}
	}
	
	protected void dispatchDestroy() {
		super.onDestroy();
		AgentDispatcher.getInstance().dispatchDestroy();
	}
}
