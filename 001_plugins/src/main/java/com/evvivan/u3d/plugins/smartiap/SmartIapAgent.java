package com.evvivan.u3d.plugins.smartiap;

import com.evvivan.u3d.plugins.amazon.iap.AmazonIapAgent;
import com.evvivan.u3d.plugins.google.iab.GoogleIabAgent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartIapAgent {

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static SmartIapAgent instance = null;

	private static final String UNITY_OBJECT_NAME = "SmartIAPAgent";

	// Store identifiers
	private static final int STORE_AUTO = 0; // initializes every store
	private static final int STORE_DEFAULT = 1;
	private static final int STORE_GOOGLE = 2;
	private static final int STORE_AMAZON = 3;
	private static final int STORE_SAMSUNG = 4;

	// Callback separator for U3D
	private static final String SEPARATOR = "|||";

	// Unity callback method names
	private static final String CALLBACK_METHOD_ONE = "a";
	private static final String CALLBACK_METHOD_TWO = "b";
	private static final String CALLBACK_METHOD_SETUP = "o";

	// Active store
	private int currentStore = STORE_GOOGLE;
	private boolean testMode = false;
	private boolean started = false;
	private boolean autoDetect = false;

	// U3D product ID -> Samsung product ID mapping
	private HashMap<String, String> productIdMap = new HashMap<String, String>();

	// Per-store callback state
	private ItemState googleState = new ItemState(this);
	private ItemState amazonState = new ItemState(this);
	private ItemState samsungState = new ItemState(this);

	private SmartIapAgent() {
	}

	public static SmartIapAgent getInstance() {
		if (instance == null) {
			instance = new SmartIapAgent();
		}
		return instance;
	}

	/**
	 * Initialize SmartIAP. Routes to the correct store agent based on storeType.
	 *
	 * @param storeType   STORE_AUTO, STORE_GOOGLE, STORE_AMAZON, or STORE_SAMSUNG
	 * @param publicKey   passed to the Google Play agent
	 * @param itemGroupId passed to the Samsung Apps agent
	 * @param isSandbox   passed to the Samsung Apps agent
	 * @param skuConsume  first SKU list
	 * @param skuManage   second SKU list
	 * @param skuSubs     third SKU list
	 * @param productMap  Samsung product ID mappings, format: "alias:productId"
	 * @param showDialog  passed to the Samsung Apps agent
	 * @param serverUrl   the game's verification server, passed to every initialized store agent
	 */
	public void init(int storeType,
					 String publicKey,
					 String itemGroupId,
					 boolean isSandbox,
					 String[] skuConsume,
					 String[] skuManage,
					 String[] skuSubs,
					 String[] productMap,
					 boolean showDialog,
					 String serverUrl) {
		boolean initGoogle = false;
		boolean initAmazon = false;
		boolean initSamsung = false;

		// Resolve store type — detect from the environment if needed
		if (storeType != STORE_AUTO) {
			currentStore = storeType;
		} else {
			currentStore = AppEnvironment.getInstallerStore();
		}

		// Send available stores back to U3D (in non-auto mode)
		if (currentStore != STORE_AUTO) {
			sendMessage(CALLBACK_METHOD_SETUP, "" + currentStore + SEPARATOR + getAvailableStores());
		}

		// Determine which stores to init
		switch (currentStore) {
		// This is reached only when the installer lookup also returned STORE_AUTO. It is the only
		// place autoDetect becomes true, which switches callbacks to the batched notifyCallbacks
		// path.
		case STORE_AUTO:
			autoDetect = true;
			initGoogle = true;
			initAmazon = true;
			initSamsung = true;
			break;
		case STORE_GOOGLE:
			initGoogle = true;
			break;
		case STORE_AMAZON:
			initAmazon = true;
			break;
		case STORE_SAMSUNG:
			initSamsung = true;
			break;
		// STORE_DEFAULT or any unknown value initialises no store agent.
		default:
			break;
		}

		// Init Amazon (needs all SKU lists in one array)
		if (initAmazon) {
			// Amazon gets one flat list in the order consume, manage, subs. Null or empty lists
			// add nothing, and duplicates are kept.
			ArrayList<String> allSku = new ArrayList<String>();
			if (skuConsume != null && skuConsume.length > 0) {
				for (String str : skuConsume) {
					allSku.add(str);
				}
			}
			if (skuManage != null && skuManage.length > 0) {
				for (String str : skuManage) {
					allSku.add(str);
				}
			}
			if (skuSubs != null && skuSubs.length > 0) {
				for (String str : skuSubs) {
					allSku.add(str);
				}
			}
			String[] allSkuArray = allSku.toArray(new String[allSku.size()]);

			AmazonIapAgent.getInstance().init(allSkuArray, serverUrl);
		}

		// Init Play Store (pass all SKU lists directly)
		if (initGoogle) {
			GoogleIabAgent.getInstance().initialize(publicKey, skuConsume, skuManage, skuSubs, serverUrl);
		}

		// Init Samsung Apps (stores productMap for ID mapping)
		if (initSamsung) {
			// Parse Samsung product mapping: "alias:productId"
			if (productMap != null && productMap.length > 0) {
				// Earlier mappings are kept when productMap is null or empty, and replaced only
				// when a non-empty array is given.
				productIdMap.clear();
				for (int i = 0; i < productMap.length; i++) {
					String mapping = productMap[i];
					if (mapping == null) continue;
					// An entry without ':' or with a blank side is skipped. For "a:b:c" the alias
					// is "a", the product ID is "b", and "c" is ignored. A repeated product ID
					// keeps the last alias.
					String[] parts = mapping.split(":");
					if (parts != null && parts.length > 1) {
						String alias = parts[0].trim();
						String productId = parts[1].trim();
						if (alias.length() > 0 && productId.length() > 0) {
							// Store mapping: productId -> alias
							productIdMap.put(productId, alias);
						}
					}
				}
			}
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().initialize(itemGroupId, skuConsume, skuManage, skuSubs, serverUrl, isSandbox, showDialog);
		}
	}

	/**
	 * Start a purchase.
	 */
	public void purchase(String sku, String developerPayload) {
		// A null SKU is ignored and no store is called.
		if (sku == null) return;

		switch (currentStore) {
		case STORE_GOOGLE:
			GoogleIabAgent.getInstance().startPurchase(sku, developerPayload);
			break;
		case STORE_AMAZON:
			AmazonIapAgent.getInstance().requestPurchase(sku, developerPayload);
			break;
		case STORE_SAMSUNG:
			// Resolve U3D product ID to Samsung product ID
			String samsungProductId = productIdMap.get(sku);
			if (samsungProductId != null) {
				sku = samsungProductId;
			}
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().sendPurchaseResult(sku, null, developerPayload);
			break;
		// STORE_DEFAULT, STORE_AUTO and unknown values route to Google Play.
		default:
			GoogleIabAgent.getInstance().startPurchase(sku, developerPayload);
			break;
		}
	}

	/**
	 * Get product info from the active store.
	 */
	public String getProductInfo(String sku) {
		// A null SKU yields "", the same as an empty lookup result.
		if (sku == null) return "";

		String result = "";
		switch (currentStore) {
		case STORE_GOOGLE:
			result = GoogleIabAgent.getInstance().getProductInfo(sku);
			break;
		case STORE_AMAZON:
			result = AmazonIapAgent.getInstance().getItemInfo(sku);
			break;
		case STORE_SAMSUNG:
			// Resolve U3D product ID to Samsung product ID
			String samsungProductId = productIdMap.get(sku);
			if (samsungProductId != null) {
				sku = samsungProductId;
			}
			result = com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().getProductInfo(sku);
			break;
		default:
			result = GoogleIabAgent.getInstance().getProductInfo(sku);
			break;
		}
		return result;
	}

	/**
	 * Consume a product.
	 */
	public void consume(String sku) {
		if (sku == null) return;

		switch (currentStore) {
		case STORE_GOOGLE:
			GoogleIabAgent.getInstance().consumePurchase(sku);
			break;
		case STORE_AMAZON:
			// Nothing to do for Amazon
			break;
		case STORE_SAMSUNG:
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().requestProducts(sku);
			break;
		default:
			GoogleIabAgent.getInstance().consumePurchase(sku);
			break;
		}
	}

	/**
	 * Change active store.
	 */
	public void setStore(int storeType) {
		// This changes routing only. No agent is initialised and no setup message is sent.
		currentStore = storeType;
	}

	public void onResume() {
	}

	public void queryPurchases() {
		switch (currentStore) {
		case STORE_GOOGLE:
			GoogleIabAgent.getInstance().queryInventory();
			break;
		case STORE_AMAZON:
			// Nothing to do for Amazon
			break;
		case STORE_SAMSUNG:
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().queryPurchases();
			break;
		default:
			GoogleIabAgent.getInstance().queryInventory();
			break;
		}
	}

	/**
	 * Get separator string used in callback messages.
	 */
	public String getSeparator() {
		return SEPARATOR;
	}

	/**
	 * Set test mode. In auto mode, this also resolves the active store and reports it to U3D.
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
		if (currentStore == STORE_AUTO) {
			// With test mode off, auto mode always settles on Amazon. Only test mode asks the
			// environment for the store.
			if (!this.testMode) {
				currentStore = STORE_AMAZON;
			} else {
				currentStore = AppEnvironment.getStoreType();
			}
			sendMessage(CALLBACK_METHOD_SETUP, "" + currentStore + SEPARATOR + getAvailableStores());
			started = true;
			// In auto mode, stores may have reported before this call; this flushes their results
			// now. Otherwise the flush happens from the last callback to arrive.
			if (autoDetect) {
				notifyCallbacks();
			}
		}
	}

	public boolean isTestMode() {
		return testMode;
	}

	/**
	 * Record a store's first callback result and report it.
	 */
	public void setSuccessCallback(int storeType, boolean firstOk, String firstCode) {
		switch (storeType) {
		case STORE_GOOGLE:
			googleState.firstOk = firstOk;
			googleState.firstCode = firstCode;
			googleState.firstReported = true;
			break;
		case STORE_AMAZON:
			amazonState.firstOk = firstOk;
			amazonState.firstCode = firstCode;
			amazonState.firstReported = true;
			break;
		case STORE_SAMSUNG:
			samsungState.firstOk = firstOk;
			samsungState.firstCode = firstCode;
			samsungState.firstReported = true;
			break;
		}

		// In single-store mode, each result goes straight to "a" no matter which store sent it,
		// for example "true|||0".
		if (!autoDetect) {
			// Direct callback for single-store mode
			sendMessage(CALLBACK_METHOD_ONE, firstOk + SEPARATOR + firstCode);
		} else {
			// Check if all stores have reported
			notifyCallbacks();
		}
	}

	/**
	 * Record a store's second callback result and report it.
	 */
	public void setFailureCallback(int storeType, boolean secondOk, String secondCode) {
		switch (storeType) {
		case STORE_GOOGLE:
			googleState.secondOk = secondOk;
			googleState.secondCode = secondCode;
			googleState.secondReported = true;
			break;
		case STORE_AMAZON:
			amazonState.secondOk = secondOk;
			amazonState.secondCode = secondCode;
			amazonState.secondReported = true;
			break;
		case STORE_SAMSUNG:
			samsungState.secondOk = secondOk;
			samsungState.secondCode = secondCode;
			samsungState.secondReported = true;
			break;
		}

		// The second result goes to "b", in single-store mode as on the batched path.
		if (!autoDetect) {
			sendMessage(CALLBACK_METHOD_TWO, secondOk + SEPARATOR + secondCode);
		} else {
			notifyCallbacks();
		}
	}

	/**
	 * Samsung Apps only.
	 */
	public void startPolling() {
		if (currentStore == STORE_SAMSUNG) {
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().resumePending();
		}
	}

	/**
	 * Samsung Apps only.
	 */
	public void stopPolling() {
		if (currentStore == STORE_SAMSUNG) {
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().onStop();
		}
	}

	/**
	 * Map a Samsung product ID back to its U3D product ID.
	 * If no mapping exists, returns the original string.
	 */
	public String resolveProductId(String productId) {
		// A null input returns null, not the original string.
		if (productId == null) return null;
		// Look up reverse map: if productIdMap contains value == productId,
		// return the key (U3D productId)
		for (java.util.Map.Entry<String, String> entry : productIdMap.entrySet()) {
			if (productId.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		// No mapping found — return original
		return productId;
	}

	/**
	 * Pass the given SKUs to the active store.
	 */
	public void queryProducts(String[] skuOwned) {
		switch (currentStore) {
		case STORE_GOOGLE:
			GoogleIabAgent.getInstance().onOwnedItems(skuOwned);
			break;
		case STORE_AMAZON:
			AmazonIapAgent.getInstance().requestItemData(skuOwned);
			break;
		case STORE_SAMSUNG:
			com.evvivan.u3d.plugins.samsung.iap.SmartIapAgent.getInstance().loadOwnedItems(skuOwned);
			break;
		default:
			GoogleIabAgent.getInstance().onOwnedItems(skuOwned);
			break;
		}
	}

	// ---- Internal helpers ----

	private void sendMessage(String methodName, String message) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, methodName, message);
	}

	private String getAvailableStores() {
		String result = "";
		if (AppEnvironment.isGooglePlayInstalled()) {
			result += STORE_GOOGLE + ",";
		}
		if (AppEnvironment.isAmazonStoreInstalled()) {
			result += STORE_AMAZON + ",";
		}
		if (AppEnvironment.isSamsungIapAvailable()) {
			result += STORE_SAMSUNG;
		}
		// Remove trailing comma
		if (result.length() > 0 && result.substring(result.length() - 1).equals(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Check if all stores have reported and notify the active store's callbacks.
	 */
	private void notifyCallbacks() {
		// Sends only after all three stores have reported through both setSuccessCallback and
		// setFailureCallback and setTestMode has set started. Nothing here clears these flags, so
		// once all are set, every later callback sends both messages again.
		if (googleState.firstReported && amazonState.firstReported && samsungState.firstReported
				&& googleState.secondReported && amazonState.secondReported && samsungState.secondReported
				&& started) {
			// Determine active store
			boolean firstOk = false;
			// These defaults are sent, as "false|||", when currentStore is not one of the three
			// stores.
			String firstCode = "";
			boolean secondOk = false;
			String secondCode = "";

			switch (currentStore) {
			case STORE_GOOGLE:
				firstOk = googleState.firstOk;
				firstCode = googleState.firstCode;
				secondOk = googleState.secondOk;
				secondCode = googleState.secondCode;
				break;
			case STORE_AMAZON:
				firstOk = amazonState.firstOk;
				firstCode = amazonState.firstCode;
				secondOk = amazonState.secondOk;
				secondCode = amazonState.secondCode;
				break;
			case STORE_SAMSUNG:
				firstOk = samsungState.firstOk;
				firstCode = samsungState.firstCode;
				secondOk = samsungState.secondOk;
				secondCode = samsungState.secondCode;
				break;
			}

			sendMessage(CALLBACK_METHOD_ONE, firstOk + SEPARATOR + firstCode);
			sendMessage(CALLBACK_METHOD_TWO, secondOk + SEPARATOR + secondCode);
		}
	}
}
