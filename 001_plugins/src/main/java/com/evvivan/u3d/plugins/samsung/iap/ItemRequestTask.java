/*
 * Calls owner.verifyPurchase with verifyUrl and the first two params off the UI thread. It then
 * reports a non-null reply as a server result and a null reply as a connection error.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class ItemRequestTask extends AsyncTask<String, Void, String> {
	final SamsungIapHelper owner;
	ItemRequestTask(SamsungIapHelper owner) {
		this.owner = owner;
	}
	@Override
	protected String doInBackground(String... params) {
		return this.owner.verifyPurchase(this.owner.verifyUrl, params[0], params[1]); 
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(null != result){
			SmartIapAgent.getInstance().notifyServerResult(result);
		} else {
			SmartIapAgent.getInstance().notifyError("Failed to connect to server.");
		}
	}
}
