/*
 * Fills owner.audioQueryHandler and owner.videoQueryHandler. Asynchronous query results can only
 * reach Unity, as codes a and b, through the handlers set here.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

/**
 * Creates the query handlers on the UI thread, whose looper delivers their results.
 */
class InitMediaRunnable implements Runnable {

	final MediaHelper owner;

	InitMediaRunnable(MediaHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.audioQueryHandler = new AudioQueryHandler(owner.activity.getContentResolver());
		owner.videoQueryHandler = new VideoQueryHandler(owner.activity.getContentResolver());
	}
}
