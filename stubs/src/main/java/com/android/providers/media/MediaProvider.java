/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks.
 * An in-memory SQLite store of audio, video and album art under the external volume's URIs:
 * insert and query rows, and open album art files. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT, album TEXT,"
				+ " album_key TEXT, album_id INTEGER, artist TEXT, artist_key TEXT, artist_id INTEGER, duration INTEGER, track INTEGER)");
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, album TEXT, artist TEXT, duration INTEGER)");
		db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
		return true;
	}

	/** "audio", "video" or "albumart" for external/audio/media, external/video/media, external/audio/albumart. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() >= 3 && path.get(1).equals("audio") && path.get(2).equals("albumart"))
			return "albumart";
		if (path.size() >= 3 && path.get(2).equals("media"))
			return path.get(1);
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table.equals("audio")) {
			values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
			values.put("album_key", MediaStore.Audio.keyFor(values.getAsString("album")));
			values.put("artist_key", MediaStore.Audio.keyFor(values.getAsString("artist")));
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** Opens the art of external/audio/albumart/<album id> or of external/audio/media/<audio id>/albumart. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		String albumId = path.get(3);
		if (path.get(2).equals("media")) {
			albumId = stringOf(db.query("audio", new String[] { "album_id" }, "_id = ?", new String[] { path.get(3) }, null, null, null));
		}
		String file = stringOf(db.query("albumart", new String[] { "_data" }, "album_id = ?", new String[] { albumId }, null, null, null));
		if (file == null)
			throw new FileNotFoundException("No album art for " + uri);
		return ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static String stringOf(Cursor cursor) {
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the platform's media provider returns a MIME type for its media URIs.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0; the platform's provider removes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and returns 0; the platform's provider updates the matching rows.
		return 0;
	}
}
