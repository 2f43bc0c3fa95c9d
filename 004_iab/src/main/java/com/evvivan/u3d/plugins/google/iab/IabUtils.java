/*
 * Helpers for the Unity activity that check the app's manifest declarations, read manifest values
 * and report problems. The three check methods share one pattern: look up the permission or
 * component, and on a miss log a message naming it and, only when err is true, also show that
 * message as a long toast. Toasts pass through showToast, which the static toastEnabled flag can
 * switch off, and are posted to the UI thread. Every method reads UnityPlayer.currentActivity, so
 * it must be set before any call.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class IabUtils {

    /**
     * Log tag, also placed at the start of every message built below.
     */
    static final String TAG = "EvviVan-Google-IAB";

    /**
     * When false, showToast drops every toast, including those from logAndToast, while logging
     * still happens.
     */
    static boolean toastEnabled = true;

    static boolean checkPermission(String permission, boolean err, String message) {
        boolean result = false;

        // Check that the required permission has been declared.
        int perm = UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            String severity = err ? "Error" : "Warning";
            // For example, a missing permission P with err true and message "billing disabled"
            // gives "EvviVan-Google-IAB Error: Permission \"P\" is not declared in
            // AndroidManifest.xml, billing disabled." followed by the menu hint.
            String msg = TAG + " " + severity + ": Permission \"" + permission
                    + "\" is not declared in AndroidManifest.xml";
            if (message != null) {
                msg += ", " + message + ".";
            } else {
                msg += ".";
            }
            msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
            Log.i(TAG, msg);
            if (err) showToast(msg, Toast.LENGTH_LONG);
        }
        return result;
    }

    static boolean checkActivity(String activity, boolean err, String message) {
        // Starts true, and only a NameNotFoundException from the lookup turns it false.
        boolean result = true;

        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            // Only whether this throws matters; the returned ActivityInfo is not used, and the
            // name is resolved within this app's package.
            pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, activity), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            result = false;
        }
        if (!result) {
            String severity = err ? "Error" : "Warning";
            String msg = TAG + " " + severity + ": Activity \"" + activity
                    + "\" is not declared in AndroidManifest.xml";
            if (message != null) {
                msg += ", " + message + ".";
            } else {
                msg += ".";
            }
            msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
            Log.i(TAG, msg);
            if (err) showToast(msg, Toast.LENGTH_LONG);
        }
        return result;
    }

    static boolean checkReceiver(String receiver, boolean err, String message) {
        boolean result = true;

        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            // Same lookup as checkActivity, but against declared broadcast receivers.
            pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, receiver), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            result = false;
        }
        if (!result) {
            String severity = err ? "Error" : "Warning";
            String msg = TAG + " " + severity + ": Receiver \"" + receiver
                    + "\" is not declared in AndroidManifest.xml";
            if (message != null) {
                msg += ", " + message + ".";
            } else {
                msg += ".";
            }
            msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
            Log.i(TAG, msg);
            if (err) showToast(msg, Toast.LENGTH_LONG);
        }
        return result;
    }

    static String getMetaDataString(String name) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        // Stays null when the key is absent, the app has no meta-data, or the lookup throws;
        // Bundle.getString also gives null for a value that is not a String.
        String value = null;
        try {
            ApplicationInfo ai = null;
            ai = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    value = bundle.getString(name);
                }
            }
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return value;
    }

    static boolean classExists(String name) {
        boolean result;
        try {
            // Only whether loading throws matters; a ClassNotFoundException or any other Exception
            // yields false.
            Class.forName(name);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    // get AndroidManifest.xml's <manifest> tag android:versionName="xxx"
    static String getVersionName() {
        // Returned as "" only when the package lookup fails; otherwise versionName is returned as
        // set, which may be null if the manifest declares none.
        String vn = "";
        try {
            vn = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return vn;
    }

    static void logAndToast(String msg) {
        Log.i(TAG, msg);
        showToast(msg, Toast.LENGTH_LONG);
    }

    private static void showToast(final String message, final int duration) {
        if (!toastEnabled) return;

        // Toasts must be created on the UI thread, so the task is posted rather than run on the
        // calling thread.
        UnityPlayer.currentActivity.runOnUiThread(new ShowToastTask(message, duration));
    }

}
