/*
 * Hosts a UnityPlayer directly in a plain Activity. It builds the player, makes the player's view
 * the content, and forwards window focus, configuration and key events to it. Of the lifecycle
 * events, only resume, new intent, activity result and destroy reach the AgentDispatcher; create,
 * pause, start, stop and back are not forwarded there.
 */
package com.evvivan.u3d.plugins.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class NPCustomUnityPlayerActivity extends Activity {

	private UnityPlayer player = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		player = new UnityPlayer(this);
		// The hide_status_bar setting defaults to true, so the window goes fullscreen unless the
		// setting is false.
		if (player.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// gles_mode falls back to 1 when the setting is absent.
		int glesMode = player.getSettings().getInt("gles_mode", 1);
		player.init(glesMode, false);
		View playerView = player.getView();
		setContentView(playerView);
		// Focusing the view lets key events reach the activity, and the handlers below hand them
		// to the player.
		playerView.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		player.resume();
		AgentDispatcher.getInstance().dispatchResume(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AgentDispatcher.getInstance().dispatchNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AgentDispatcher.getInstance().dispatchActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The player is quit before the superclass teardown, and the dispatcher is told last.
		player.quit();
		super.onDestroy();
		AgentDispatcher.getInstance().dispatchDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		player.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		player.windowFocusChanged(hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount,
			KeyEvent event) {
		return player.onKeyMultiple(keyCode, repeatCount, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return player.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return player.onKeyUp(keyCode, event);
	}

}
