package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * Asks the media scanner to refresh the media store from external storage.
 */
class RefreshMediaRunnable implements Runnable {

	final MediaHelper owner;

	RefreshMediaRunnable(MediaHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
	}
}
