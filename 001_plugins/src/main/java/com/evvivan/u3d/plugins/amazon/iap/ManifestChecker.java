/*
 * Checks at run time, against this app's installed manifest, whether a permission, activity or
 * receiver is declared, and also reads application meta-data strings and tests whether a class can
 * be loaded. Every method goes through UnityPlayer.currentActivity, so that must be set before any
 * call. When a check fails, a message is built from TAG, the severity and the caller's optional
 * note; only required failures go to showToast, which shows nothing unless debugEnabled is true.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ManifestChecker {

    private static final String TAG = "ExampleVendor-Amazon-IAP";
	
	/**
	 * Shared gate for every toast from this class, including showMessage; while it is false,
	 * failures show up only in the boolean results.
	 */
	static boolean debugEnabled = 
		false;

    static boolean checkPermission(String permission, boolean required, String message) {

        boolean isSuccess = false;		
		// Anything other than PERMISSION_GRANTED, including a runtime permission the user denied,
		// counts as missing.
		int hasPerm = 
			UnityPlayer.currentActivity
				.checkCallingOrSelfPermission(permission);
				
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			isSuccess = true;
		} else {
			// Example: permission X, required true, note "billing off" gives
			// "ExampleVendor-Amazon-IAP Error: Permission "X" is not declared in
			// AndroidManifest.xml, billing off. Did you…"; a null note just ends the sentence with
			// a period.
			message=TAG + " " + (required ? "Error" : "Warning") + ": Permission \"" + permission + "\" is not declared in AndroidManifest.xml" + (message != null ? (", " + message + ".") : ".") + " Did you forget to run \"Patch AndroidManifest\" from ExampleVendor Unity menu?";
			if (required) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
		
        return isSuccess;
    }

    static boolean checkActivity(String name, boolean required, String message) {

        boolean isSuccess = true;
		PackageManager packageManager=UnityPlayer.currentActivity.getPackageManager();
		ActivityInfo info = null;
		ComponentName cp = null;
		try {
			// The name is looked up under this app's package, so it must be the fully qualified
			// class name as declared.
			cp=new ComponentName(UnityPlayer.currentActivity, name);
			info=packageManager.getActivityInfo(cp, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException nnfe) {
			isSuccess = false;
		} finally {
			info=null;
			cp=null;
			packageManager=null;
		}
		if(!isSuccess){
			message=TAG + " " + (required ? "Error" : "Warning") + ": Activity \"" + name + "\" is not declared in AndroidManifest.xml" + (message != null ? (", " + message + ".") : ".") + " Did you forget to run \"Patch AndroidManifest\" from ExampleVendor Unity menu?";
			if (required) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
		
        return isSuccess;
    }

    static boolean checkReceiver(String name, boolean required, String message) {

        boolean isSuccess = true;
		PackageManager packageManager=UnityPlayer.currentActivity.getPackageManager();
		ActivityInfo info = null;
		ComponentName cp = null;
		try {
			cp=new ComponentName(UnityPlayer.currentActivity, name);
			// Only manifest receivers are searched, so an activity with the same name does not
			// count.
			info=packageManager.getReceiverInfo(cp, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException nnfe) {
			isSuccess = false;
		} finally {
			info=null;
			cp=null;
			packageManager=null;
		}
		if(!isSuccess){
			message=TAG + " " + (required ? "Error" : "Warning") + ": Receiver \"" + name + "\" is not declared in AndroidManifest.xml" + (message != null ? (", " + message + ".") : ".") + " Did you forget to run \"Patch AndroidManifest\" from ExampleVendor Unity menu?";
			if (required) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
		
        return isSuccess;
    }

    static String getMetaData(String key) {
		String value=null;
		
		PackageManager packageManager=UnityPlayer.currentActivity.getPackageManager();
		try {
			ApplicationInfo appInfo=
				packageManager.getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA
				);
			if(appInfo!=null && appInfo.metaData!=null){      
				// Bundle.getString returns null when the key is absent or holds a non-string
				// value, such as integer meta-data.
				value=appInfo.metaData.getString(key);
			}
		} catch (NameNotFoundException nnfe) {
		    nnfe.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            packageManager=null;
        }		
		
		return value;
    }
	
    static boolean isClassAvailable(String className) {
        boolean isFound=false;
        try {
            // Loading also runs the class's static initialiser; any Exception thrown here gives
            // false.
            Class.forName(className);
            isFound=true;
        } catch (Exception e) {
            isFound=false;
        }
		
        return isFound;
    }	
	
    static void showMessage(String message) {
		showToast(message, Toast.LENGTH_LONG);
    }

	// Toasts are only shown while debugEnabled is set.
	private static void showToast(final String message, final int duration) {
		if (!debugEnabled) {
			return;
		}
		// A toast must be created on the UI thread, and callers may be on Unity's thread, so the
		// display is posted there.
		UnityPlayer.currentActivity.runOnUiThread(new com.evvivan.u3d.plugins.samsung.iap.ToastRunnable(-1, duration, message, 0, 0));
	}

}
