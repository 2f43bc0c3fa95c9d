/*
 * Sends a purchase and its signature to helper.serverUrl through IabHelper.queryServer on a
 * background thread. The reply is reported to Unity through UnityBillingAgent once control is back
 * on the UI thread.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.AsyncTask;

class SkuFetchTask extends AsyncTask<String, Void, String> {
    final IabHelper helper;

    SkuFetchTask(IabHelper helper) {
        this.helper = helper;
    }

    protected String fetchInBackground(String... purchaseAndSignature) {
        // execute must be given the purchase first and the signature second; passing fewer than
        // two arguments throws.
        return this.helper.queryServer(this.helper.serverUrl, purchaseAndSignature[0], purchaseAndSignature[1]);
    }

    protected void onFetchResult(String result) {
        super.onPostExecute(result);
        // A null reply is treated as a connection failure and is sent as an error message instead
        // of a server result.
        if(result != null) {
            UnityBillingAgent.getInstance().sendServerResult(result);
        } else {
            UnityBillingAgent.getInstance().sendError("Failed to connect to server.");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onFetchResult(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchInBackground(params);        
    }
}
