package com.evvivan.u3d.plugins.nativetools.toolbox;

import java.io.File;

/**
 * Convenient runnable for showing a file, copying it to external storage
 * first if it is not already there.
 */
class ShowFileRunnable implements Runnable {

	final MediaHelper owner;
	private final String path;

	/**
	 * Constructs a new ShowFileRunnable.
	 * 
	 * @param owner
	 *            the owner media helper.
	 * @param path
	 *            native file path of the file that should be shown.
	 */
	ShowFileRunnable(MediaHelper owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {

		// path must be non-null. MediaHelper.showFile filters null before posting this.
		String targetPath = path;
		// /sdcard/ paths are rewritten, e.g. /sdcard/a.png becomes /mnt/sdcard/a.png, so they
		// count as external and are not copied.
		if (targetPath.startsWith("/sdcard/")) {
			targetPath = "/mnt" + targetPath;
		}
		File file = new File(targetPath);
		if (file != null && file.exists()) {

			// copy to external storage
			if (!targetPath.startsWith("/mnt/sdcard/")) {
				// Other files are copied to external storage first. If the copy yields no existing
				// file, the original is shared.
				String destPath = owner.copyToExternal(file);
				if (destPath != null) {
					File destFile = new File(destPath);
					if (destFile != null && destFile.exists()) {
						file = destFile;
					}
				}
			}

			FileSharer sharer = new FileSharer(owner, owner.activity);
			sharer.share(file);
		}
	}
}
