/*
 * Checks at run time that the app's manifest declares a permission, an activity or an application
 * meta-data key. Each check returns true when the entry is found. Otherwise report logs the
 * finding and, for errors only, also shows a toast. Toasts are posted to the UI thread through
 * ShowToastTask, and toastEnabled turns them all off.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Manifest checks and user-facing diagnostics of the AdMob agent. Every method reads
 * UnityPlayer.currentActivity.
 */
class ManifestChecker {

	/**
	 * Tag for every log line, also placed at the start of each report message.
	 */
	static final String TAG = "EvviVan-Google-AdMob";

	/**
	 * When false, showToast returns at once, but the Log.i line is still written.
	 */
	static boolean toastEnabled = true;

	/**
	 * Anything other than PERMISSION_GRANTED is treated as undeclared and reported.
	 */
	static boolean checkPermission(String permission, boolean err, String message) {
		if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		report("Permission", permission, err, message);
		return false;
	}

	static boolean checkActivity(String activity, boolean err, String message) {
		try {
			// Only the lookup's success matters. The returned ActivityInfo is discarded, and
			// NameNotFoundException means the activity is not in the manifest.
			UnityPlayer.currentActivity.getPackageManager().getActivityInfo(
					new ComponentName(UnityPlayer.currentActivity, activity), PackageManager.GET_META_DATA);
			return true;
		} catch (NameNotFoundException e) {
			report("Activity", activity, err, message);
			return false;
		}
	}

	/**
	 * True when the application's meta-data holds the key, whatever its type.
	 */
	static boolean checkMetaData(String name, boolean err, String message) {
		try {
			ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			// An app with no meta-data at all has a null bundle, which is handled the same as a
			// missing key.
			if (ai.metaData != null && ai.metaData.containsKey(name)) {
				return true;
			}
		} catch (NameNotFoundException e) {
			// A failed package lookup is only printed, then falls through to the same report as a
			// missing key.
			e.printStackTrace();
		}
		report("Meta-data", name, err, message);
		return false;
	}

	static void logAndToast(String msg) {
		Log.i(TAG, msg);
		showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * Logs an "Error" or "Warning" line depending on err, and shows a long toast only when err is
	 * true. A non-null message is appended after a comma.
	 */
	private static void report(String kind, String name, boolean err, String message) {
		// For a missing ACCESS_NETWORK_STATE with err true and message null, the text reads TAG,
		// then "Error: Permission "android.permission.ACCESS_NETWORK_STATE" is not declared in
		// AndroidManifest.xml.", then the menu hint.
		String msg = TAG + " " + (err ? "Error" : "Warning") + ": " + kind + " \"" + name
				+ "\" is not declared in AndroidManifest.xml" + (message != null ? ", " + message + "." : ".")
				+ " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
		Log.i(TAG, msg);
		if (err) showToast(msg, Toast.LENGTH_LONG);
	}

	private static void showToast(String message, int duration) {
		// With toasts off, callers still get their Log.i line, written before this method is
		// reached.
		if (!toastEnabled) return;
		// Posted to the UI thread, so callers may run on any thread.
		UnityPlayer.currentActivity.runOnUiThread(new ShowToastTask(message, duration));
	}
}
