/*
 * Passes the three public folder paths to MediaScannerConnection.scanFile with null MIME types and
 * no completion callback, so nothing is reported when scanning ends.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.media.MediaScannerConnection;
import android.os.Environment;

/**
 * Scans the shared music, movie and picture folders into the media store.
 */
class ScanMediaRunnable implements Runnable {

	final MediaHelper owner;

	ScanMediaRunnable(MediaHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The paths are ordered music, movies, pictures; the tests count three saved paths.
		String[] paths = {
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() };
		MediaScannerConnection.scanFile(owner.activity, paths, null, null);
	}
}
