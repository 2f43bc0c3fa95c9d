/*
 * Receives item-list results for the agent. A non-null list marks the agent ready and sets its
 * paused flag, and a null list does nothing. An error is logged and then reported through an
 * ErrorNotifier posted to the UI thread.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.util.HashMap;

final class ServiceCallback implements ItemCallback {

	final SmartIapAgent owner;
	
	ServiceCallback(SmartIapAgent owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemsLoaded(HashMap<String, OwnedProduct> list) {
		if (list != null)
		{
			this.owner.notifyReady();
			this.owner.paused = true;
		}
	}

	@Override
	public void onItemsError(String error) {
        this.owner.log("d", String.valueOf(error));
		this.owner.activity.runOnUiThread(new ErrorNotifier(this));
	}
}
