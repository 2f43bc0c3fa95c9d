/*
 * Robolectric tests that drive every NativeToolbox entry point. They check toasts, dialogs,
 * started intents, broadcasts and the messages Unity would receive. startGame nulls the four
 * static helpers so each test rebuilds them against a fresh UnityPlayerNativeActivity, and it
 * clears UnityPlayer.messages. Posted runnables run on the main looper, so messages() idles it
 * before returning the list. started() consumes the next started intent, and grant gives
 * permissions to the application.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.providers.media.MediaProvider;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeToolboxTest {

	private Activity activity;

	@Before
	public void startGame() {
		// Helpers capture the activity when created, so a helper left from an earlier test would
		// target that test's activity.
		NativeToolbox.locationTracker = null;
		NativeToolbox.mediaHelper = null;
		NativeToolbox.messageSender = null;
		NativeToolbox.uiDispatcher = null;
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// External storage is reported as mounted so that code checking the storage state finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void grant(String... permissions) {
		shadowOf(activity.getApplication()).grantPermissions(permissions);
	}

	private static List<String> messages() {
		// Idling first runs the queued UI runnables, so their messages are in the list when it is
		// read. The list returned is UnityPlayer.messages itself, not a copy.
		shadowOf(Looper.getMainLooper()).idle();
		return UnityPlayer.messages;
	}

	private Intent started() {
		// getNextStartedActivity consumes each intent, so successive calls walk the started
		// intents, and null means nothing further was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Depth-first with parents before children, so list order follows the layout; the login test
	 * relies on indexes 0 and 1.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/**
	 * Parent folders are created first so files can be written into new folders under the files or
	 * cache directories.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void locationUpdatesNeedThePermissionAndReportFixesAndProviders() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Without the permission, start only shows the error toast and leaves updating false.
		NativeToolbox.startLocationUpdates();
		assertEquals("Error: Permission \"android.permission.ACCESS_FINE_LOCATION\" is not declared in AndroidManifest.xml,"
				+ " Cannot get location updates.", ShadowToast.getTextOfLatestToast());
		assertFalse(NativeToolbox.locationTracker.updating);

		grant(permission.ACCESS_FINE_LOCATION);
		NativeToolbox.startLocationUpdates();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		// A fix delivered while updating is expected as message j "51.5|||-0.12".
		shadowOf(manager).simulateLocation(fix);
		// Draining here puts the fix's message ahead of the callbacks below, keeping the expected
		// order.
		messages();
		// The listener callbacks are called directly. Disabled gives k, enabled gives l, and
		// status gives m with the status appended after "|||".
		NativeToolbox.locationTracker.onProviderDisabled(LocationManager.GPS_PROVIDER);
		NativeToolbox.locationTracker.onProviderEnabled(LocationManager.GPS_PROVIDER);
		NativeToolbox.locationTracker.onStatusChanged(LocationManager.GPS_PROVIDER, 2, null);
		NativeToolbox.stopLocationUpdates();
		// After stop this second fix must add nothing, since the expected list holds only one j.
		shadowOf(manager).simulateLocation(fix);
		assertEquals(Arrays.asList("NativeToolboxAgent j 51.5|||-0.12", "NativeToolboxAgent k gps", "NativeToolboxAgent l gps",
				"NativeToolboxAgent m gps|||2"), messages());
		assertFalse(NativeToolbox.locationTracker.updating);
	}

	@Test
	public void showMapStartsGeoIntentOnlyWithBothCoordinates() {
		// Both coordinates are trimmed, and the label follows the q coordinates in parentheses.
		NativeToolbox.showMap(" 51.5", "-0.12 ", "Big Ben");
		assertEquals("geo:51.5,-0.12?q=51.5,-0.12(Big Ben)", started().getDataString());
		// A blank label drops the parenthesised part.
		NativeToolbox.showMap("10", "20", " ");
		assertEquals("geo:10,20?q=10,20", started().getDataString());
		// An empty longitude starts nothing, so started() returns null.
		NativeToolbox.showMap("10", "", "Nowhere");
		assertNull(started());
	}

	@Test
	public void alertReportsButtonAndClosesFollowUpProgress() {
		// Progress p1 is opened first so the alert's followUp has a dialog to close.
		NativeToolbox.showProgressDialog("p1", "Saving", "Please wait");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// OK on this alert is expected to report h cb7 and close p1.
		NativeToolbox.showAlert(1, "Save?", "Keep the game", "cb7", "p1");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Icon type 9 falls to the default icon, and the empty title and message take the
		// fallbacks; Cancel reports i cb8.
		NativeToolbox.showAlert(9, "", "", "cb8", "p1");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		assertEquals(Arrays.asList("NativeToolboxAgent h cb7", "NativeToolboxAgent i cb8"), messages());
		assertFalse(alert.isShowing());
		// p1 was closed by the first alert's followUp, not by a dismiss call.
		assertFalse(progress.isShowing());
	}

	@Test
	public void loginReportsEncodedCredentialsOrCancel() {
		// The dialog holds two fields and two buttons, and buttons.get(0) is the positive one
		// labelled "Go".
		NativeToolbox.showLoginDialog("Sign in", "Your account", "Name", "Secret", "Go", "Back", "cb1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		List<EditText> fields = views(root, EditText.class);
		List<Button> buttons = views(root, Button.class);
		assertEquals("Go", buttons.get(0).getText().toString());

		fields.get(0).setText("ann");
		// A whitespace-only password is rejected with a toast, and the dialog stays open.
		fields.get(1).setText("   ");
		buttons.get(0).performClick();
		assertEquals("Invalid username or password!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// With a valid password the dialog closes. The expected message shows the values
		// form-encoded, so "p|ss w" becomes "p%7Css+w".
		fields.get(1).setText("p|ss w");
		buttons.get(0).performClick();
		assertFalse(dialog.isShowing());

		// All labels null still builds the dialog. Button 1 is the negative one, which reports g
		// cb2 with no credentials.
		NativeToolbox.showLoginDialog(null, null, null, null, null, null, "cb2");
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(1).performClick();
		assertEquals(Arrays.asList("NativeToolboxAgent f cb1|||ann|||p%7Css+w", "NativeToolboxAgent g cb2"), messages());
	}

	@Test
	public void toastTakesGravityAndDurationAndProgressClosesById() {
		// Duration 1 is long, gravity 4 is the centre cell of the 3x3 grid, and the offsets are
		// kept.
		NativeToolbox.showToast("Hello", 1, 4, 10, 20);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals(10, toast.getXOffset());
		assertEquals(20, toast.getYOffset());
		// Duration 7 falls to short, and gravity 0 is top-left.
		NativeToolbox.showToast("Bye", 7, 0, 0, 0);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals(Gravity.TOP | Gravity.LEFT, ShadowToast.getLatestToast().getGravity());

		// An empty message still opens a dialog, because only both title and message null means
		// close.
		NativeToolbox.showProgressDialog("p2", "Loading", "");
		Dialog progress = ShadowDialog.getLatestDialog();
		// Dismissing a different id leaves p2 open.
		NativeToolbox.dismissProgressDialog("other");
		assertTrue(progress.isShowing());
		NativeToolbox.dismissProgressDialog("p2");
		assertFalse(progress.isShowing());
	}

	@Test
	public void openPlayAndShareFiles() throws Exception {
		// Extension matching is case-insensitive, so ".MP3" yields audio/mpeg.
		NativeToolbox.openFile("/sdcard/Music/Song.MP3");
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file:///sdcard/Music/Song.MP3", open.getDataString());
		assertEquals("audio/mpeg", open.getType());
		// An extension with no known type starts nothing.
		NativeToolbox.openFile("/sdcard/notes.unknownext");
		assertNull(started());
		// A known type that no installed app views is skipped too.
		shadowOf(activity.getApplication()).checkActivities(true);
		NativeToolbox.openFile("/sdcard/report.pdf");
		assertNull(started());
		// Switched back off so that later starts are recorded without needing a matching activity.
		shadowOf(activity.getApplication()).checkActivities(false);

		NativeToolbox.playMedia("/sdcard/Music/song.ogg");
		assertEquals("audio/*", started().getType());

		File image = write(new File(activity.getFilesDir(), "shot.png"), "png");
		NativeToolbox.shareImage(image.getPath());
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// A missing file starts nothing.
		NativeToolbox.shareImage(new File(activity.getFilesDir(), "missing.png").getPath());
		assertNull(started());

		// The screenshot is written as screenshot.png at the external storage root and then
		// shared.
		NativeToolbox.takeScreenshot();
		File screenshot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
		assertTrue(screenshot.length() > 0);
		assertEquals(Uri.fromFile(screenshot), started().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void showFileCopiesToExternalStorageWhenPermitted() throws Exception {
		File save = write(new File(activity.getFilesDir(), "save.txt"), "level 3");
		// Without WRITE_EXTERNAL_STORAGE an error toast appears, yet the internal file itself is
		// still shared.
		NativeToolbox.showFile(save.getPath());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Permission \"android.permission.WRITE_EXTERNAL_STORAGE\""));
		assertEquals(Uri.fromFile(save), started().getParcelableExtra(Intent.EXTRA_STREAM));

		// Reset so the next call builds a new MediaHelper after the grant below.
		NativeToolbox.mediaHelper = null;
		grant(permission.WRITE_EXTERNAL_STORAGE);
		// With the permission, the file is copied to the external storage root at the same length
		// and shared from there as text/plain.
		NativeToolbox.showFile(save.getPath());
		Intent share = started();
		File copy = new File(Environment.getExternalStorageDirectory(), "save.txt");
		assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("text/plain", share.getType());
		assertEquals(save.length(), copy.length());
		// A missing source starts nothing.
		NativeToolbox.showFile(new File(activity.getFilesDir(), "gone.txt").getPath());
		assertNull(started());
	}

	@Test
	public void mediaStoreQueriesAlbumArtAndScans() throws Exception {
		// Registers MediaProvider under the "media" authority so the MediaStore inserts and
		// queries below have a provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Two titles contain "love" in a different case from the keyword, two rows share the
		// artist Queen, and all three share album_id 12.
		String[][] songs = { { "Love Song", "Queen", "A Night" }, { "Love Me", "Other", "B Side" }, { "Rain", "Queen", "A Night" } };
		for (int i = 0; i < songs.length; i++) {
			ContentValues song = new ContentValues();
			song.put("title", songs[i][0]);
			song.put("artist", songs[i][1]);
			song.put("album", songs[i][2]);
			song.put("album_id", 12);
			song.put("_data", "/sdcard/Music/" + i + ".mp3");
			activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		}
		ContentValues movie = new ContentValues();
		movie.put("title", "Trailer");
		movie.put("_data", "/sdcard/Movies/t.mp4");
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movie);

		Cursor all = NativeToolbox.queryAudio(true, null);
		assertEquals(3, all.getCount());
		all.close();
		// "love" matches two of the three rows, so the match ignores case.
		Cursor love = NativeToolbox.queryAudio(true, "love");
		assertEquals(2, love.getCount());
		love.close();
		// An asynchronous query returns null, and its rows arrive later as message a.
		assertNull(NativeToolbox.queryAudio(false, "queen love"));
		NativeToolbox.queryVideo(false);
		// Results come back through the handlers' worker thread, so the test polls for up to five
		// seconds for both messages, idling the looper on each pass.
		long deadline = System.currentTimeMillis() + 5000;
		while (messages().size() < 2 && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		// "queen love" matches only Love Song, the Queen row with "love" in its title. Empty
		// columns appear as empty fields between the "|||" separators.
		assertEquals(Arrays.asList("NativeToolboxAgent a 1|||Love Song|||" + MediaStore.Audio.keyFor("Love Song")
				+ "|||/sdcard/Music/0.mp3|||A Night|||Queen|||||||||", "NativeToolboxAgent b 1|||Trailer|||/sdcard/Movies/t.mp4|||||||||"),
				messages());

		// With no album art row yet, the result is "".
		assertEquals("", NativeToolbox.loadAlbumArt(12, 0));
		File art = write(new File(activity.getCacheDir(), "art12.png"), "png");
		ContentValues albumArt = new ContentValues();
		albumArt.put("album_id", 12);
		albumArt.put("_data", art.getPath());
		// Adds an album art row for album 12 that points at the cache file.
		activity.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), albumArt);
		grant(permission.WRITE_EXTERNAL_STORAGE);
		// The art is copied into internal files as NP_NTB_AA_<album id>.png and, with the
		// permission, into external files as well.
		assertEquals("NP_NTB_AA_12.png", NativeToolbox.loadAlbumArt(12, 0));
		assertTrue(activity.getFileStreamPath("NP_NTB_AA_12.png").length() > 0);
		assertTrue(new File(activity.getExternalFilesDir(null), "NP_NTB_AA_12.png").exists());
		// With album id -1, audio id 3 names the file instead.
		assertEquals("NP_NTB_AA_3.png", NativeToolbox.loadAlbumArt(-1, 3));

		// refreshMedia is expected to broadcast a scan request, so the last broadcast is checked.
		NativeToolbox.refreshMedia(null);
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
		NativeToolbox.scanMedia();
		// Three paths are saved: music, movies and pictures.
		assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
	}

	/**
	 * Ordered broadcasts carry an initial result code, which the SMS receivers read as the send or
	 * delivery outcome; idling lets them run.
	 */
	private void radio(Intent report, int result) {
		activity.sendOrderedBroadcast(report, null, null, null, result, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsReportsSentAndDeliveredResults() {
		// Without SEND_SMS only a toast naming the permission appears, and nothing is sent.
		NativeToolbox.sendSms("5551234", "hi");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("android.permission.SEND_SMS"));

		grant(permission.SEND_SMS);
		NativeToolbox.sendSms("5551234", "hi");
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sms.getDestinationAddress());
		assertEquals("hi", sms.getText());
		// The radio's part: it broadcasts the PendingIntents with its result code.
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		Intent delivered = shadowOf(sms.getDeliveryIntent()).getSavedIntent();
		// OK gives t, radio off gives u RESULT_ERROR_RADIO_OFF, and the unmapped code 99 gives u
		// RESULT_UNKOWN_ERROR.
		int[] sentResults = { Activity.RESULT_OK, SmsManager.RESULT_ERROR_RADIO_OFF, 99 };
		for (int result : sentResults)
			radio(sent, result);
		// Delivery OK gives v and canceled gives w.
		radio(delivered, Activity.RESULT_OK);
		radio(delivered, Activity.RESULT_CANCELED);
		// A null message is reported as an empty field after the number, while a null number adds
		// no message at all.
		NativeToolbox.call("5551234", null);
		NativeToolbox.call(null, "nobody");
		assertEquals(Arrays.asList("NativeToolboxAgent t ", "NativeToolboxAgent u RESULT_ERROR_RADIO_OFF",
				"NativeToolboxAgent u RESULT_UNKOWN_ERROR", "NativeToolboxAgent v ", "NativeToolboxAgent w ",
				"NativeToolboxAgent s 5551234|||"), messages());
	}
}
