/*
 * Handles an item data response off the main thread: successful responses are cached in the agent,
 * a failed one is reported as unavailable, and other statuses are ignored.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Map;

class ItemDataTask extends AsyncTask<ItemDataResponse, Void, Void> {
	final private PurchaseObserver observer;

	ItemDataTask(PurchaseObserver observer){
		this.observer = observer;
	}
	
	@Override
	protected Void doInBackground(ItemDataResponse... response) {
		return processItemData(response);
	}

	protected Void processItemData(ItemDataResponse... response) {

		// Only the first argument is read, so the task must be executed with at least one
		// response.
		final ItemDataResponse itemDataResponse = response[0];
		final Map itemData = itemDataResponse.getItemData();
		switch (itemDataResponse.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			// Caches the available items, then falls through to SUCCESSFUL.
			AmazonIapAgent.getInstance().cacheItems(itemData);
		case SUCCESSFUL:
			AmazonIapAgent.getInstance().cacheItems(itemData);
			break;
		case FAILED:
			AmazonIapAgent.getInstance().notifyItemsUnavailable(itemData);
			break;

		default:
			break;
		}
		return null;
	}
	
}
