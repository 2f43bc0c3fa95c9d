/*
 * Serves as the public singleton that Unity code calls into. It checks the group ID, creates and
 * drives the SamsungIapHelper through UI-thread Runnables, and answers product and purchase
 * queries with fields joined by SEPARATOR. Events go back through UnitySendMessage to the receiver
 * SmartIAPAgent, with the MSG constants as method names. Connection and account state go to the
 * agent in the smartiap package, where repeated failures are reported only once. The helper's
 * callbacks set serviceConnected, pendingResume and waitingConnect, and the public methods read
 * them.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.HashSet;

public class SmartIapAgent {
	
	// Call back message tag
	private static final String MSG_A  = "a";
    private static final String MSG_B  = "b";
    private static final String MSG_READY = "c";
    private static final String MSG_D  = "d";
    private static final String MSG_E  = "e";
    private static final String MSG_PURCHASE_SUCCEEDED = "f";
    private static final String MSG_PURCHASE_FAILED = "g";
    private static final String MSG_PURCHASE_CANCELLED = "h";
    private static final String MSG_ALREADY_OWNED = "i";
    private static final String MSG_J  = "j";
    private static final String MSG_K  = "k";
    private static final String MSG_L  = "l";
    private static final String MSG_SERVER_RESULT = "m";
    private static final String MSG_ERROR = "n";
    
    // Separator for message exchange.
    private static final String SEPARATOR = "|||";
    
    static int RETRY_LIMIT = 5;

	// Unity receiver name.
	private static final String UNITY_RECEIVER_NAME ="SmartIAPAgent";
	
	// Singleton pattern, just one instance will be used in whole lifecycle.
	private static SmartIapAgent instance = null;
    
	// current activity.
	Activity activity = UnityPlayer.currentActivity;
	
	// groupId
	String itemGroupId = "";
	
	// Enabled flag.
	boolean enabled = true;
	
	// Paused flag.
	boolean paused = false;
	
	// Service connected flag.
	private boolean serviceConnected = false;
	
	// Account linked flag.
	private boolean accountLinked = false;

	// Samsung IAP helper instance
	SamsungIapHelper iapHelper = null;
    
	// Activity handler.
	Handler handler = null;
	
	// Pending resume tag.
	private boolean pendingResume = false;
	
	// Waiting connect tag.
	private boolean waitingConnect = false;
	
    HashSet<String> consumableIds = new HashSet<String>();
    
    HashSet<String> nonConsumableIds = new HashSet<String>();
    
    HashSet<String> subscriptionIds = new HashSet<String>();
	
	/**
	 * Set after a failure has been forwarded, so further failures are held back until a success
	 * clears them.
	 */
	private boolean disconnectReported = false;
	private boolean accountReported = false;
	
	/**
	 * Private constructor for singleton pattern
	 */
	private SmartIapAgent(){
	}
	
	/**
	 * Get IAP agent singleton instance.
	 */
	public static SmartIapAgent getInstance(){
		// Created on first use without locking, so the first call should come from a single
		// thread.
		if (instance == null){
			instance = new SmartIapAgent();
		}
		return instance;
	}
	
	/**
	 * global init.
	 * @param itemGroupId
	 * @param consumableIds
	 * @param nonConsumableIds
	 * @param subscriptionIds
	 * @param serverUrl
	 * @param sandboxMode
	 * @param showDialog
	 */
	public void initialize(String itemGroupId, String[] consumableIds, String[] nonConsumableIds, String[] subscriptionIds, String serverUrl, boolean sandboxMode, boolean showDialog){
		this.itemGroupId = itemGroupId;
		if(this.itemGroupId != null) {
			this.itemGroupId = this.itemGroupId.trim();
		}
		// A null or blank group ID disables the agent: failure is reported with code -9999, and
		// entry points that check enabled return early from then on.
		if(this.itemGroupId == null || this.itemGroupId.length() == 0) {
			this.enabled = false;
			ManifestChecker.logMessage("Acme-Samsung-IAP Error: Please supply the valid IAP Group ID, it can be got from SamsungApps Publiser Site.");
			reportConnectionState(false, -9999);
			reportAccountState(false, -9999);
			return;
		}
		// InitRunnable builds the helper on the UI thread; calls that arrive before it runs find
		// iapHelper null and return without effect.
		activity.runOnUiThread(new InitRunnable(this, serverUrl, sandboxMode, showDialog, consumableIds, nonConsumableIds, subscriptionIds));
	}
	
	/**
	 * Start a purchase on the UI thread.
	 * @param itemId
	 * @param itemGroupId
	 * @param developerPayload
	 */
	public void sendPurchaseResult(String itemId, String itemGroupId, String developerPayload) {
		// Ignored until initialize has produced a helper; SendResultRunnable starts the purchase
		// itself on the UI thread.
		if(!enabled || iapHelper == null)
			return;
		if(itemId == null)
			return;
		activity.runOnUiThread(new SendResultRunnable(this, developerPayload, itemId, itemGroupId));
	}
	
    /**
     * Returns product information if available, empty string otherwise
     * 
     * Response format:
     * itemId|separator|itemName|separator|price and currency|separator|itemType
     * 
     * @param productId
     * @return
     */
	public String getProductInfo(String productId) {
		String result = "";
		// Returns "" when the agent is disabled, the service is not connected, or the product is
		// unknown.
		if(!enabled || productId == null || iapHelper == null || !serviceConnected)
			return result;
		OwnedProduct ownedItem = iapHelper.findProduct(productId);
		if (ownedItem != null) {
			result += ownedItem.getItemId() + SEPARATOR;
			result += ownedItem.getItemName() + SEPARATOR;
			// Price and currency are joined with no space; a price that prints as 0.99 with
			// currency USD gives "0.99USD".
			result += String.valueOf(ownedItem.getPrice()) + ownedItem.getCurrency() + SEPARATOR;
			result += ownedItem.getItemType();
		}
		return result;
	}
	
	/**
	 * Relay the text of the game's onActivityResult message to the helper on the UI thread.
	 */
	public void requestProducts(final String resultText) {
		if(!enabled || iapHelper == null || resultText == null)
			return;
		activity.runOnUiThread(new PurchaseResultTask(this, resultText));
	}
	
	/**
	 * finalize IAP helper.
	 */
	public void disconnect(){
		if(!enabled) return;
		if(iapHelper != null)
			iapHelper.disconnect();
	}
	
	/**
	 * Get separator
	 */
	public String getSeparator(){
		return SEPARATOR;
	}
	
    /**
    * Get purchased item
    * 
    * Result format:
    * itemId|separator|paymentId|separator|(empty)|separator|0|separator|purchaseDate in seconds|separator|(empty)
    */
	public String getPurchaseInfo(String productId) {
		String result = "";
		if(!enabled || productId == null || iapHelper == null || !serviceConnected)
			return result;
		// The argument is used directly as the key of the helper's purchases map.
		OwnedItem item = iapHelper.findPurchase(productId);
		if (item != null) {
			result += item.getItemId() + SEPARATOR;
			result += item.getPaymentId() + SEPARATOR;
			result += "" + SEPARATOR;
			result += 0 + SEPARATOR;
			// The purchase date is divided by 1000 with truncation, so 1999 becomes 1.
			result += item.getPurchaseDate()/1000L + SEPARATOR;
			result += "";
		}
		return result;
	}
	
	public void resumePending()	{
		// While a resume is pending, the account check restarts only once the IAP service can be
		// found and no inventory load is running; otherwise pendingResume stays set and a later
		// call tries again.
		if (pendingResume) {
			if (SamsungIapHelper.isIapServiceAvailable()) {
				pendingResume = false;
				if (iapHelper != null && !iapHelper.isLoading()) {
					iapHelper.startAccountCheck();
				}
			}
		}
		else if (waitingConnect && iapHelper != null) {
			iapHelper.isLoading();
		}
	}
	
	/**
	 * Nothing to do on stop.
	 */
	public void onStop() {
		
	}
	
	/**
	 * Refresh the owned items; each one is reported as a purchase of it.
	 */
	public void queryPurchases() {
		if(iapHelper != null)
			iapHelper.refreshOwnedItems();
	}
	
	public void loadOwnedItems(String[] itemIds) {
		if(iapHelper != null)
			iapHelper.startOwnedItemsTask();
	}
	
	/**
	 * The state is always stored, but a failure is forwarded only once until a success follows.
	 * For example, the sequence true, true, false, false, true forwards the first, second, third
	 * and fifth reports.
	 */
	void reportConnectionState(boolean result, int code) {
		if(result) {
			if(waitingConnect)
				waitingConnect = false;
		}
		serviceConnected = result;
		if(!disconnectReported) {
		    com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().setSuccessCallback(4, result, String.valueOf(code));
			if(result == false)
				disconnectReported = true;
		}
		else {
			if(result == true) {
			    com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().setSuccessCallback(4, result, String.valueOf(code));
				disconnectReported = false;
			}
		}
	}
	
	/**
	 * Account state is forwarded through setFailureCallback with the same rule as
	 * reportConnectionState.
	 */
	void reportAccountState(boolean result, int code) {
		accountLinked = result;
		if(!accountReported) {
		    com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().setFailureCallback(4, result, String.valueOf(code));
			if(result == false)
				accountReported = true;
		}
		else {
			if(result == true) {
			    com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().setFailureCallback(4, result, String.valueOf(code));
				accountReported = false;
			}
		}
	}

    // =========================================================
	// Unity Communication Function
    // =========================================================
    
	void notifyReady(){
		sendToUnity(MSG_READY,"");
	}
    
	void notifyCancelled(String productId){
		// Update product id for u3d side.
		productId = com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().resolveProductId(productId);
		sendToUnity(MSG_PURCHASE_CANCELLED, productId);
	}
    
	void notifyOwnedStart(String productId) {
		// Update product id for u3d side.
		productId = com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().resolveProductId(productId);
		sendToUnity(MSG_J, productId);
	}
	
	void sendPurchaseComplete(String productId, long purchaseTime, String paymentId, String purchaseId, int amount, String packageName, String purchaseData, String developerPayload, String receipt){
		// Nothing is sent for a null product ID.
		if(productId != null) {
			if(developerPayload == null)
				developerPayload = "";
			else {
				try {
					// URL-encoding as UTF-8 means the payload cannot contain the SEPARATOR
					// characters; if encoding fails, the field is sent empty.
					developerPayload = URLEncoder.encode(developerPayload, "utf-8");
				} catch (Exception ex) {
					developerPayload = "";
					ex.printStackTrace();
				}
			}
			if(purchaseData != null) {
				purchaseData = purchaseData.trim();
				try {
					purchaseData = URLEncoder.encode(purchaseData, "utf-8");
				} catch (Exception ex) {
					purchaseData = "";
					ex.printStackTrace();
				}
			}
			else
				purchaseData = "";
			if(receipt == null)
				receipt = "";
			productId = com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().resolveProductId(productId);
			// Fields follow a fixed order with the purchase time in seconds; for example, product
			// "p" at time 5000 begins "p|||5|||". paymentId, purchaseId and packageName are
			// inserted as given, and null becomes "null".
			String result = productId + SEPARATOR
						+ purchaseTime/1000 + SEPARATOR
						+ paymentId + SEPARATOR
						+ purchaseId + SEPARATOR
						+ amount + SEPARATOR
						+ packageName + SEPARATOR
						+ purchaseData + SEPARATOR
						+ developerPayload + SEPARATOR
						+ receipt;
			sendToUnity(MSG_PURCHASE_SUCCEEDED, result);
		}
	}
	
	void notifyPurchaseFailed(String productId, String reason){
		if(reason == null)
			reason = "";
		if(productId != null) {
			productId = com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().resolveProductId(productId);
			String result = productId + SEPARATOR
						  + reason;
			sendToUnity(MSG_PURCHASE_FAILED, result);
		}
	}
	
	void notifyAlreadyOwned(String productId){
		// Unlike the other notifications, this one sends the product ID without calling
		// resolveProductId.
		sendToUnity(MSG_ALREADY_OWNED, productId);
	}
	
	void reportOwnedPurchase(String productId) {
		if(productId == null || iapHelper == null)
			return;
		// Ignored when no helper exists; OpenDetailRunnable does the work on the UI thread.
		activity.runOnUiThread(new OpenDetailRunnable(this, productId));
	}
    
	void notifyServerResult(String result){
		if(result == null)
			result = "";
		sendToUnity(MSG_SERVER_RESULT, result);
	}
	
    void notifyError(String errorInfo){
        sendToUnity(MSG_ERROR, errorInfo);
    }
    
	void setPendingResume(boolean flag){
		pendingResume = !flag;
	}

	void setWaitingConnect(boolean flag) {
		waitingConnect = flag;
	}

	/**
	 * Logs text at the level named by its letter, "d" for debug, any other as info.
	 */
	void log(String level, String text) {
		// A null level logs at INFO, because equals is called on the literal "d".
		Log.println("d".equals(level) ? Log.DEBUG : Log.INFO, ManifestChecker.logTag, text);
	}

	/**
	 * Send message to Unity for all clients.
	 * @param msgTag
	 * @param data
	 */
	private void sendToUnity(String msgTag, String data){
		// UnitySendMessage calls the method named by msgTag on the GameObject named SmartIAPAgent,
		// passing data as its string argument.
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, msgTag, data);
	}
}
