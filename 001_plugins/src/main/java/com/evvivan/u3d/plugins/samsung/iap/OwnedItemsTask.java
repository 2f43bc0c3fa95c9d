/*
 * Queries owned purchases for the owner's itemGroupId off the UI thread. Each parsed OwnedItem is
 * stored in owner.purchases by id and reported to SmartIapAgent. The task returns an error text,
 * or null on success.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

class OwnedItemsTask extends AsyncTask<String, Object, String> {
	final SamsungIapHelper owner;
	OwnedItemsTask(SamsungIapHelper owner) {
		this.owner = owner;
	}
	@Override
	protected String doInBackground(String... params) {
		String errorMsg = null;
		try {
		    Bundle myOwnedList = owner.queryPurchases(owner.itemGroupId);

		    // Status 0 means the list can be read; any other status returns ERROR_STRING, which
		    // String.valueOf turns into "null" when absent.
		    int statusCode = myOwnedList.getInt("STATUS_CODE");

		    if (statusCode == 0) {
		        ArrayList<String> ownedItemList = myOwnedList.getStringArrayList("RESULT_LIST");
		        if (ownedItemList != null) {
		            for (String jsonString : ownedItemList) {
		            	OwnedItem item = new OwnedItem(jsonString);
		            	if(item != null){
		            		String productId = item.getItemId();
		            		if(productId != null){
		            			String itemType = item.getItemType();
		            			// Entries with type "00" or with no type are neither stored nor
		            			// reported.
		            			if(itemType != null && !itemType.equals("00")){
		            				// A repeated id replaces the earlier entry and is reported
		            				// again.
		            				if(owner.purchases.containsKey(productId)){
		            					owner.purchases.remove(productId);
		            				}
		            				owner.purchases.put(productId, item);
		            				SmartIapAgent.getInstance().reportOwnedPurchase(productId);
		            			}
		            		}
		            	}
		            }
		        }
		    } else {
		        errorMsg = String.valueOf(myOwnedList.getString("ERROR_STRING"));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    // Any exception, including one from a null bundle, becomes the returned error message.
		    errorMsg = e.getMessage();
		}
	    return errorMsg;
	}
	
	@Override
	protected void onPostExecute(String error) {
	}
}
