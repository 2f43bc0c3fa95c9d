/*
 * Static helpers that inspect the running app and device through the current Unity activity:
 * manifest checks, metadata and version lookups, store detection, and logging. Every method reads
 * UnityPlayer.currentActivity, so it must be set before any call. The five check methods share one
 * pattern: on failure they return false and log a message, and when error is set they also request
 * a toast, which appears only while loggingEnabled is true. getStoreType picks a store from the
 * manufacturer and the installed packages, while getInstallerStore uses the package that installed
 * the app.
 */
package com.evvivan.u3d.plugins.smartiap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class AppEnvironment {
	static final String LOG_TAG = "EvviVan-Smart-IAP";

	/**
	 * These are the store codes returned by getStoreType and getInstallerStore.
	 */
	private static final int STORE_UNKNOWN = 0;
	private static final int STORE_OTHER = 1;
	private static final int STORE_GOOGLE = 2;
	private static final int STORE_AMAZON = 3;
	private static final int STORE_SAMSUNG = 4;

	/**
	 * Controls only showToast; the Log.i calls run regardless of this flag.
	 */
	static boolean loggingEnabled = false;
	
	/**
	 * Treats a denied permission check for the calling process or this app as the permission
	 * missing from the manifest. Example: with error false and message null, it logs a Warning
	 * line ending in a period, shows no toast and returns false.
	 */
	static boolean checkUsesPermission(String permission, boolean error, String message) {
		boolean success = true;
		int rc = UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission);
		if (rc != PackageManager.PERMISSION_GRANTED) {
			success = false;
			String warnMessage = "EvviVan-Smart-IAP " + (error ? "Error" : "Warning")
						+ ": Permission " + '"' + permission + '"'
						+ " is not declared in AndroidManifest.xml";
			// An optional message is appended after a comma; otherwise the sentence simply ends
			// with a period.
			if (message != null) {
				warnMessage += ", " + message + ".";
			} else {
				warnMessage += ".";
			}
			warnMessage += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, warnMessage);
			if (error) {
				showToast(warnMessage, Toast.LENGTH_LONG);
			}
		}
		return success;
	}
	
	/**
	 * Looks the permission string up as an activity component of this app through getActivityInfo,
	 * so it returns true only if such an activity is declared.
	 */
	static boolean checkPermissionComponent(String permission, boolean error, String message) {
		boolean success = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, permission),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			success = false;
			String warnMessage = "EvviVan-Smart-IAP "
					+ (error ? "Error" : "Warning")
					+ ": Permission " 
					+ '"' + permission + '"'
					+ " is not declared in AndroidManifest.xml";
			if (message != null) {
				warnMessage += ", " + message + ".";
			} else {
				warnMessage += ".";
			}
			warnMessage += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, warnMessage);
			if (error) {
				showToast(warnMessage, Toast.LENGTH_LONG);
			}
		}
		return success;
	}
	
	/**
	 * Resolves the name inside this app's own package and returns false when the package manager
	 * finds no such activity.
	 */
	static boolean checkActivityDeclared(String activity, boolean error, String message) {
		boolean success = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, activity),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			success = false;
			String warnMessage = "EvviVan-Smart-IAP "
					+ (error ? "Error" : "Warning")
					+ ": Activity "
					+ '"' + activity + '"'
					+ " is not declared in AndroidManifest.xml";
			if (message != null) {
				warnMessage += ", " + message + ".";
			} else {
				warnMessage += ".";
			}
			warnMessage += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, warnMessage);
			if (error) {
				showToast(warnMessage, Toast.LENGTH_LONG);
			}
		}
		return success;
	}
	
	/**
	 * Same pattern as checkActivityDeclared, but it looks up broadcast receivers with
	 * getReceiverInfo.
	 */
	static boolean checkReceiverDeclared(String receiverName, boolean error, String message) {
		boolean success = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, receiverName),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			success = false;
			String warnMessage = "EvviVan-Smart-IAP "
					+ (error ? "Error" : "Warning")
					+ ": Receiver "
					+ '"' + receiverName + '"'
					+ " is not declared in AndroidManifest.xml";
			if (message != null) {
				warnMessage += ", " + message + ".";
			} else {
				warnMessage += ".";
			}
			warnMessage += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, warnMessage);
			if (error) {
				showToast(warnMessage, Toast.LENGTH_LONG);
			}
		}
		return success;
	}
	
	/**
	 * Same pattern again, but it looks up services with getServiceInfo.
	 */
	static boolean checkServiceDeclared(String serviceName, boolean error, String message) {
		boolean success = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getServiceInfo(new ComponentName(UnityPlayer.currentActivity, serviceName),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			success = false;
			String warnMessage = "EvviVan-Smart-IAP "
					+ (error ? "Error" : "Warning")
					+ ": Service "
					+ '"' + serviceName + '"'
					+ " is not declared in AndroidManifest.xml";
			if (message != null) {
				warnMessage += ", " + message + ".";
			} else {
				warnMessage += ".";
			}
			warnMessage += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, warnMessage);
			if (error) {
				showToast(warnMessage, Toast.LENGTH_LONG);
			}
		}
		return success;
	}
	
	/**
	 * Returns the string stored under metaName in the application metadata, or null when the
	 * metadata block or the key is absent; any exception is printed and swallowed.
	 */
	static String getMetaDataString(String metaName) {
		String result = null;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					result = metaData.getString(metaName);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any Exception while loading the class gives false; a successful load also runs the class's
	 * static initializer.
	 */
	static boolean isClassAvailable(String className) {
		boolean success = true;
		try {
			Class.forName(className);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * Falls back to an empty string only when the package lookup fails.
	 */
	static String getVersionName() {
		String versionName = "";
		try {
			versionName = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
					UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	static int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
					UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Counts the vending package as installed only when its application label is not "Market",
	 * ignoring case; a missing package gives false.
	 */
	static boolean isGooglePlayInstalled() {
		boolean installed = false;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		String vendingVersion = "";
		try {
			vendingVersion = (String) pm.getPackageInfo("com.android.vending",
					PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(
					pm);
			if (vendingVersion != null && !vendingVersion.equalsIgnoreCase("Market")) {
				installed = true;
			}
		} catch (NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Three conditions must hold, in order: the IAP package is installed, its first signature's
	 * hash equals a fixed constant, and at least one service resolves the IAP service action.
	 */
	static boolean isSamsungIapAvailable() {
		boolean installed = false;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.sec.android.iap", PackageManager.GET_META_DATA);
			installed = true;
		} catch (NameNotFoundException e) {
			installed = false;
		}
		if (!installed) {
			return false;
		}
		boolean signatureMatch = false;
		try {
			PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo("com.sec.android.iap",
					PackageManager.GET_SIGNATURES);
			// Only the first signature is compared, and any exception here, such as an empty
			// array, counts as a mismatch.
			int sigCode = info.signatures[0].hashCode();
			if (sigCode == 2055122763) {
				signatureMatch = true;
			}
		} catch (Exception e) {
			signatureMatch = false;
		}
		if (!signatureMatch) {
			return false;
		}
		Intent service = new Intent("com.sec.android.iap.service.iapService");
		boolean serviceAvailable = !UnityPlayer.currentActivity.getPackageManager().queryIntentServices(
				service, 0).isEmpty();
		if (!serviceAvailable) {
			return false;
		}
		return true;
	}
	
	/**
	 * The store counts as installed when its package exists and its label is non-null.
	 */
	static boolean isAmazonStoreInstalled() {
		boolean installed = false;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			String vendingVersion = (String) pm.getPackageInfo("com.amazon.venezia",
					PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(
							pm);
			if (vendingVersion != null) {
				installed = true;
			}
		} catch (NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Compares Build.MANUFACTURER ignoring case, and a null manufacturer gives false.
	 */
	static boolean isAmazonDevice() {
		boolean rc = false;
		if (Build.MANUFACTURER != null) {
			rc = (Build.MANUFACTURER.equalsIgnoreCase("amazon"));
		}
		return rc;
	}

	static boolean isSamsungDevice() {
		boolean rc = false;
		if (Build.MANUFACTURER != null) {
			rc = (Build.MANUFACTURER.equalsIgnoreCase("samsung"));
		}
		return rc;
	}

	/**
	 * Example: a samsung device without usable Samsung IAP but with the vending app returns
	 * STORE_GOOGLE, and with neither it still returns STORE_SAMSUNG. An amazon device without the
	 * store app, and any other maker, falls through to STORE_GOOGLE.
	 */
	static int getStoreType() {
		// first of all, check manufacturer name
		if (Build.MANUFACTURER != null) {
			if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				// it is a samsung device, we prefer samsung iap store to google play on samsung devices
				if (isSamsungIapAvailable()) {
					return STORE_SAMSUNG;
				}
				if (isGooglePlayInstalled()) {
					return STORE_GOOGLE;
				}
				return STORE_SAMSUNG;
			}
			if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
				// it is an amazon device
				if (isAmazonStoreInstalled()) {
					return STORE_AMAZON;
				}
			}
		}
		// default store is google play
		return STORE_GOOGLE;
	}
	
	/**
	 * Amazon devices return STORE_AMAZON before the installer is checked at all. Otherwise the
	 * installer package name is matched by exact name or prefix; for example,
	 * "com.google.android.packageinstaller" starts with "com.google." and yields STORE_GOOGLE. A
	 * null installer name gives STORE_UNKNOWN.
	 */
	static int getInstallerStore() {
		if (AppEnvironment.isAmazonDevice()) {
			return STORE_AMAZON;
		}
		int storeType = STORE_UNKNOWN;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		if (pm == null) {
			return STORE_UNKNOWN;
		}
		String app = pm.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());
		if (app != null) {
			if (app.equalsIgnoreCase("com.android.vending") ||
					app.startsWith("com.google.")) {
				storeType = STORE_GOOGLE;
			} else if (app.equalsIgnoreCase("com.amazon.venezia") ||
					app.startsWith("com.amazon.")) {
				storeType = STORE_AMAZON;
			} else if (app.startsWith("com.sec.") ||
					app.startsWith("com.samsung.")) {
				storeType = STORE_SAMSUNG;
			} else {
				storeType = STORE_UNKNOWN;
			}
		}
		return storeType;
	}
	
	/**
	 * Always writes to the log; the toast still depends on loggingEnabled.
	 */
	static void logMessage(String message) {
		Log.i(LOG_TAG, message);	
		showToast(message, Toast.LENGTH_LONG);
	}
	
	/**
	 * Posts the toast through runOnUiThread, so callers on any thread may use it.
	 */
	private static void showToast(String message, int duration) {
		if (!loggingEnabled) {
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new com.evvivan.u3d.plugins.samsung.iap.ToastRunnable(-1, duration, message, 0, 0));
	}
}
