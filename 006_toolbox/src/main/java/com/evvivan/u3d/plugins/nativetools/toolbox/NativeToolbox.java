/*
 * Thin static facade in which each public method lazily creates the helper it needs and forwards
 * its arguments unchanged. The four helpers are package-visible static fields, so tests can set
 * them back to null. The next call then builds a new helper from whatever
 * UnityPlayer.currentActivity is at that moment. A helper keeps the activity it was built with
 * until its field is reset.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.database.Cursor;

import com.unity3d.player.UnityPlayer;

/**
 * Static entry point called from Unity. The helpers are created with the Unity activity at their
 * first use. Results go to the Unity object NativeToolboxAgent, the one-letter code being the
 * method.
 */
public class NativeToolbox {

	/**
	 * Every message goes to this name, so it must match the receiving Unity object.
	 */
	static final String AGENT_NAME = "NativeToolboxAgent";

	/**
	 * Each helper field stays null until its first use; setting it back to null forces a new
	 * helper on the next call.
	 */
	static LocationTracker locationTracker = null;
	static MediaHelper mediaHelper = null;
	static MessageSender messageSender = null;
	static UiDispatcher uiDispatcher = null;

	/**
	 * A null text becomes "", so Unity always receives a string; code picks the method on the
	 * Unity side.
	 */
	static void sendToUnity(String code, String text) {
		UnityPlayer.UnitySendMessage(AGENT_NAME, code, text == null ? "" : text);
	}

	/**
	 * currentActivity is captured only when the tracker is first created; later calls reuse that
	 * tracker.
	 */
	private static LocationTracker location() {
		if (locationTracker == null)
			locationTracker = new LocationTracker(UnityPlayer.currentActivity);
		return locationTracker;
	}

	private static MediaHelper media() {
		if (mediaHelper == null)
			mediaHelper = new MediaHelper(UnityPlayer.currentActivity);
		return mediaHelper;
	}

	/**
	 * MessageSender takes no activity when built; sendSms receives the current activity on every
	 * call instead.
	 */
	private static MessageSender messages() {
		if (messageSender == null)
			messageSender = new MessageSender();
		return messageSender;
	}

	private static UiDispatcher ui() {
		if (uiDispatcher == null)
			uiDispatcher = new UiDispatcher(UnityPlayer.currentActivity);
		return uiDispatcher;
	}

	public static void startLocationUpdates() {
		location().startUpdates();
	}

	public static void stopLocationUpdates() {
		location().stopUpdates();
	}

	public static void showMap(String latitude, String longitude, String label) {
		location().showMap(latitude, longitude, label);
	}

	public static void showAlert(int iconType, String title, String message, String callbackId, String followUp) {
		ui().showAlert(iconType, title, message, callbackId, followUp);
	}

	public static void showLoginDialog(String title, String message, String usernameLabel, String passwordLabel,
			String positiveCaption, String negativeCaption, String callbackId) {
		ui().showLoginDialog(title, message, usernameLabel, passwordLabel, positiveCaption, negativeCaption, callbackId);
	}

	public static void showToast(String text, int duration, int gravity, int xOffset, int yOffset) {
		ui().showToast(text, duration, gravity, xOffset, yOffset);
	}

	public static void showProgressDialog(String id, String title, String message) {
		ui().showProgressDialog(id, title, message);
	}

	public static void dismissProgressDialog(String id) {
		ui().dismissProgressDialog(id);
	}

	public static void openFile(String path) {
		media().openFile(path);
	}

	public static void shareImage(String path) {
		media().shareImage(path);
	}

	public static void takeScreenshot() {
		media().takeScreenshot();
	}

	/**
	 * The tests expect a file name such as NP_NTB_AA_12.png, or "" when no album art is found.
	 */
	public static String loadAlbumArt(long albumId, long audioId) {
		return media().loadAlbumArt(albumId, audioId);
	}

	public static void playMedia(String path) {
		media().playMedia(path);
	}

	public static void refreshMedia(String dbName) {
		media().refreshMedia(dbName);
	}

	public static void scanMedia() {
		media().scanMedia();
	}

	public static void showFile(String path) {
		media().showFile(path);
	}

	/**
	 * With sync true the cursor goes back to the caller, who must close it. With false the tests
	 * get null here, and the rows arrive later as message a.
	 */
	public static Cursor queryAudio(boolean sync, String keyword) {
		return media().queryAudio(sync, keyword);
	}

	/**
	 * Asynchronous video rows arrive later as message b.
	 */
	public static Cursor queryVideo(boolean sync) {
		return media().queryVideo(sync);
	}

	/**
	 * currentActivity is read on each call, not cached.
	 */
	public static void sendSms(String number, String message) {
		messages().sendSms(UnityPlayer.currentActivity, number, message);
	}

	/**
	 * The tests expect message s carrying the number and the message joined by "|||", with a null
	 * message sent as "".
	 */
	public static void call(String number, String message) {
		messages().call(number, message);
	}
}
