/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerNativeActivity): its
 * onCreate makes the UnityPlayer, which sets UnityPlayer.currentActivity, and shows its view.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Never calls init, resume or pause, which the engine's activity does.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer.getView());
	}
}
