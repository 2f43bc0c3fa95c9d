/*
 * Static checks on the current Unity activity's manifest and package: declared permissions,
 * activities and receivers, a meta-data value, class presence, and the app version name. The three
 * declaration checks share one pattern. Each returns true when the item is found; otherwise it
 * builds a Warning or Error message and shows it only when the item is required. Every toast goes
 * through showMessage, which shows nothing unless debugEnabled is set.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ManifestChecker {
	static final String logTag = "EvviVan-Samsung-IAP";
	/**
	 * Off by default, so checks still return their results but show no toast.
	 */
	static boolean debugEnabled = false;
	static boolean checkPermission(String permission, boolean required, String extraInfo){
		boolean flag = false;
		if(UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
			flag = true;
		} else {
			String level = "Warning";
			if(required){
				level = "Error";
			}
			String logMsg = logTag + " " + level + ": Permission "
					+ "\"" + permission + "\"" + " is not declared in AndroidManifest.xml";
			// With extraInfo "X" the message ends ", X."; with null it just ends with a period.
			logMsg = (extraInfo != null) ? (logMsg + ", " + extraInfo + ".") : (logMsg + ".");
			logMsg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			if(required){
				showMessage(logMsg, Toast.LENGTH_LONG);
			}
		}
		return flag;
	}
	
	static boolean checkActivity(String className, boolean required, String extraInfo){
		// Starts true; only NameNotFoundException clears it, and any other exception propagates
		// out of the method.
		boolean flag = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, className), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			flag = false;
			String level = "Warning";
			if(required){
				level = "Error";
			}
			String logMsg = logTag + " " + level + ": Activity "
					+ "\"" + className + "\"" + " is not declared in AndroidManifest.xml";
			logMsg = (extraInfo != null) ? (logMsg + ", " + extraInfo + ".") : (logMsg + ".");
			logMsg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			if(required){
				showMessage(logMsg, Toast.LENGTH_LONG);
			}
		}
		return flag;
	}
	
	static boolean checkReceiver(String className, boolean required, String extraInfo){
		boolean flag = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		
		try {
			pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, className), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			flag = false;
			String level = "Warning";
			if(required){
				level = "Error";
			}
			String logMsg = logTag + " " + level + ": Receiver "
					+ "\"" + className + "\"" + " is not declared in AndroidManifest.xml";
			logMsg = (extraInfo != null) ? (logMsg + ", " + extraInfo + ".") : (logMsg + ".");
			logMsg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			if(required){
				showMessage(logMsg, Toast.LENGTH_LONG);
			}
		}
		return flag;
	}
	
	/**
	 * Returns null when the key is absent, when the app has no meta-data, or when the lookup
	 * throws; Bundle.getString also gives null for a value that is not a string.
	 */
	static String readMetaData(String key){
		String rv = null;
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo != null){
				Bundle metaData = applicationInfo.metaData;
				if(metaData != null){
					rv = metaData.getString(key);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return rv;
	}
	
	static boolean classExists(String className){
		boolean flag = true;
		try {
			// Class.forName also initializes the class; Errors such as linkage failures are not
			// caught here, only Exceptions.
			Class.forName(className);
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	static String getAppVersion(){
		String verString = "";
		try {
			// Returns "" if the package lookup fails; versionName itself can be null.
			verString = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verString;
	}
	
	static void logMessage(String message){
		showMessage(message, Toast.LENGTH_LONG);
	}
	
	private static void showMessage(String message, int duration){
		if(!debugEnabled)
			return;
		
		// Posted to the UI thread, so callers may run on a background thread.
		UnityPlayer.currentActivity.runOnUiThread(new ToastRunnable(-1, duration, message, 0, 0));
	}
}
