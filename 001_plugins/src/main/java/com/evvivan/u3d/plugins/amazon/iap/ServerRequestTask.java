/*
 * Sends a purchase verification through observer.postPurchaseVerification on a background thread,
 * then on the main thread passes the reply, or a connection error, to the agent.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.os.AsyncTask;

/** Posts a purchase verification request in the background and reports the result to the agent.
 */
class ServerRequestTask extends AsyncTask<String, Void, String>
{
	final private PurchaseObserver observer;
	
	ServerRequestTask(PurchaseObserver observer){
		this.observer = observer;
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(String result){
		handleServerResponse(result);
	}

	protected String sendRequest(String... params) {
		// Needs at least two params, passed in order after the observer's server URL.
		return observer.postPurchaseVerification(observer.serverUrl, params[0], params[1]);
	}
	
	protected void handleServerResponse(String result){
        super.onPostExecute(result);
        // A null reply is taken as a failed connection and reported through notifyError.
        if(result != null){
        	AmazonIapAgent.getInstance().notifyServerResult(result);
        }else{
        	AmazonIapAgent.getInstance().notifyError("Failed to connect to server.");
        }
    }
}
