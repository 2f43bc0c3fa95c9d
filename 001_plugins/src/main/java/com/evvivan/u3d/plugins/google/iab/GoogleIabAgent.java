/*
 * Holds one shared agent that forwards Unity calls to the in-app billing helper and sends results
 * back to a Unity object as tagged messages. initialize trims and decodes the public key and
 * checks two permissions. Any failure clears ready, reports both billing and subscription support
 * as false with code -9999, and stops. Success posts SetupRunnable to the UI thread. Most later
 * calls return at once unless ready is set and helper is non-null (queries check inventory
 * instead), and then post a Runnable to the UI thread. Most replies are strings joined with "|||"
 * and delivered by sendMessage to the method named by their tag.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.os.Handler;

import com.evvivan.u3d.plugins.smartiap.SmartIapAgent;
import com.unity3d.player.UnityPlayer;

import java.security.PublicKey;
import java.util.HashSet;

/**
 * Bridges Google in-app billing to the Unity "SmartIAPAgent" object.
 */
public class GoogleIabAgent {
	/**
	 * Every sendMessage targets the Unity object with exactly this name, so it must match the
	 * object in the scene.
	 */
	private static final String unityObjectName = "SmartIAPAgent";
	
	/**
	 * Each tag is the name of the method called on that Unity object; Unity matches the string
	 * value, not the constant's name.
	 */
	private static final String messageTagA =  "a";
	
	private static final String messageTagB =  "b";
	
	private static final String messageTagReady =  "c";
	
	private static final String messageTagD =  "d";
	
	private static final String messageTagE =  "e";
	
	private static final String messageTagPurchaseSucceeded =  "f";
	
	private static final String messageTagPurchaseFailed =  "g";
	
	private static final String messageTagPurchaseCancelled = "h";
	
	private static final String messageTagAlreadyOwned = "i";
	
	private static final String messageTagJ = "j";
	
	private static final String messageTagK = "k";
	
	private static final String messageTagL = "l";
	
	private static final String messageTagServerResult = "m";
	
	private static final String messageTagError = "n";
	
	private static GoogleIabAgent instance = null;
	
	Activity activity = null;
	
	String publicKey = "";

	/**
	 * Starts true and is cleared only by a failed initialize, after which every guarded entry
	 * point returns without effect.
	 */
	private boolean ready = true;
	
	boolean restoreRequested = false;
	
	private boolean billingSupported = false;
	
	static int logLevel = 5;
	
	boolean subscriptionsSupported = false;
	
	private GoogleIabAgent() { 
		// Taken from UnityPlayer once, when the singleton is created; every runOnUiThread call in
		// this class goes through this activity.
		activity = com.unity3d.player.UnityPlayer.currentActivity;
	}
	
	public static GoogleIabAgent getInstance() {
		if(null == instance) {
			instance = new GoogleIabAgent();
		}
		return instance;
	}
	
	Inventory inventory = null;
	IabHelper helper = null;
	Handler handler = null;
	
	ProductHandler inventoryListener = new ProductHandler(this);
	ItemHandler purchaseListener = new ItemHandler(this);
	/**
	 * These sets start empty; initialize passes its arrays to SetupRunnable rather than filling
	 * them here.
	 */
	HashSet<String> consumableIds = new HashSet<String>();
	HashSet<String> managedIds = new HashSet<String>();
	HashSet<String> subscriptionIds = new HashSet<String>();
	
	/**
	 * Initializes billing with the app's public key and product ids.
	 */
	public void initialize(String publicKey, String[] consumableIds, String[] managedIds, String[] subscriptionIds, String serverUrl){
		// Trimmed before validation so spaces or newlines around a pasted key do not make decoding
		// fail.
		this.publicKey = publicKey;
		if(null != this.publicKey) {
			this.publicKey = this.publicKey.trim();
		}
		
		// Because of short-circuit order, isValidPublicKey only ever receives a non-null,
		// non-empty, trimmed key.
		if(null == this.publicKey || this.publicKey.equals("") || !isValidPublicKey(this.publicKey)){
			this.ready = false;
			IabUtils.logAndToast("EvviVan-Google-IAB Error: Please supply the valid public key of your App, it can be got from Google Play Publiser Site.");
			// All three early exits send the same -9999 code, so the code alone does not tell
			// Unity which check failed.
			setBillingSupported(false, -9999);
			setSubscriptionSupported(false, -9999);
			return;
		}
		
		if(!IabUtils.checkPermission("com.android.vending.BILLING", 
				false, "IAB won't work")){
			this.ready = false;
			setBillingSupported(false, -9999);
			setSubscriptionSupported(false, -9999);
			return;
		}
		if(!IabUtils.checkPermission("android.permission.INTERNET", true, "IAB won't work")){
			this.ready = false;
			setBillingSupported(false, -9999);
			setSubscriptionSupported(false, -9999);
			return;
		}
		
		// ready stays true after this, but billingSupported stays false until
		// setBillingSupported(true, ...) is called, so a purchase started before then is answered
		// as failed.
		activity.runOnUiThread(new SetupRunnable(this, serverUrl, consumableIds, managedIds, subscriptionIds));		
	}
	
