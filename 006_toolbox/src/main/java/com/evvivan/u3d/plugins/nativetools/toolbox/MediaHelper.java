package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to handle time-consuming operations of media properties.
 */
class MediaHelper {

	/**
	 * A token lets cancelOperation drop a pending query of the same kind before a new one starts.
	 */
	private static final int AUDIO_QUERY_TOKEN = 36;
	private static final int VIDEO_QUERY_TOKEN = 37;

	/**
	 * The index comments give each column's position in the returned cursor, so keep the order
	 * when editing.
	 */
	private static final String[] AUDIO_PROJECTION = new String[] { "_id", // 0
			"title", // 1
			"title_key", // 2
			"_data", // 3
			"album", // 4
			"artist", // 5
			"artist_id", // 6
			"duration", // 7
			"track", // 8
	};

	private static final String[] VIDEO_PROJECTION = new String[] { "_id", // 0
			"title", // 1
			"_data", // 2
			"album", // 3
			"artist", // 4
			"duration", // 5
	};

	Activity activity = null;
	private Uri audioUri = null;
	private Uri videoUri = null;
	AudioQueryHandler audioQueryHandler = null;
	VideoQueryHandler videoQueryHandler = null;
	private String audioSortOrder = null;
	private String videoSortOrder = null;

	/**
	 * Indicates if external storage permission is granted or not.
	 */
	private boolean storagePermitted = true;

	/**
	 * Constructs a media helper, which initializes necessary objects to handle
	 * media operations.
	 * 
	 * @param activity
	 *            the current activity.
	 */
	public MediaHelper(Activity activity) {
		this.activity = activity;
		audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		audioSortOrder = MediaStore.Audio.Media.DEFAULT_SORT_ORDER;
		videoSortOrder = MediaStore.Video.Media.DEFAULT_SORT_ORDER;
		// Initialization is posted to the UI thread and runs after this constructor returns. While
		// the query handlers are null, queryAudio and queryVideo return null.
		activity.runOnUiThread(new InitMediaRunnable(this));
	}

	/**
	 * Opens specified media file with native system application.
	 * 
	 * @param nativePath
	 *            native file path to the file that should be opened.
	 */
	void openFile(String nativePath) {
		activity.runOnUiThread(new OpenFileRunnable(this, nativePath));
	}

