/*
 * Runs on the UI thread to open a map app centered on a coordinate pair, using the tracker's
 * activity; blank or null coordinates end it silently.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.Intent;
import android.net.Uri;

/**
 * Convenient runnable for launching a native map application.
 */
class MapLauncher implements Runnable {

	final LocationTracker tracker;
	private final String longitude, latitude, label;

	MapLauncher(LocationTracker tracker, String longitude, String latitude,
			String label) {
		this.tracker = tracker;
		this.longitude = longitude;
		this.latitude = latitude;
		this.label = label;
	}

	@Override
	public void run() {
		if (longitude == null || longitude.trim().equals("") || latitude == null
				|| latitude.trim().equals("")) {
			return;
		}
		String labelSt = "";

		if (label != null && !label.trim().equals("")) {
			labelSt = "(" + label + ")";
		}
		// Builds geo:lat,lon?q=lat,lon(label), so 52.5, 13.4 and label Home give
		// geo:52.5,13.4?q=52.5,13.4(Home); a blank or null label adds nothing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
				+ latitude.trim() + "," + longitude.trim() + "?q="
				+ latitude.trim() + "," + longitude.trim() + labelSt));
		tracker.activity.startActivity(intent);
	}
}
