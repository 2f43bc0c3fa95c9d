/*
 * Static helpers for the plugin that check manifest permissions, activities and receivers, read
 * application meta-data, test for classes and report problems. Each failed check logs an Error or
 * Warning line under one tag and, when asked to, also shows it as a long toast. Every toast goes
 * through showToast, which the messagesEnabled flag can silence.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Utility class for Native-Toolbox plugin.
 */
class ToolboxUtils {

	private static final String LOG_TAG = "EvviVan-Native-Toolbox";

	/**
	 * Global switch read by showToast; setting it to false suppresses toasts, but log lines are
	 * still written.
	 */
	static boolean messagesEnabled = true;

	static boolean hasPermission(String permission) {
		return UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true when granted; otherwise it builds e.g. Error: Permission "X" is not declared in
	 * AndroidManifest.xml, cannot send text messages. and returns false, showing a toast only when
	 * showError is true.
	 */
	static boolean checkPermission(String permission, boolean showError,
			String reason) {

		if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			String prefix = showError ? "Error" : "Warning";
			String msg = prefix + ": Permission \"" + permission
					+ "\" is not declared in AndroidManifest.xml";
			if (reason != null) {
				msg += ", " + reason + ".";
			} else {
				msg += ".";
			}
			Log.i(LOG_TAG, msg);

			if (showError) {
				showToast(msg, Toast.LENGTH_LONG);
			}

			return false;
		}
	}

	static boolean checkActivityDeclared(String activity, boolean showError,
			String reason) {

		boolean activityDeclared = true;
		PackageManager packageManager = UnityPlayer.currentActivity
				.getPackageManager();

		try {
			ComponentName cn = new ComponentName(UnityPlayer.currentActivity,
					activity);
			// getActivityInfo throws NameNotFoundException when the component is not in the
			// manifest, and that is the only failure counted as undeclared.
			packageManager.getActivityInfo(cn,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			activityDeclared = false;
			String prefix = showError ? "Error" : "Warning";
			String msg = prefix + ": Activity \"" + activity
					+ "\" is not declared in AndroidManifest.xml";
			if (reason != null) {
				msg += ", " + reason + ".";
			} else {
				msg += ".";
			}
			Log.i(LOG_TAG, msg);

			if (showError) {
				showToast(msg, Toast.LENGTH_LONG);
			}
		}
		return activityDeclared;
	}

	static boolean checkReceiverDeclared(String receiver, boolean showError,
			String reason) {

		boolean receiverDeclared = true;
		PackageManager packageManager = UnityPlayer.currentActivity
				.getPackageManager();

		try {
			ComponentName cn = new ComponentName(UnityPlayer.currentActivity,
					receiver);
			packageManager.getReceiverInfo(cn,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			receiverDeclared = false;
			String prefix = showError ? "Error" : "Warning";
			String msg = prefix + ": Receiver \"" + receiver
					+ "\" is not declared in AndroidManifest.xml";
			if (reason != null) {
				msg += ", " + reason + ".";
			} else {
				msg += ".";
			}
			Log.i(LOG_TAG, msg);

			if (showError) {
				showToast(msg, Toast.LENGTH_LONG);
			}
		}
		return receiverDeclared;
	}

	static String getMetaData(String key) {
		String value = null;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		ApplicationInfo appInfo = null;

		try {
			appInfo = pm.getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			// The value stays null when the meta-data block or key is absent, when the lookup
			// throws, or when the key holds a non-string value.
			if (appInfo != null && appInfo.metaData != null) {
				value = appInfo.metaData.getString(key);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/**
	 * Any exception from Class.forName, such as ClassNotFoundException, counts as absent; Errors
	 * like NoClassDefFoundError are not caught here.
	 */
	static boolean classExists(String className) {
		try {
			Class.forName(className);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	static void logAndShow(String msg) {
		Log.i(LOG_TAG, msg);
		showToast(msg, Toast.LENGTH_LONG);
	}

	static void logMessage(String msg, boolean longToast) {
		Log.i(LOG_TAG, msg);

		if (longToast) {
			showToast(msg, Toast.LENGTH_LONG);
		} else {
			showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	private static void showToast(String msg, int duration) {
		if (!messagesEnabled)
			return;
		// Posted to the UI thread so that callers on any thread can request a toast.
		UnityPlayer.currentActivity.runOnUiThread(new ToastRunnable(msg,
				duration));
	}
}
