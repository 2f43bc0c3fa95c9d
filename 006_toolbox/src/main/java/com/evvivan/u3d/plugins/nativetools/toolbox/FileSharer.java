package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Offers a file to the apps that can receive it, typed by its extension (any type when unknown).
 */
class FileSharer {

	final MediaHelper owner;
	private final Activity activity;

	FileSharer(MediaHelper owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	void share(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf(".") + 1).toLowerCase());
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.setType(type != null ? type : "*/*");
		activity.startActivity(shareIntent);
	}
}
