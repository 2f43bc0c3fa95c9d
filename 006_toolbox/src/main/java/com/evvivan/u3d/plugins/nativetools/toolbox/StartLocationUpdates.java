/*
 * Posted to the UI thread by the tracker to begin GPS updates; it obtains the location manager
 * once, only after the fine location permission check passes, then registers the listener and
 * marks the tracker as updating.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Convenient runnable for starting GPS location update.
 */
class StartLocationUpdates implements Runnable {

	final LocationTracker tracker;
	private final LocationListener listener;

	StartLocationUpdates(LocationTracker tracker, LocationListener listener) {
		this.tracker = tracker;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (tracker.locationManager == null) {
			// permission check
			if (ToolboxUtils.checkPermission("android.permission.ACCESS_FINE_LOCATION", true,
					"Cannot get location updates")) {
				tracker.locationManager = (LocationManager) tracker.activity
						.getSystemService(Context.LOCATION_SERVICE);
			}
		}
		if (tracker.locationManager != null) {
			// A minimum time and distance of zero ask for every GPS fix; without permission the
			// manager stays null, updating stays false, and a later start call retries.
			tracker.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, listener);
			tracker.updating = true;
		}
	}
}