	final void notifyConnected(){
		if(null == helper)
			return;
		
		this.activity.runOnUiThread(new ConnectedRunnable(this));
	}
	private void sendOwnedItems(String[] itemsArr){
		if(null == helper)
			return;
		
		this.activity.runOnUiThread(new OwnedItemsRunnable(this, itemsArr));
	}
	
	/**
	 * Errors are dropped silently when not ready, with no helper, with a null id, or when
	 * billing is unsupported.
	 */
	public void onPurchaseError(final String productId, final int code, final String description){
		// Checks run in this order; when billing is unsupported, the error is dropped instead of
		// being sent as a failure.
		if(!ready || null == helper)
			return;
		
		if(null == productId)
			return;
		
		if(!billingSupported)
			return;
		
		activity.runOnUiThread(new PurchaseErrorRunnable(this, description, code, productId));
	}
	
	public void startPurchase(final String productId, final String uniqueId){
		if(!ready || null == helper)
			return;
		
		if(null == productId)
			return;
		
		// Unsupported billing still gets an answer through the failed-purchase message, so Unity
		// is not left waiting.
		if(!billingSupported){
			sendPurchaseFailed(productId, "Billing is not supported for this package.");
			return;
		}
		activity.runOnUiThread(new PurchaseRunnable(this, productId, uniqueId));
	}

	/**
	 * Returns "title|||description|||price|||productId", or "" when not ready, when the inventory
	 * is not loaded, when billing is unsupported, or when the id is unknown.
	 */
	public String getProductInfo(final String productId){
		String info = "";
		if(!ready || null == productId)
			return info;
		
		if(null == inventory || !billingSupported)
			return info;
		
		SkuDetails product = this.inventory.getSkuDetails(productId);
		if(null != product){
			info += product.getTitle() + getDelimiter();
			info += product.getDescription() + getDelimiter();
			info += product.getPrice() + getDelimiter();
			info += product.getProductId();
		}
		return info;
	}
	
	public void consumePurchase(final String productId){
		if(!ready || null == helper)
			return;
		
		if(null == productId)
			return;
		
		this.activity.runOnUiThread(new ConsumeRunnable(this, productId));
	}
	
	public void queryInventory(){
		if(!ready)
			return;
		
		if(null == helper)
			return;
		
		// Unlike the other requests, this is called directly rather than posted to the UI thread,
		// and it skips the billingSupported check.
		helper.queryInventoryAsync();
	}
	
	public String getDelimiter(){
		return "|||";
	}
		
	public void acknowledgePurchase(final String payload){
		if(!ready)
			return;
		
		if(null == helper)
			return;
		
		// Unlike consumePurchase, acknowledging needs a loaded inventory.
		if(null == this.inventory)
			return;
		
		if(null == payload)
			return;
		
		this.activity.runOnUiThread(new AcknowledgeRunnable(this, payload));
	}
	

	public String getOwnedItemDetails(String item){
		String itemDetails = "";
		if(!ready || null == item)
			return itemDetails;
		
		if(null == this.inventory || !billingSupported)
			return itemDetails;
		
		Purchase p = this.inventory.getPurchase(item);
		if(null != p){
			itemDetails += p.getSku() + getDelimiter();
			itemDetails += p.getOrderId() + getDelimiter();
			itemDetails += p.getToken() + getDelimiter();
			itemDetails += p.getPurchaseState() + getDelimiter();
			// Integer division turns milliseconds into whole seconds, e.g. 5999 becomes 5.
			itemDetails += p.getPurchaseTime() / 1000 +  getDelimiter();
			itemDetails += p.getDeveloperPayload();
		}
		return itemDetails;
	}
	
	public void onOwnedItems(String[] itemsArr){
		sendOwnedItems(itemsArr);
	}
	
	void setBillingSupported(boolean ok, int code){
		this.billingSupported = ok;
		// Stores the flag, then forwards it with the numeric code as text;
		// setSubscriptionSupported does the same through setFailureCallback.
		SmartIapAgent.getInstance().setSuccessCallback(2, ok, String.valueOf(code));
	}
	
	void setSubscriptionSupported(boolean ok, int code){
		subscriptionsSupported = ok;
		SmartIapAgent.getInstance().setFailureCallback(2, ok, String.valueOf(code));
	}
	
	void notifySetupComplete(){
		sendMessage(messageTagReady, "");
	}
	
