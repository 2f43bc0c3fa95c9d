/*
 * Static helpers for the AdMob agent: a blank-text test, two MD5 hex hashes built from the
 * device's ANDROID_ID, and a check of which package installed the app. Both hashes and the
 * installer check go through the activity captured when the class is first loaded. Both hashes
 * also share md5, which returns lower-case hex or null.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;

/**
 * Device and text helpers of the AdMob agent. activity is read once, when the class is first
 * initialized.
 */
class AdUtils {

	/**
	 * Set by the static initializer, so a later change of UnityPlayer.currentActivity is not seen
	 * here.
	 */
	static Activity activity = UnityPlayer.currentActivity;

	/**
	 * Whitespace-only text counts as blank.
	 */
	static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The id AdMob knows this device by as a test device: the MD5 of ANDROID_ID in upper-case hex.
	 * Null without an ANDROID_ID.
	 */
	static String getAndroidIdHash() {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Upper-cased, unlike computeDeviceHash, whose result stays in md5's lower-case hex.
		return androidId == null ? null : md5(androidId).toUpperCase();
	}

	/**
	 * This app on this device: the MD5 of ANDROID_ID and the package name. Null without an
	 * ANDROID_ID.
	 */
	static String computeDeviceHash() {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? null : md5(androidId + ":" + activity.getPackageName());
	}

	/**
	 * Whether a store installed the app: Google Play, Amazon or Samsung, by installer name.
	 */
	static boolean isFromKnownStore() {
		// A null installer, as when none is recorded, counts as not from a known store.
		String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
		return installer != null && (installer.equals("com.android.vending") || installer.startsWith("com.google.")
				|| installer.startsWith("com.amazon.") || installer.startsWith("com.sec.") || installer.startsWith("com.samsung."));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each of the 16 digest bytes becomes two hex digits, so a hash is 32 characters; a
			// byte of -1 prints as "ff".
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
