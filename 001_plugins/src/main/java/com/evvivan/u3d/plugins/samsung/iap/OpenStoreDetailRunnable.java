/*
 * Opens the store app's detail page for the IAP package from the helper's activity;
 * openSamsungApps posts it to the UI thread.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

class OpenStoreDetailRunnable implements Runnable {
	final SamsungIapHelper manager;

	OpenStoreDetailRunnable(SamsungIapHelper manager) {
		this.manager = manager;
	}

	public void run() {
		Uri uri = Uri
				.parse("samsungapps://ProductDetail/com.sec.android.iap");
		Intent intent = new Intent();
		intent.setData(uri);
		// From API level MIN_HONEYCOMB_SDK (12) the intent also sets
		// FLAG_INCLUDE_STOPPED_PACKAGES; older levels get only the new-task and clear-top flags.
		if (Build.VERSION.SDK_INT >= SamsungIapHelper.MIN_HONEYCOMB_SDK) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		manager.activity.startActivity(intent);
	}
}
