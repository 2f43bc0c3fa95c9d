/*
 * Runs one purchase response through the agent off the main thread, using the PurchaseObserver's
 * current user id, server URL and activity. If the response belongs to a different user, it first
 * switches the observer to that user and requests purchase updates from the offset saved for them.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

/** Handles a purchase response in the background and reports the outcome to the agent.
 */
class PurchaseTask extends AsyncTask<PurchaseResponse, Void, Boolean>
{
	final PurchaseObserver observer;
	
	PurchaseTask(PurchaseObserver observer){
		this.observer = observer;
		
	}
	
	@Override
	protected Boolean doInBackground(PurchaseResponse... response) {
		return processPurchaseResponse(response);
	}

	@Override
	protected void onPostExecute(Boolean result){
		handlePurchaseResult(result);
	}


	protected Boolean processPurchaseResponse(PurchaseResponse... response) {
		
		final PurchaseResponse purchaseResponse = response[0];
		final String userId = observer.userId;
		
		if (!purchaseResponse.getUserId().equals(userId)) {
			// The user changed between request and response: switch to the new user
			// and fetch its purchase updates.
			observer.userId = purchaseResponse.getUserId();
			// The offset comes from shared preferences named by the user id, under the key
			// "offset", and starts from BEGINNING when nothing is saved.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(
					observer
					.activity.getSharedPreferences(observer.userId,Context.MODE_PRIVATE).getString("offset", Offset.BEGINNING.toString())));
		}
		
		final String requestId = purchaseResponse.getRequestId();

		switch (purchaseResponse.getPurchaseRequestStatus()) {
		
		case SUCCESSFUL:
			final Receipt r = purchaseResponse.getReceipt();

			final String purchaseToken = r.getPurchaseToken() != null ? r.getPurchaseToken() : "";
			// A null user id becomes an empty string, so the agent and the server check never
			// receive null.
			final String currentUserId = observer.userId != null ? observer.userId : "";
			AmazonIapAgent.getInstance().notifyPurchaseSucceeded(requestId,r,currentUserId);
				
			// Server verification only runs when a server URL was given.
			if (observer.serverUrl != null && observer.serverUrl.length() > 0) {
				// The server check is handed to PurchaseUiRunnable on the UI thread, with the same
				// token and user id the agent received.
				observer.activity.runOnUiThread(new PurchaseUiRunnable(this, purchaseToken, currentUserId));
			}
			
			switch (r.getItemType()) {
			case ENTITLED:
			case SUBSCRIPTION:
				break;
			}

			return true;

		case ALREADY_ENTITLED:
			// Already entitled: treated as a successful transaction.
			AmazonIapAgent.getInstance().notifyAlreadyEntitled(requestId);
			return true;

		case INVALID_SKU:
			// Inform the user that the sku was invalid
			AmazonIapAgent.getInstance().notifyPurchaseFailed(requestId);
			return false;

		case FAILED:
			// Inform the user that the transaction has failed
			AmazonIapAgent.getInstance().notifyPurchaseFailed(requestId);
			return false;
			
		}
		return false;
	}
	
	/**
	 * The Boolean result gets only the default AsyncTask handling; nothing else reads it.
	 */
	protected void handlePurchaseResult(Boolean result){
        super.onPostExecute(result);
    }
}
