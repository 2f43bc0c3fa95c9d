package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Native location tracker class.
 */
class LocationTracker implements LocationListener {

	Activity activity = null;
	LocationManager locationManager = null;

	/**
	 * Constructs a location tracker.
	 * 
	 * @param activity
	 *            the current activity.
	 */
	public LocationTracker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Begins location update.
	 */
	void startUpdates() {
		// The flag is set later on the UI thread by StartLocationUpdates, not here.
		if (updating)
			return;
		activity.runOnUiThread(new StartLocationUpdates(this, this));
	}

	boolean updating = false;

	/**
	 * Stops location update.
	 */
	void stopUpdates() {
		if (!updating)
			return;
		activity.runOnUiThread(new StopLocationUpdates(this, this));
	}

	/**
	 * Shows the given location in a map application.
	 * 
	 * @param latitude
	 *            latitude of center point.
	 * @param longitude
	 *            longitude of center point.
	 * @param label
	 *            name of place (optional).
	 */
	void showMap(String latitude, String longitude, String label) {
		// MapLauncher takes longitude before latitude, hence the swapped order in this call.
		activity.runOnUiThread(new MapLauncher(this, longitude, latitude, label));
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Sent as "lat|||lon", e.g. "51.5|||-0.12". Null locations are dropped.
			NativeToolbox
					.sendToUnity("j",
							String.valueOf(location.getLatitude()) + "|||"
									+ String.valueOf(location.getLongitude()));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// String.valueOf turns a null provider into "null" instead of throwing.
		NativeToolbox.sendToUnity("k",
				String.valueOf(provider));
	}

	@Override
	public void onProviderEnabled(String provider) {
		NativeToolbox.sendToUnity("l",
				String.valueOf(provider));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Sent as "provider|||status", with the status as its int value.
		NativeToolbox.sendToUnity("m",
				String.valueOf(provider) + "|||" + status);
	}
}
