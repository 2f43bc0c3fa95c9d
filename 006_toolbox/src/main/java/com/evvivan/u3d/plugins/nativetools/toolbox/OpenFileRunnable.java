package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Convenient runnable for opening file with native system application.
 */
class OpenFileRunnable implements Runnable {

	final MediaHelper owner;
	private final String path;

	/**
	 * Constructs a new OpenFileRunnable.
	 * 
	 * @param owner
	 *            the owner media helper.
	 * @param path
	 *            native file path of the file that should be opened.
	 */
	OpenFileRunnable(MediaHelper owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {

		if (path == null || path.trim().equals("")) {
			return;
		}
		String target = "file://" + path.trim();
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// Without a dot, lastIndexOf gives -1 and the whole target string is used as the
		// extension.
		String extension = target.substring(target.lastIndexOf(".") + 1);

		if (extension != null) {
			extension = extension.toLowerCase();
		}
		String mimetype = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);
		// If no MIME type is known for the extension, or no app views that type, the file is not
		// opened and nothing is reported.
		if (mimetype != null) {
			intent.setDataAndType(Uri.parse(target), mimetype);
			try {
				owner.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
