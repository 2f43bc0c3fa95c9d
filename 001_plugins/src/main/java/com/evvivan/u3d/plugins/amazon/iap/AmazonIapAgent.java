/*
 * Connects a Unity game to Amazon's in-app purchasing client and passes purchasing results back to
 * Unity. One shared instance holds per-request maps, cached item data, reported entitlements and
 * subscription periods, and sends each result through UnitySendMessage with fields joined by
 * "|||". Callers run init first, which registers a PurchaseObserver and splits skus into stored
 * batches. Item data is only requested after notifyStoreReady sets storeReady, either from those
 * batches through requestPendingItemData or from sku arrays passed in directly. The background
 * tasks in this package reach the package-private notify, cache and record methods through
 * getInstance.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.app.Activity;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evvivan.u3d.plugins.smartiap.SmartIapAgent;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AmazonIapAgent {

	/**
	 * Created lazily by getInstance, so every task shares one instance and the maps below persist
	 * across requests for the life of the process.
	 */
	private static AmazonIapAgent instance = null;

	private Activity activity;
	/**
	 * Filled by requestPurchase and cleared for a request id once a success, failure or
	 * already-entitled outcome arrives, which is how later responses recover the sku.
	 */
	private HashMap<String, String> requestIdToSku;
	/**
	 * Holds the URL-encoded payload, or an empty string when none was given; only
	 * notifyPurchaseSucceeded reads and removes it.
	 */
	private HashMap<String, String> requestIdToPayload;
	/**
	 * Keyed by each item's own sku rather than by the key of the response map; getItemInfo reads
	 * it.
	 */
	private HashMap<String, Item> itemsBySku;
	/**
	 * Lets notifyEntitledSku report each entitled sku to Unity at most once, even when purchase
	 * updates repeat it.
	 */
	private HashSet<String> reportedSkus;
	private HashMap<String, ArrayList<SubscriptionPeriod>> subscriptionPeriodsBySku;

	/**
	 * Batches of at most 100 skus built by init and replayed by requestPendingItemData; they stay
	 * until the next init with a non-empty sku array.
	 */
	private ArrayList<String[]> itemBatches;

	/**
	 * Set by notifyStoreReady whatever status it receives; until then item data requests are
	 * dropped.
	 */
	private boolean storeReady;

	/**
	 * Ensures the items-loaded message goes out only the first time cacheItems stores something.
	 */
	private boolean itemsLoaded;

	// message names sent to the Unity object
	private static final String keyA = "a";
	private static final String keyB = "b";
	private static final String keyItemsLoaded = "c";
	private static final String keyItemUnavailable = "d";
	private static final String keyEntitledSku = "e";
	private static final String keyPurchaseSucceeded = "f";
	private static final String keyPurchaseFailed = "g";
	private static final String keyH = "h";
	private static final String keyAlreadyOwned = "i";
	private static final String keyJ = "j";
	private static final String keyK = "k";
	private static final String keyL = "l";
	private static final String keyServerResult = "m";
	private static final String keyError = "n";

	private static final String unityObjectName = "SmartIAPAgent";
	private static final String fieldSeparator = "|||";
	private static final String datePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Set only in the constructor; when false, public methods do nothing or return an empty
	 * string.
	 */
	private boolean available;

	/**
	 * The first call builds the agent and captures UnityPlayer.currentActivity at that moment.
	 */
	public static AmazonIapAgent getInstance() {
		if (instance == null)
			instance = new AmazonIapAgent();
		return instance;
	}

	private AmazonIapAgent() {

		activity = UnityPlayer.currentActivity;

		requestIdToSku = new HashMap<String, String>();
		requestIdToPayload = new HashMap<String, String>();

		itemsBySku = new HashMap<String, Item>();

		reportedSkus = new HashSet<String>();

		subscriptionPeriodsBySku = new HashMap<String, ArrayList<SubscriptionPeriod>>();

		itemBatches = new ArrayList<String[]>();

		storeReady = false;
		itemsLoaded = false;

		available = true;
		// Availability rests on ManifestChecker.checkReceiver finding the purchasing
		// ResponseReceiver; a false result disables the agent for good, since nothing sets the
		// flag again.
		if (!ManifestChecker.checkReceiver("com.amazon.inapp.purchasing.ResponseReceiver", true, "IAP won't work")) {
			available = false;
		}

		if (!available)
			return;

	}

	public void init(String[] skus, String serverUrl){
		if (!available) {
			// Without the receiver, both status callbacks get -9999, so the caller hears of the
			// failure instead of waiting for a response.
			notifyPurchaseStatus(false, -9999);
			notifyItemStatus(false, -9999);
			return;
		}

		// The observer is registered even when skus is null, so purchases can proceed without
		// preloaded item data.
		PurchaseObserver obs = new PurchaseObserver(UnityPlayer.currentActivity, serverUrl);
		PurchasingManager.registerObserver(obs);

		if (skus == null)
			return;

		// Old batches are replaced only when new skus arrive; an empty array keeps the previous
		// batches.
		if (itemBatches.size() > 0 && skus.length > 0) {
			itemBatches.clear();
		}

		// item data is requested in batches of at most 100 skus
		int MAX_BATCH_SIZE = 100;
		int from = 0;

		while (from < skus.length) {
			// The last batch takes the remainder. For 250 skus, from 0 and from 100 give 100 each
			// (100 > 249 and 200 > 249 are false), while from 200 gives 300 > 249, so it holds 250
			// - 200 = 50.
			int to = from + MAX_BATCH_SIZE > skus.length - 1 ? skus.length - from : MAX_BATCH_SIZE;
			String[] skuBatch = new String[to];
			System.arraycopy(skus, from, skuBatch, 0, to);
			itemBatches.add(skuBatch);
			from += MAX_BATCH_SIZE;
		}
	}

	public void requestPurchase(String sku, String payload) {
	    if (!available)
	        return;

		if (sku != null) {
			// Later responses carry the request id returned here, so both maps are filled under
			// it.
			String requestId = PurchasingManager.initiatePurchaseRequest(sku);
			requestIdToSku.put(requestId, sku);

			if (payload != null) {
				try {
					// If encoding throws, the raw payload is stored unchanged.
					payload = URLEncoder.encode(payload, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				payload = "";
			}
			requestIdToPayload.put(requestId, payload);
		}
	}

	public void requestUserId() {
	    if (!available)
	        return;

		PurchasingManager.initiateGetUserIdRequest();
	}

	public void requestItemDataInBatches(String[] skus) {
	    if (!available)
	        return;

        // Calls made before notifyStoreReady are dropped, not queued; the batches init stores are
        // the only path that waits for the store.
        if (skus == null || !storeReady)
            return;

        // item data is requested in batches of at most 100 skus
        int MAX_BATCH_SIZE = 100;
        int from = 0;

        while (from < skus.length) {
            // Same batching as init, but each chunk is sent at once as its own item data request.
            int to = from + MAX_BATCH_SIZE > skus.length - 1 ? skus.length - from : MAX_BATCH_SIZE;
            String[] skuBatch = new String[to];
            System.arraycopy(skus, from, skuBatch, 0, to);

            HashSet<String> skuSet = new HashSet<String>();
            for (int i = 0; i < skuBatch.length; ++i)
                skuSet.add(skuBatch[i]);

            PurchasingManager.initiateItemDataRequest(skuSet);

            from += MAX_BATCH_SIZE;
        }
    }

	/**
	 * Returns "title|||description|||price|||TYPE" from cached item data, or an empty string when
	 * the sku is null or not cached yet.
	 */
	public String getItemInfo(String sku) {
		String itemInfo = "";
        if (!available)
            return itemInfo;

		if (sku == null)
			return itemInfo;

		Item item = itemsBySku.get(sku);
		if (item != null) {
			itemInfo += item.getTitle() + fieldSeparator;
			itemInfo += item.getDescription() + fieldSeparator;
			itemInfo += item.getPrice() + fieldSeparator;
			itemInfo += item.getItemType().name();
		}
		return itemInfo;
	}

	/**
	 * Writes each recorded period as "start|||end" and joins the pairs with "|||", so two periods
	 * give "s1|||e1|||s2|||e2"; a missing date leaves its field empty.
	 */
	public String getSubscriptionPeriods(String sku) {
		String subscriptionPeriodsStr = "";
        if (!available)
            return subscriptionPeriodsStr;

		if (sku == null)
			return subscriptionPeriodsStr;

		if (subscriptionPeriodsBySku.containsKey(sku)) {
			ArrayList<SubscriptionPeriod> subscriptionPeriods = subscriptionPeriodsBySku.get(sku);
			SimpleDateFormat format = new SimpleDateFormat(datePattern);

			for (int i = 0; i < subscriptionPeriods.size(); ++i) {
				SubscriptionPeriod period = subscriptionPeriods.get(i);
				if (period != null) {
					Date startDate = period.getStartDate();
					Date endDate = period.getEndDate();

					String start = "";
					String end = "";

					if (startDate != null) {
						start = format.format(startDate);
					}
					if (endDate != null) {
						end = format.format(endDate);
					}

					subscriptionPeriodsStr += start + fieldSeparator + end;

					if (i < subscriptionPeriods.size() - 1)
						subscriptionPeriodsStr += fieldSeparator;
				}
			}
		}

		return subscriptionPeriodsStr;
	}

    /**
     * Returns the live list rather than a copy, so callers see, and can change, the stored
     * batches.
     */
    public ArrayList<String[]> getItemBatches() {
        return itemBatches;
    }

    public String getFieldSeparator() {
        return fieldSeparator;
    }

	public void requestItemData(String[] skus) {
		requestItemDataInBatches(skus);
	}
	
	
	// core methods

	void notifyStoreReady(boolean status) {
		// Marks the store ready even when status is false, then sends 1 or 0 to both SmartIapAgent
		// callbacks with first argument 3 and a true flag.
		storeReady = true;
		int retCode = status? 1:0;
		SmartIapAgent.getInstance().setSuccessCallback(3, true, String.valueOf(retCode));
		SmartIapAgent.getInstance().setFailureCallback(3, true, String.valueOf(retCode));
	}

	void notifyPurchaseStatus(boolean status, int retCode) {
		// Passes status and code to SmartIapAgent's success callback under the same first argument
		// 3.
		SmartIapAgent.getInstance().setSuccessCallback(3, status, String.valueOf(retCode));
	}
	
	void notifyItemStatus(boolean status, int retCode) {
		// Uses the failure callback, so init's unavailable path reaches both callbacks.
		SmartIapAgent.getInstance().setFailureCallback(3, status, String.valueOf(retCode));
	}

	void notifyPurchaseSucceeded(String requestId, Receipt receipt, String currentUserId) {
		// A null id or receipt returns before the request maps are cleared.
		if (requestId == null || receipt == null)
			return;

		String payload = requestIdToPayload.get(requestId);
		if (payload != null) {
			try {
				// The payload that requestPurchase stored is URL-encoded a second time here before
				// it goes into the message.
				payload = URLEncoder.encode(payload, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			payload = "";
		}

		String sku = receipt.getSku();
		if (sku != null) {
			String packageName = "";
			try {
				packageName = activity.getPackageName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (packageName == null) {
				packageName = "";
			}
			String userId = currentUserId;
			if (userId == null) {
				userId = "";
			}
			String purchaseToken = receipt.getPurchaseToken() != null ? receipt.getPurchaseToken() : "";
			// transData is a JSON-like text with unquoted keys; after URL encoding it holds no
			// literal "|||".
			String transData = "{purchaseToken:\"" + purchaseToken+ "\",userId:\"" + userId + "\"}";
			try {
				transData = URLEncoder.encode(transData, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Nine fields in order: sku, 0, request id, purchase token, 0, package name, an empty
			// field, payload and transData.
			String message = sku + fieldSeparator + String.valueOf(0)+fieldSeparator+
							requestId + fieldSeparator + String.valueOf(receipt.getPurchaseToken()) + fieldSeparator +
							String.valueOf(0) + fieldSeparator + packageName + fieldSeparator + fieldSeparator + payload + fieldSeparator + transData;
			sendUnityMessage(keyPurchaseSucceeded, message);
		}

		// Entries are removed even when the receipt has no sku, so each request id is consumed
		// once.
		requestIdToSku.remove(requestId);
		requestIdToPayload.remove(requestId);
	}

	void notifyPurchaseFailed(String requestId) {
		if (requestId == null)
			return;

		// The sku comes from requestPurchase's map; an id that requestPurchase never stored
		// produces no message.
		String sku = requestIdToSku.get(requestId);
		if (sku != null) {
			sendUnityMessage(keyPurchaseFailed, sku + fieldSeparator);
		}

		requestIdToSku.remove(requestId);
	}

	void notifyAlreadyEntitled(String requestId) {
		if (requestId == null)
			return;

		String sku = requestIdToSku.get(requestId);
		if (sku != null) {
			sendUnityMessage(keyAlreadyOwned, sku);
		}

		requestIdToSku.remove(requestId);
	}

	void cacheItems(Map<String, Item> itemsMap) {
		// A null or empty map returns before the items-loaded check, so it never triggers that
		// message.
		if (itemsMap == null || itemsMap.size() <= 0)
			return;

		Iterator<String> iter = itemsMap.keySet().iterator();
		while (iter.hasNext()) {
			String sku = iter.next();
			Item item = itemsMap.get(sku);
			if (item != null) {
				if (itemsBySku.containsKey(item.getSku())) {
					itemsBySku.remove(item.getSku());
				}
				itemsBySku.put(item.getSku(), item);
			}
		}

		if (!itemsLoaded) {
			sendUnityMessage(keyItemsLoaded, "");
			itemsLoaded = true;
		}
	}

	/**
	 * Each non-null item in a failed response is reported as unavailable in its own message, under
	 * the item's own sku.
	 */
	void notifyItemsUnavailable(Map<String, Item> itemsMap) {
		if (itemsMap == null || itemsMap.size() <= 0)
			return;

		Iterator<String> iter = itemsMap.keySet().iterator();
		while (iter.hasNext()) {
			String sku = iter.next();
			Item item = itemsMap.get(sku);
			if (item != null) {
				sendUnityMessage(keyItemUnavailable, item.getSku());
			}
		}
	}

	void notifyEntitledSku(String sku) {
		// reportedSkus is never cleared, so a sku is reported only once while the instance lives.
		if (sku == null || reportedSkus.contains(sku))
			return;

		sendUnityMessage(keyEntitledSku, sku);

		reportedSkus.add(sku);
	}

	/**
	 * Appends a period unless one with the same start and end dates, or the same start and both
	 * ends null, is already stored; a period with a null start date never matches, so it is always
	 * appended.
	 */
	void recordSubscriptionPeriod(String sku, SubscriptionPeriod subscriptionPeriod) {
		if (sku == null || subscriptionPeriod == null)
			return;

		if (subscriptionPeriodsBySku.containsKey(sku)) {
			ArrayList<SubscriptionPeriod> currentSubscriptionPeriods = subscriptionPeriodsBySku.get(sku);
			boolean found = false;
			for (int i = 0; i < currentSubscriptionPeriods.size(); ++i) {
				SubscriptionPeriod currentSubscriptionPeriod = currentSubscriptionPeriods.get(i);
				if (currentSubscriptionPeriod != null) {
					Date currentStartDate = currentSubscriptionPeriod.getStartDate();
					Date startDate = subscriptionPeriod.getStartDate();

					Date currentEndDate = currentSubscriptionPeriod.getEndDate();
					Date endDate = subscriptionPeriod.getEndDate();

					if (currentStartDate != null && startDate != null && currentStartDate.compareTo(startDate) == 0) {
						if (currentEndDate != null && endDate != null) {
							if (currentEndDate.compareTo(endDate) == 0) {
								found = true;
								break;
							}
						} else if (currentEndDate == null && endDate == null) {
							found = true;
							break;
						}
					}
				}
			}

			if (!found)
				currentSubscriptionPeriods.add(subscriptionPeriod);
		} else {
			ArrayList<SubscriptionPeriod> currentSubscriptionPeriods = new ArrayList<SubscriptionPeriod>();
			currentSubscriptionPeriods.add(subscriptionPeriod);
			subscriptionPeriodsBySku.put(sku, currentSubscriptionPeriods);
		}
	}

	void notifyServerResult(String result) {
		if (result == null)
			result = "";
		sendUnityMessage(keyServerResult, result);
	}

	void notifyError(String errMsg) {
		sendUnityMessage(keyError, errMsg);
	}

	void requestPendingItemData() {

        // Replays every batch stored by init as its own item data request. Batches are not removed
        // afterwards, so each call requests all of them again.
        if (itemBatches.size() <= 0)
            return;

		if (!storeReady)
			return;

		for (int i = 0; i < itemBatches.size(); ++i) {
			String[] skuBatch = itemBatches.get(i);
			HashSet<String> skuSet = new HashSet<String>();
			for (int x = 0; x < skuBatch.length; ++x)
				skuSet.add(skuBatch[x]);
			PurchasingManager.initiateItemDataRequest(skuSet);
		}
	}
	
	/**
	 * Trims each sku, drops null and blank ones and removes duplicates through the set, so {" a",
	 * "a", "", null} sends one request for {"a"}; no 100-sku batching applies here.
	 */
	void requestItemDataForSkus(String[] skus) {
		if(skus == null || skus.length <= 0)
			return;
		
		if (!storeReady)
			return; 
		
		Set<String> skuSet = new HashSet<String>();
		for(int i=0; i<skus.length;++i){
			String sku = skus[i];
			if(sku==null)
				continue;
			sku = sku.trim();
			if(sku.length() > 0)
				skuSet.add(sku);
		}
		if(skuSet!=null && skuSet.size() > 0){
			PurchasingManager.initiateItemDataRequest(skuSet);
		}
	}

	private void sendUnityMessage(String key, String message) {
		// Every message goes to the Unity object named SmartIAPAgent, with the key as the method
		// name on that object.
		UnityPlayer.UnitySendMessage(unityObjectName, key, message);
	}
	
}
