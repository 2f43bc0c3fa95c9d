package com.evvivan.u3d.plugins.google.iab;

import android.os.AsyncTask;

/**
 * params must hold at least two values. A null result is reported as an error and any other
 * result as the server's answer.
 */
class ServerQueryTask extends AsyncTask<String, Void, String> {
	final IabHelper owner;
	ServerQueryTask(IabHelper owner) {
		this.owner = owner;
	}
	@Override
	protected String doInBackground(String... params) {
		return this.owner.queryServer(owner.serverUrl, params[0], params[1]); 
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(null != result){
			GoogleIabAgent.getInstance().notifyServerResult(result);
		} else {
			GoogleIabAgent.getInstance().notifyError("Failed to connect to server.");
		}
	}
}
