/*
 * Resolves the name through the resources of UnityPlayer.currentActivity, so that activity must be
 * set before any call.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Finds a resource of the game by name in the Unity activity's package; 0 when there is none.
 */
class ResourceUtil {

	static int getResourceId(String name, String type) {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
