package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Convenient runnable for playing an audio record with the native player.
 */
class PlayMediaRunnable implements Runnable {

	final MediaHelper owner;
	private final String path;

	PlayMediaRunnable(MediaHelper owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		// A null or whitespace-only path starts nothing.
		if (path == null || path.trim().equals("")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The trimmed path becomes a file URI.
		intent.setDataAndType(Uri.fromFile(new File(path.trim())), "audio/*");
		owner.activity.startActivity(intent);
	}
}
