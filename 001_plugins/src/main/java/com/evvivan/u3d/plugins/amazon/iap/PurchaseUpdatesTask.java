/*
 * Walks the receipts of one purchase updates response off the main thread. Entitled skus and
 * subscription periods go to the agent, and every receipt goes to observer.handleReceipt. While
 * the response reports more data, another request is issued from the returned offset. A response
 * for a user other than the observer's current one is dropped.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.LinkedList;

/**
 * Processes the receipts of a purchase updates response and requests more while there are any.
 */
class PurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
    final private PurchaseObserver observer;
    
    PurchaseUpdatesTask(PurchaseObserver observer){
        this.observer = observer;
    }

    @Override
    protected Boolean doInBackground(PurchaseUpdatesResponse... response) {
        return processPurchaseUpdates(response);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handlePurchaseUpdatesResult(result);
    }

    protected Boolean processPurchaseUpdates(PurchaseUpdatesResponse... response) {

        final PurchaseUpdatesResponse purchaseUpdatesResponse = response[0];
        final String userId = observer.userId;

        // On a mismatch no receipt is processed and no follow-up request is made.
        if (!purchaseUpdatesResponse.getUserId().equals(userId)) {
            // The userId changed between the request and the response.
            return false;
        }
        switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            case SUCCESSFUL:
                // Tracks the periods with the latest start date in this response; for starts t1,
                // t3, t3 with t1 before t3, the list ends up holding the two t3 periods.
                SubscriptionPeriod mostRecentSubscriptionPeriod = null;
                LinkedList<SubscriptionPeriod> subscriptionPeriods = new LinkedList<SubscriptionPeriod>();

                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                	String sku = receipt.getSku();
                    switch (receipt.getItemType()) {
                        case ENTITLED:
                            AmazonIapAgent.getInstance().notifyEntitledSku(sku);
                            break;

                        case SUBSCRIPTION:
                        	SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                            Date startDate = subscriptionPeriod.getStartDate();
                            
                            if( mostRecentSubscriptionPeriod == null || startDate.after(mostRecentSubscriptionPeriod.getStartDate())){
                                mostRecentSubscriptionPeriod = subscriptionPeriod;
                                subscriptionPeriods.clear();
                                subscriptionPeriods.add(mostRecentSubscriptionPeriod);
                            }else if(startDate.equals(mostRecentSubscriptionPeriod.getStartDate())){
                            	subscriptionPeriods.add(receipt.getSubscriptionPeriod());
                            }
                            // Every subscription period is recorded with the agent, latest or not;
                            // recordSubscriptionPeriod drops exact duplicates.
                            AmazonIapAgent.getInstance().recordSubscriptionPeriod(sku, subscriptionPeriod);
                            break;

                        case CONSUMABLE:
                            break;
                        
                        default:
                            break;
                    }
                    // Runs for every receipt, consumables included, after the item-type handling
                    // above.
                    observer.handleReceipt(receipt);
                }

                final Offset newOffset = purchaseUpdatesResponse.getOffset();

                if (purchaseUpdatesResponse.isMore()) {
                    // The next request starts from the offset this response returned; this task
                    // does not save that offset.
                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                }

                return true;

            case FAILED:
                return false;
        }
        return false;
    }
	
	protected void handlePurchaseUpdatesResult(Boolean result){
        super.onPostExecute(result);
    }

}
