/*
 * Receives the Amazon in-app purchasing SDK callbacks and hands each user-id, item-data, purchase
 * and purchase-updates response to a task built with this observer. When the SDK becomes
 * available, it publishes the test-mode flag and store readiness, then requests pending item data
 * and the user id. postPurchaseVerification sends a purchase token and user id as a UTF-8 form
 * POST and returns the response body, or null when the request fails.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class PurchaseObserver extends BasePurchasingObserver {

    /**
     * Both values are milliseconds: 30000 to open the connection and 30000 to wait for data once
     * connected.
     */
    private static int connectTimeout=30000; //30 seconds	
    private static int socketTimeout=30000; //30 seconds	
	private static final String OFFSET_KEY = "offset";
	
	final Activity activity;

	/**
	 * Starts as an empty string rather than null; it is package-private, so other classes in the
	 * package can read or set it.
	 */
	String userId = "";
	String serverUrl = null;
	
	/**
	 * A null server URL stays null. Otherwise surrounding whitespace is removed.
	 */
	public PurchaseObserver(Activity activity, String serverUrl) {
		super(activity);
		this.activity = activity;
		this.serverUrl = serverUrl;
		if (this.serverUrl != null) {
			this.serverUrl = this.serverUrl.trim();
		}
	}

	@Override
	public void onSdkAvailable(boolean isTestMode) {
        com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().setTestMode(isTestMode);
		// Test mode and readiness are set before either request goes out, so both are already in
		// place when those responses come back.
		AmazonIapAgent.getInstance().notifyStoreReady(isTestMode);
		AmazonIapAgent.getInstance().requestPendingItemData();
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		(new UserIdTask(this)).execute(response);
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		(new ItemDataTask(this)).execute(response);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		(new PurchaseTask(this)).execute(response);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		(new PurchaseUpdatesTask(this)).execute(response);		
	}

	final void handleReceipt(Receipt receipt) {
	}

	final String postPurchaseVerification(String urlString, String purchaseToken, String userId) {
		
		// Encodes as store=amazon&platform=android&purchaseToken=…&userId=…, with URL-encoded
		// UTF-8 values, so a token "a b" is sent as "a+b".
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("store", "amazon"));
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		nameValuePairs.add(new BasicNameValuePair("purchaseToken", purchaseToken));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));		
		return postForm(urlString, nameValuePairs);
		
	}	
	
    private String postForm(String urlString, List<NameValuePair> nameValuePairs){
        
        String result=null;;
        
        // The URL is parsed here, outside the try, so a malformed or null address throws to the
        // caller instead of returning null.
        HttpPost httpPost=new HttpPost(urlString);
        BasicHttpParams timeoutParams=null;
        HttpResponse response;
        
        try {
            timeoutParams=new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(timeoutParams, connectTimeout); //in milliseconds
            HttpConnectionParams.setSoTimeout(timeoutParams, socketTimeout); //in milliseconds            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            
            // A new client is built for each call with the timeout parameters; exceeding either
            // timeout raises an IOException, which is caught below.
            response = (new DefaultHttpClient(timeoutParams)).execute(httpPost);
            
            HttpEntity httpEntity=response.getEntity(); 
            // The body is returned whatever the HTTP status; EntityUtils uses the response
            // charset, or ISO-8859-1 if none is given.
            result=EntityUtils.toString(httpEntity);

        } catch (ClientProtocolException e) {
            // Each failure is only logged, which leaves result null.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }finally {
            response=null;
            httpPost=null;
            timeoutParams=null;
        } 
        
        return result;
    }	

}