	/**
	 * Shares specified image with other native applications.
	 * 
	 * @param nativePath
	 *            native file path to the image that should be shared.
	 */
	void shareImage(String nativePath) {
		// This runs on the caller's thread, unlike most methods here. A missing file does nothing.
		if (nativePath == null || nativePath.length() <= 0)
			return;

		File image = new File(nativePath);
		if (image.exists()) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
			shareIntent.setType("image/*");
			activity.startActivity(shareIntent);
		}
	}

	/**
	 * Takes screenshot of current screen, and shares it.
	 */
	void takeScreenshot() {
		// Always writes screenshot.png at the root of external storage, truncating any earlier
		// one, then offers it to share targets. Any failure is only printed.
		Bitmap bitmap = captureScreen();
		if (bitmap != null) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/screenshot.png");
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				bitmap.compress(CompressFormat.PNG, 100, fos);
				// Closed before sharing so the PNG is fully written. The close in finally repeats
				// it harmlessly.
				fos.close();
				if (file.exists()) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					shareIntent.setType("image/*");
					activity.startActivity(shareIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioex) {
					}
				}
			}
		}
	}

	/**
	 * Captures current screen into bitmap.
	 * 
	 * @return bitmap of current screen.
	 */
	private Bitmap captureScreen() {

		View v = activity.getWindow().getDecorView().getRootView();
		Bitmap tempBitmap = null;
		if (v != null) {
			// The drawing cache is left enabled, and the bitmap returned is the view's own cache.
			v.setDrawingCacheEnabled(true);
			tempBitmap = v.getDrawingCache();
		}
		return tempBitmap;
	}

	/**
	 * Loads album art for specified album or audio record and saves it as a
	 * png file.
	 * 
	 * @param album_id
	 *            the album id where the album art belongs to.
	 * @param audio_id
	 *            the id of the audio media entry, used if album_id is
	 *            negative.
	 * @return name of compressed file that contains album art, or an empty
	 *         string on failure.
	 */
	String loadAlbumArt(long album_id, long audio_id) {
		// Returns a file name in internal storage, not a full path; e.g. album 12 gives
		// "NP_NTB_AA_12.png". Any failure gives "".
		String filePath = "";

		try {
			Bitmap bm = null;

			Uri uri = Uri.parse("content://media/external/audio/albumart");
			Uri finalUri;
			long final_id;
			// A negative album id falls back to the art of audio record audio_id, and the file is
			// named after that id.
			if (album_id >= 0) {
				final_id = album_id;
			} else {
				final_id = audio_id;
			}
			if (album_id < 0) {
				finalUri = Uri.parse("content://media/external/audio/media/"
						+ audio_id + "/albumart");
			} else {
				finalUri = ContentUris.withAppendedId(uri, album_id);
			}
			// Failures to open or decode the art are ignored. bm stays null and "" is returned.
			try {
				ParcelFileDescriptor pfd = activity.getContentResolver()
						.openFileDescriptor(finalUri, "r");

				if (pfd != null && pfd.getFileDescriptor() != null) {
					bm = BitmapFactory.decodeFileDescriptor(pfd
							.getFileDescriptor());
				}
				if (pfd != null) {
					pfd.close();
				}
			} catch (Exception e) {
			}
			if (bm != null) {
				FileOutputStream fos = null;
				try {
					String fileName = "NP_NTB_AA_" + final_id + ".png";
					fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
					if (fos != null) {
						if (bm.compress(CompressFormat.PNG, 100, fos)) {
							fos.flush();
							fos.close();
							filePath = fileName;

							// if external storage is enabled, also save album
							// art
							if (ToolboxUtils.hasPermission(permission.WRITE_EXTERNAL_STORAGE)) {
								if (Environment.MEDIA_MOUNTED.equals(Environment
										.getExternalStorageState())) {
									File file = new File(activity
											.getExternalFilesDir(null),
											fileName);
									File oldFile = activity
											.getFileStreamPath(fileName);

									InputStream in = new FileInputStream(
											oldFile);
									OutputStream out = new FileOutputStream(
											file);

									byte[] buf = new byte[1024];
									int len;

									while ((len = in.read(buf)) > 0) {
										out.write(buf, 0, len);
									}
									in.close();
									out.close();
								}
							}

						}
					}
				} catch (Exception e) {
					filePath = "";
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return filePath;
	}

	/**
	 * Plays specified audio record.
	 * 
	 * @param nativePath
	 *            native file path to the audio record that should be played.
	 */
	void playMedia(String nativePath) {
		activity.runOnUiThread(new PlayMediaRunnable(this, nativePath));
	}

	/**
	 * Refreshes media.
	 * 
	 * @param dbName
	 *            not used.
	 */
	void refreshMedia(String dbName) {
		activity.runOnUiThread(new RefreshMediaRunnable(this));
	}

	/**
	 * Shows file.
	 * 
	 * @param path
	 *            path of file.
	 */
	void showFile(String path) {
		// Null paths are dropped here because ShowFileRunnable does not check for null itself.
		if (path == null)
			return;
		activity.runOnUiThread(new ShowFileRunnable(this, path));
	}

	/**
	 * Scans media of different types.
	 */
	void scanMedia() {
		activity.runOnUiThread(new ScanMediaRunnable(this));
	}

	/**
	 * Inserts the image stored in specified file to media provider.
	 * 
	 * @param file
	 *            the image file.
	 * @return URI of new media store entry within media provider, in String
	 *         format.
	 */
	private String insertImage(File file) {

		// The entry is inserted empty first, then the file bytes are streamed into it. A copy
		// failure still returns that entry's URI.
		if (file == null) {
			return null;
		}
		if (!file.exists()) {
			return null;
		}

		ContentValues image = new ContentValues();
		Uri uri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		if (uri == null) {
			return null;
		} else {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = new FileInputStream(file);
				os = activity.getContentResolver().openOutputStream(uri);

				byte[] buf = new byte[1024];
				int len;

				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return uri.toString();
	}

	/**
	 * Copies file to the root of external storage. If external storage
	 * permission is not declared, or external storage is not mounted, the
	 * returned path is null.
	 * 
	 * @param file
	 *            source file that should be copied to external storage.
	 * @return new file path on external storage.
	 */
	String copyToExternal(File file) {

		// Once the permission check has failed, later calls return null without checking or
		// toasting again.
		if (!storagePermitted)
			return null;

		String destName = null;

		if (!ToolboxUtils.checkPermission(permission.WRITE_EXTERNAL_STORAGE, true,
				"cannot save files on external storage")) {
			storagePermitted = false;
			return null;
		}

		// cannot copy if external storage is missing
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}

		if (file == null) {
			return null;
		}
		if (!file.exists()) {
			return null;
		}

		// The destination is the storage root with the same name, e.g. a file named a.png becomes
		// root + "/a.png", overwriting any file there. A copy failure returns null.
		destName = Environment.getExternalStorageDirectory().getPath() + "/"
				+ file.getName();

		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(file);
			os = new FileOutputStream(destName);

			byte[] buf = new byte[1024];
			int len;

			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			destName = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return destName;
	}

	/**
	 * Queries audio media.
	 * 
	 * @param sync
	 *            true to query synchronously and return the cursor, false to
	 *            start an asynchronous query.
	 * @param keyword
	 *            the keyword for filtering.
	 * @return cursor of items for a synchronous query, otherwise null. Note:
	 *         this cursor must be closed manually.
	 */
	Cursor queryAudio(boolean sync, String keyword) {
		if (audioQueryHandler == null)
			return null;

		// Cancels any pending async audio query, whether or not this call is async.
		audioQueryHandler.cancelOperation(AUDIO_QUERY_TOKEN);

		StringBuilder selection = new StringBuilder();
		selection.append(MediaStore.Audio.Media.TITLE + " != ''");

		String[] selectionArgs = null;
		if (keyword != null) {

			// Each space-separated word adds one argument and one AND clause, so all words must
			// match. For "a b", the arguments are '%'+keyFor("a")+'%' and '%'+keyFor("b")+'%'.
			String[] ex = keyword.split(" ");
			selectionArgs = new String[ex.length];
			for (int i = 0; i < ex.length; i++) {
				// keyFor puts each word in the same key form as the stored *_KEY columns it is
				// compared with.
				selectionArgs[i] = '%'
						+ MediaStore.Audio.keyFor(ex[i]) + '%';
			}

			for (int i = 0; i < ex.length; i++) {
				selection.append(" AND ");
				// The three keys are joined with SQL ||, so a word can also match across the
				// boundary between two of them.
				selection.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
				selection.append(MediaStore.Audio.Media.ALBUM_KEY + "||");
				selection.append(MediaStore.Audio.Media.TITLE_KEY
						+ " LIKE ?");
			}
		}
		// Async results go to the handler and this returns null. A sync cursor must be closed by
		// the caller.
		if (!sync) {
			audioQueryHandler.startQuery(AUDIO_QUERY_TOKEN, null, audioUri,
					AUDIO_PROJECTION, selection.toString(), selectionArgs,
					audioSortOrder);
		} else {
			try {
				return activity.getContentResolver().query(audioUri,
						AUDIO_PROJECTION, selection.toString(), selectionArgs,
						audioSortOrder);
			} catch (UnsupportedOperationException ex) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Queries video media.
	 * 
	 * @param sync
	 *            true to query synchronously and return the cursor, false to
	 *            start an asynchronous query.
	 * @return cursor of items for a synchronous query, otherwise null. Note:
	 *         this cursor must be closed manually.
	 */
	Cursor queryVideo(boolean sync) {
		if (videoQueryHandler == null)
			return null;

		videoQueryHandler.cancelOperation(VIDEO_QUERY_TOKEN);

		StringBuilder selection = new StringBuilder();
		selection.append(MediaStore.Video.Media.TITLE + " != ''");

		if (!sync) {
			videoQueryHandler.startQuery(VIDEO_QUERY_TOKEN, null, videoUri,
					VIDEO_PROJECTION, selection.toString(), null,
					videoSortOrder);
		} else {
			try {
				return activity.getContentResolver().query(videoUri,
						VIDEO_PROJECTION, selection.toString(), null,
						videoSortOrder);
			} catch (UnsupportedOperationException ex) {
				return null;
			}
		}

		return null;
	}
}
