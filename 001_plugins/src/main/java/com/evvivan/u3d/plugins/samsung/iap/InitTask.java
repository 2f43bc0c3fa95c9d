/*
 * Checks the store's IAP status on a background thread, then reports connection and account state
 * to SmartIapAgent on the UI thread. Code 0 clears busy, starts the owned-items and purchase-list
 * tasks, and sends any pending purchase. Code -1001 sets busy and shows the error detail. Other
 * codes and a null result fail the pending purchase and post InitFailureRunnable.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class InitTask extends AsyncTask<String, Object, ErrorResult> {
	final SamsungIapHelper owner;
	InitTask(SamsungIapHelper owner) {
		this.owner = owner;
	}
	
	private void postInitResult(){
		this.owner.activity.runOnUiThread(new InitFailureRunnable(this));
	}
	
	@Override
	protected ErrorResult doInBackground(String... params) {
		// Any exception yields null, which onPostExecute reports as code -1000.
		try{
			this.owner.showLoading();
		    return this.owner.getIapStatus();
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(ErrorResult errorResult) {
		// The loading indicator is dismissed first, whatever the outcome.
		owner.cancelLoading();
		
		ErrorResult iapError = errorResult;
		if(null != iapError) {
			if (iapError.getCode() == 0) {
				if(this.owner.busy){
					owner.busy = false;
				}
				
        		SmartIapAgent.getInstance().reportConnectionState(true, 0);
				SmartIapAgent.getInstance().reportAccountState(true, 0);
		        
		        owner.restoring = true;
		        owner.startOwnedItemsTask();
		        owner.startPurchaseListTask();
		        
		        // a purchase requested before initialization finished runs now
		        if(!owner.purchasing && null != owner.pendingRequest){
		        	owner.sendPurchaseRequest(owner.pendingRequest);
		        }
		    } else if (iapError.getCode() == -1001) {
		    	owner.busy = true;
		    	// The error detail is kept in lastItemId and is also shown as the message.
		    	owner.lastItemId = iapError.getDetail();
		    	SmartIapAgent.getInstance().setWaitingConnect(true);
		    	SmartIapAgent.getInstance().reportConnectionState(false, -1001);
				SmartIapAgent.getInstance().reportAccountState(false, -1001);
		    	// A pending purchase is failed only if no purchase is in progress, and it is then
		    	// cleared so it will not run later.
		    	if(!owner.purchasing && null != owner.pendingRequest){
	        		SmartIapAgent.getInstance().notifyPurchaseFailed(owner.pendingRequest.itemId, "IAP App version is too old.");
	        		owner.pendingRequest = null;
		        }
		    	owner.showMessage(owner.lastItemId);
		    } else {
		    	SmartIapAgent.getInstance().reportConnectionState(false, iapError.getCode());
				SmartIapAgent.getInstance().reportAccountState(false, iapError.getCode());
		    	if(!owner.purchasing && null != owner.pendingRequest){
	        		SmartIapAgent.getInstance().notifyPurchaseFailed(owner.pendingRequest.itemId, "IAP initialization failed.");
	        		owner.pendingRequest = null;
		        }
		    	postInitResult();
		    }
		} else {
			SmartIapAgent.getInstance().reportConnectionState(false, -1000);
			SmartIapAgent.getInstance().reportAccountState(false, -1000);
			if(!owner.purchasing && null != owner.pendingRequest){
        		SmartIapAgent.getInstance().notifyPurchaseFailed(owner.pendingRequest.itemId, "IAP initialization failed.");
        		owner.pendingRequest = null;
	        }
			postInitResult();
		}

	}
}
