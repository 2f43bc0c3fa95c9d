/*
 * Unregisters the listener only when the tracker holds a LocationManager, then clears
 * tracker.updating either way, so even a tracker that never started ends up not updating.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.location.LocationListener;

/**
 * Convenient runnable for stopping GPS location update.
 */
class StopLocationUpdates implements Runnable {

	final LocationTracker tracker;
	private final LocationListener listener;

	StopLocationUpdates(LocationTracker tracker, LocationListener listener) {
		this.tracker = tracker;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (tracker.locationManager != null) {
			tracker.locationManager.removeUpdates(listener);
		}
		tracker.updating = false;
	}
}
