/*
 * Queries the inventory through IabHelper, then ends the helper's async operation and posts an
 * InventoryNotifier to the given Handler, so the listener runs on that handler's thread. A
 * successful query also stores its SKU details in the helper as pending details.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class InventoryRefreshTask implements Runnable {
    final IabHelper helper;
    private final boolean querySkuDetails;
    private final List moreSkus;
    private final Handler handler;
    private final QueryInventoryFinishedListener listener;

    InventoryRefreshTask(IabHelper helper, boolean querySkuDetails, List moreSkus, Handler handler, QueryInventoryFinishedListener listener) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Starts out as success, and only an IabException replaces it; when that happens, inv
        // stays null.
        IabResult result = new IabResult(0, "Inventory refreshed successfully.");

        Inventory inv = null;
        try {
            inv = this.helper.queryInventory(this.querySkuDetails, this.moreSkus);
        } catch (IabException ex) {
            result = ex.getResult();
        }

        // Called on every path before the notifier is posted, whether the query succeeded or
        // threw.
        this.helper.endAsync();
        if (result.isFailure()) {
        	// Fall back to the SKU details held by the helper
        	if(inv != null)
        	{
        		ArrayList<SkuDetails> skuDetails = helper.getPendingSkuDetails();
        		if(skuDetails != null && skuDetails.size() > 0)
        		{
        			for(int i=0; i<skuDetails.size(); i++)
        			{
        				SkuDetails sku = skuDetails.get(i);
        				if(sku != null)
        				{
        					inv.putSkuDetails(sku);
        				}
        			}
        			result = new IabResult(0, "Inventory refreshed successfully.");
        		}
        	}
        } else if(inv != null) {
        	// Only a non-empty details list replaces what the helper already holds, so a query
        	// that returns no details keeps the earlier ones.
        	ArrayList<SkuDetails> skuDetails = inv.getSkuDetailsList();
        	if(skuDetails != null && skuDetails.size() > 0)
        	{
        		this.helper.setPendingSkuDetails(skuDetails);
        	}
        }

        // The listener is always called back, with inv null when the query threw.
        this.handler.post(new InventoryNotifier(this, this.listener, result, inv));
    }
}