	void notifyCancelled(String productId){
		sendMessage(messageTagPurchaseCancelled, productId);
	}
	
	void notifyRestored(String result) {
		sendMessage(messageTagJ, result);
	}
	
	void sendPurchaseResult(String productId, long purchaseTime, 
						String orderId, 
						String packageName,
						int purchaseState,
						String token, String receiptData, String receiptSignature, String uniqueId){
		// Without a product id, nothing is sent at all.
		if(null == productId)
			return;
		
		String encodedSignature = "";
		if(null != receiptSignature){
			try {
				// If encoding throws, the field stays "", so the message still has all nine
				// fields.
				encodedSignature = java.net.URLEncoder.encode(receiptSignature, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String urlEncodedData = "";
		if(null != receiptData){
			receiptData = receiptData.trim();
			// strip a leading "<digit>|||" prefix inside the quoted value
			receiptData = receiptData.replaceFirst("\"\\d\\|\\|\\|", "\"");
			try {
				urlEncodedData = java.net.URLEncoder.encode(receiptData, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		// A missing uniqueId is sent as an empty last field.
		if(null == uniqueId)
			uniqueId = "";
		else {
			try {
				uniqueId = java.net.URLEncoder.encode(uniqueId, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Nine fields in this order. orderId, packageName and token are not encoded and become
		// "null" when null.
		sendMessage(messageTagPurchaseSucceeded, productId 
				+ getDelimiter() + (purchaseTime / 1000) 
				+ getDelimiter() + orderId
				+ getDelimiter() + packageName 
				+ getDelimiter() + purchaseState
				+ getDelimiter() + token 
				+ getDelimiter() + urlEncodedData
				+ getDelimiter() + encodedSignature
				+ getDelimiter() + uniqueId);
	}
	
	/**
	 * Send purchasing failed message to the SmartIAPAgent object.
	 */
	void sendPurchaseFailed(String productId, String message){
		// Defaulting the message first means a null message never stops the send; only a null id
		// does.
		if(null == message)
			message = "";
		
		if(null == productId)
			return;
		
		sendMessage(messageTagPurchaseFailed, productId + getDelimiter() + message);
	}
	
	/**
	 * Tell the SmartIAPAgent object that the item is already owned.
	 */
	void notifyAlreadyOwned(String productId){	
		sendMessage(messageTagAlreadyOwned, productId);
	}
	
	void queryItem(String skuRequest){
		if(null == skuRequest || null == this.inventory)
			return;
		
		this.activity.runOnUiThread(new ItemQueryRunnable(this, skuRequest));
	}
	
	void notifyServerResult(String result){
		if(null == result)
			result = "";
		
		sendMessage(messageTagServerResult, result);
	}
	
	void notifyError(String error){
		sendMessage(messageTagError, error);
	}
	
	/**
	 * Send message to the Unity SmartIAPAgent object.
	 */
	final void sendMessage(String methodName, String message){
		UnityPlayer.UnitySendMessage(unityObjectName, methodName, message);
	}
	
	/**
	 * Reads the text before the first "|||" in the developer payload. "0" to "3" are returned as
	 * is; any other text, or a null purchase or payload, gives "-1". For example, "2|||abc" gives
	 * "2" and "12" gives "-1".
	 */
	String getStateCode(Purchase p) {
		String statusCode = "-1";
		if(p != null){
			String state = p.getDeveloperPayload();
			if (state != null) {
				int pos = state.indexOf(getDelimiter());
				String prefix = "";
				if(pos >= 0)
					prefix = state.substring(0, pos);
				else
					prefix = state;
					
				if (prefix.equals("0")) {
					statusCode = "0";
				} else if (prefix.equals("1")) {
					statusCode = "1";
				} else if (prefix.equals("2")) {
					statusCode = "2";
				} else if (prefix.equals("3")) {
					statusCode = "3";
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * The key is valid only if Security returns non-null without throwing. Exceptions are
	 * printed and count as invalid.
	 */
	private boolean isValidPublicKey(String publicKey){
		PublicKey key = null;
		try{
			key = Security.decodePublicKey(publicKey);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(null == key)
			return false;
		return true;
	}
	
	void startQueryThread(final Purchase p){
		if(null == p)
			return;
		
		// Each call starts a new thread that runs PurchaseQueryRunnable off the UI thread.
		Thread aThread = new Thread(new PurchaseQueryRunnable(this, p));
		aThread.start();
	}
	
	void startConsumeThread(final Purchase p){
		if(null == p)
			return;
		
		// Same pattern as startQueryThread, but runs PurchaseVerifyRunnable.
		Thread aThread = new Thread(new PurchaseVerifyRunnable(this, p));
		aThread.start();
	}
}
