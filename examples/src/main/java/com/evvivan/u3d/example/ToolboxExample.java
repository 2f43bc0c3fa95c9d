/*
 * Drives each NativeToolbox job from one Robolectric test the way a game script would, then prints
 * what the platform side saw: started intents, toasts, dialog states, broadcasts, scanned paths,
 * album art strings, query rows and sent SMS. The run method must set game from Game.start first,
 * because printStarted and radio read its shadow and send through it. Steps T1 to T7 run in order
 * on shared state: each printStarted drains the started-intent queue, checkActivities is on for
 * one call only, and MediaProvider is registered before any media store call. The views and write
 * helpers supply dialog widgets and real files to click, share or show.
 */
package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.providers.media.MediaProvider;
import com.evvivan.u3d.plugins.nativetools.toolbox.NativeToolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** 006_toolbox: each NativeToolbox job as a game script calls it. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxExample {

	/**
	 * Set once at the top of run; printStarted and radio both use it, so neither may be called
	 * before that.
	 */
	private Activity game;

	/**
	 * Drains every intent the activity has started and prints each one's action, data, type and
	 * EXTRA_STREAM extra. A drained intent is gone, so each call prints only what started since
	 * the previous call, or a single "nothing" line.
	 */
	private void printStarted() {
		Game.idle();
		List<Intent> started = new ArrayList<Intent>();
		Intent next;
		// Each intent goes to the front of the list, which reverses the order in which the shadow
		// hands them back.
		while ((next = shadowOf(game).getNextStartedActivity()) != null)
			started.add(0, next);
		for (Intent intent : started) {
			Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			System.out.println("started: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "")
					+ " " + (intent.getType() != null ? intent.getType() : "") + (stream != null ? " stream=" + stream : ""));
		}
		// A call that started no activity still leaves one line, so an empty result shows in the
		// output.
		if (started.isEmpty())
			System.out.println("started: nothing");
	}

	/**
	 * Only the newest toast's text is printed; an earlier toast shown in the same step is not.
	 */
	private static void printToast() {
		Game.idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first with the parent ahead of its children. T4 indexes the result (fields 0 and 1,
	 * buttons 0 and 1), so the dialog's layout order decides which widget each index reaches.
	 */
	private static List<View> views(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root))
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/**
	 * Creates any missing parent folders and then writes the seven UTF-8 bytes of "content". The
	 * file really exists afterwards, which sets it apart from none.png and missing.txt in T6.
	 */
	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("content".getBytes("UTF-8"));
		}
		return file;
	}

	/**
	 * Replays an intent saved by an SMS PendingIntent as an ordered broadcast whose initial result
	 * code is result, so a receiver's getResultCode sees it as the radio's answer.
	 */
	private void radio(Intent report, int result) {
		game.sendOrderedBroadcast(report, null, null, null, result, null, null);
		Game.idle();
	}

	@Test
	public void run() throws Exception {
		// Must come first, since every helper and NativeToolbox call below works against this
		// activity.
		game = Game.start(new Intent()).get();
		// Reported as mounted for the whole run, including the T6 media steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Game.step("T1 location: start, two fixes, the provider off and on, stop; a fix after stop is not reported");
		NativeToolbox.startLocationUpdates();
		LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// Each row is latitude then longitude, matching at[0] and at[1] below.
		double[][] fixes = { { 48.8584, 2.2945 }, { 40.6892, -74.0445 } };
		for (double[] at : fixes) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(at[0]);
			fix.setLongitude(at[1]);
			shadowOf(locations).simulateLocation(fix);
			Game.idle();
		}
		// Off and then on with no idle in between, and a single idle after both.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Game.idle();
		NativeToolbox.stopLocationUpdates();
		// A Location with no coordinates set (0, 0), simulated after stopLocationUpdates; the step
		// title says it must not be reported.
		shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));

		Game.step("T2 show map: with a label, without one, and a blank latitude");
		NativeToolbox.showMap("48.8584", "2.2945", "Eiffel Tower");
		NativeToolbox.showMap("40.6892", "-74.0445", null);
		// One drain for both calls, so the labelled and the unlabelled map print in call order.
		printStarted();
		// The latitude is a single space; the next printStarted shows what, if anything, this call
		// started.
		NativeToolbox.showMap(" ", "2.2945", "no latitude");
		printStarted();

		Game.step("T3 alert: OK closes the progress dialog 'save', Cancel; a follow-up id with no dialog is harmless");
		NativeToolbox.showProgressDialog("save", "Saving", "Please wait");
		// Kept so its showing state can be read after the alert's OK, whose last argument names
		// 'save'.
		Dialog progress = ShadowDialog.getLatestDialog();
		NativeToolbox.showAlert(1, "Save game?", "Your progress is kept", "alert-1", "save");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		System.out.println("progress dialog 'save' showing: " + progress.isShowing());
		// Null message and an empty string as the dialog id to close.
		NativeToolbox.showAlert(2, "Quit?", null, "alert-2", "");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The id names no open dialog; per the step title, clicking OK here must not fail.
		NativeToolbox.showAlert(0, null, null, "alert-3", "no-such-dialog");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Game.step("T4 login: filled, cancelled, and an empty password (toast, the dialog stays)");
		NativeToolbox.showLoginDialog("Sign in", "Game account", "User", "Password", "Sign in", "Not now", "login-1");
		Dialog login = ShadowDialog.getLatestDialog();
		// Collected once and reused for both clicks, since an empty password leaves the same
		// dialog open.
		List<View> fields = views(login.getWindow().getDecorView(), EditText.class);
		List<View> buttons = views(login.getWindow().getDecorView(), Button.class);
		((EditText) fields.get(0)).setText("ann@example.com");
		// Only the user field is filled at this point, so this click is the empty-password case
		// from the step title.
		buttons.get(0).performClick();
		printToast();
		System.out.println("login dialog showing: " + login.isShowing());
		((EditText) fields.get(1)).setText("s3cret|||");
		buttons.get(0).performClick();
		// All texts null; the click below goes to the second Button found, which the step title
		// calls cancelled.
		NativeToolbox.showLoginDialog(null, null, null, null, null, null, "login-2");
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(1).performClick();

		Game.step("T5 toasts: long at the center, short at the top left, and gravity 12 (no such place: the platform's)");
		// Each row is { duration, gravity }: t[0] goes to the duration argument and t[1] to the
		// gravity argument and to the toast's text.
		int[][] toasts = { { 1, 4 }, { 0, 0 }, { 0, 12 } };
		for (int[] t : toasts) {
			NativeToolbox.showToast("toast " + t[1], t[0], t[1], 0, 0);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + " gravity=" + ShadowToast.getLatestToast().getGravity()
					+ " duration=" + ShadowToast.getLatestToast().getDuration());
		}
		NativeToolbox.showProgressDialog("load", "Loading", "Level 2");
		progress = ShadowDialog.getLatestDialog();
		// Dismissed by the same id it was shown with; the print that follows reads the dialog kept
		// before the call.
		NativeToolbox.dismissProgressDialog("load");
		System.out.println("progress dialog 'load' showing: " + progress.isShowing());

		Game.step("T6 media: open an mp3 and a png, a file of unknown type, and a pdf that no app views");
		NativeToolbox.openFile("/sdcard/Music/theme.mp3");
		NativeToolbox.openFile("/sdcard/Pictures/map.png");
		NativeToolbox.openFile("/sdcard/save.dat");
		printStarted();
		// With checkActivities on, Robolectric throws ActivityNotFoundException from startActivity
		// when no activity resolves the intent, so the pdf reaches no app; it is switched off
		// again right after.
		shadowOf(game.getApplication()).checkActivities(true);
		NativeToolbox.openFile("/sdcard/manual.pdf");
		printStarted();
		shadowOf(game.getApplication()).checkActivities(false);
		Game.step("T6 share an image, a missing one, a screenshot, play a song and show two files");
		File picture = write(new File(game.getFilesDir(), "trophy.png"));
		NativeToolbox.shareImage(picture.getPath());
		// Never written, unlike trophy.png above.
		NativeToolbox.shareImage("/sdcard/none.png");
		NativeToolbox.takeScreenshot();
		NativeToolbox.playMedia("/sdcard/Music/theme.mp3");
		NativeToolbox.showFile(write(new File(game.getFilesDir(), "replay.txt")).getPath());
		// Never written, unlike replay.txt on the line above.
		NativeToolbox.showFile(new File(game.getFilesDir(), "missing.txt").getPath());
		printStarted();

		Game.step("T6 media store: refresh, scan, album art of album 7 and of song 2, and of album 99 (none)");
		// Must be registered under the "media" authority before the inserts below reach the media
		// URIs.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		String[][] songs = { { "Victory Theme", "Game Band", "Soundtrack" }, { "Boss Fight", "Game Band", "Soundtrack" },
				{ "Credits", "Other Band", "Bonus" } };
		for (String[] song : songs) {
			ContentValues values = new ContentValues();
			values.put("title", song[0]);
			values.put("artist", song[1]);
			values.put("album", song[2]);
			// All three songs share album 7, so the one art row below serves each of them. In the
			// fresh table the songs get _id 1, 2 and 3, so song 2 is Boss Fight.
			values.put("album_id", 7);
			values.put("_data", "/sdcard/Music/" + song[0] + ".mp3");
			game.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		ContentValues video = new ContentValues();
		video.put("title", "Intro");
		video.put("_data", "/sdcard/Movies/intro.mp4");
		game.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		ContentValues art = new ContentValues();
		art.put("album_id", 7);
		art.put("_data", write(new File(game.getCacheDir(), "cover.png")).getPath());
		// Maps album 7 to cover.png; album 99 has no row, so opening its art makes
		// MediaProvider.openFile throw FileNotFoundException.
		game.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
		NativeToolbox.refreshMedia("external");
		List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
		// Only the last broadcast intent is printed.
		System.out.println("broadcast: " + broadcasts.get(broadcasts.size() - 1));
		NativeToolbox.scanMedia();
		// The paths handed to the media scanner so far.
		System.out.println("scanned: " + ShadowMediaScannerConnection.getSavedPaths());
		System.out.println("album art: '" + NativeToolbox.loadAlbumArt(7, 0) + "' '" + NativeToolbox.loadAlbumArt(-1, 2) + "' '"
				+ NativeToolbox.loadAlbumArt(99, 0) + "'");

		Game.step("T6 queries: audio by 'boss' (cursor), audio by 'game band' and all videos (async), audio by 'jazz' (none)");
		Cursor boss = NativeToolbox.queryAudio(true, "boss");
		while (boss.moveToNext())
			System.out.println("cursor row: " + boss.getString(1) + " by " + boss.getString(5));
		boss.close();
		// With false the answer comes later rather than as a cursor, so the loop below waits for
		// it.
		NativeToolbox.queryAudio(false, "game band");
		NativeToolbox.queryVideo(false);
		// Polls up to 100 times at 20 ms, about two seconds, for a message starting
		// "NativeToolboxAgent b ", and stops at the first one; after 100 tries it goes on without
		// failing.
		for (int i = 0; i < 100 && com.unity3d.player.UnityPlayer.messages.stream().noneMatch(m -> m.startsWith("NativeToolboxAgent b ")); i++) {
			Thread.sleep(20);
			Game.idle();
		}
		Cursor jazz = NativeToolbox.queryAudio(true, "jazz");
		// No title, artist or album inserted above contains "jazz".
		System.out.println("cursor rows for 'jazz': " + jazz.getCount());
		jazz.close();

		Game.step("T7 SMS: sent, radio off, delivered, not delivered; call reports a message; a call with no number does nothing");
		NativeToolbox.sendSms("5550100", "Join my game!");
		// The last text sent through the default SmsManager, with the sent and delivery
		// PendingIntents it carried.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
		// The same sent intent is replayed twice, first as success and then as radio off; the
		// delivery intent follows with OK and then CANCELED.
		radio(shadowOf(sms.getSentIntent()).getSavedIntent(), Activity.RESULT_OK);
		radio(shadowOf(sms.getSentIntent()).getSavedIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
		radio(shadowOf(sms.getDeliveryIntent()).getSavedIntent(), Activity.RESULT_OK);
		radio(shadowOf(sms.getDeliveryIntent()).getSavedIntent(), Activity.RESULT_CANCELED);
		NativeToolbox.call("5550100", "Hello");
		NativeToolbox.call("5550199", null);
		// A null number; the step title says this call does nothing.
		NativeToolbox.call(null, "nobody");
	}
}
