/*
 * Acts as the single bridge between Unity scripts and the Google Play billing helper. Unity calls
 * the public methods, which check readiness and then post task objects to the activity's UI thread
 * or start background threads. Results go back to the Unity object GoogleIABAgent through
 * UnitySendMessage, using one-letter method names. startSetup must run first: it validates the key
 * and permissions, and the setup result later sets billingSupported, which gates purchasing and
 * the detail queries. Fields sent to Unity are joined with "|||", the same text that
 * getFieldSeparator returns.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.HashSet;

public class UnityBillingAgent {
    /**
     * Method names on the Unity object. Each send method below uses one of them, and they must
     * match the method names of the receiving script.
     */
    private static final String SETUP_RESULT = "a";
    private static final String SUBSCRIPTION_RESULT = "b";
    private static final String INVENTORY_DONE = "c";
    private static final String RESTORE_RESULT = "d";
    private static final String SUBSCRIPTION_QUERY = "e";
    private static final String PURCHASE_RESULT = "f";
    private static final String PURCHASE_FAILED = "g";
    private static final String PURCHASE_CANCELLED = "h";
    private static final String ITEM_ALREADY_OWNED = "i";
    private static final String PURCHASE_FINISHED = "j";
    private static final String PURCHASE_STATE = "k";
    private static final String CONSUME_ERROR = "l";
    private static final String SERVER_RESULT = "m";
    private static final String ERROR = "n";
    static int debugLevel = 5;
    private static final String UNITY_OBJECT_NAME = "GoogleIABAgent";
    /**
     * Built lazily by getInstance and shared by every caller afterwards.
     */
    private static UnityBillingAgent instance = null;

    Activity activity;
    String publicKey;
    /**
     * Starts as true and is cleared only by startSetup, on a bad key or a missing permission;
     * nothing here sets it back to true.
     */
    private boolean ready;
    boolean subscriptionsSupported;
    /**
     * Set only by sendSetupResult; until then, purchases, detail lookups and error reports are
     * refused.
     */
    private boolean billingSupported;
    /**
     * Takes the success flag of the most recent sendSubscriptionResult call.
     */
    boolean subscriptionsFlag;
    Inventory inventory;
    IabHelper helper;
    Handler handler;
    UnityBridgeListener inventoryListener;
    PurchaseCallback purchaseListener;
    HashSet<String> consumableSkus;
    HashSet<String> managedSkus;
    HashSet<String> subscriptionSkus;

    private UnityBillingAgent() {
    	// Captures whichever activity Unity reports when the singleton is first built, and every
    	// later runOnUiThread call uses that activity.
    	this.activity = UnityPlayer.currentActivity;
    	this.publicKey = "";
    	this.ready = true;
    	this.subscriptionsSupported = false;
        this.billingSupported = false;
        this.subscriptionsFlag = false;
        this.helper = null;
        this.inventory = null;
        this.handler = null;
        this.inventoryListener = new UnityBridgeListener(this);
        this.purchaseListener = new PurchaseCallback(this);
        this.consumableSkus = new HashSet<String>();
        this.managedSkus = new HashSet<String>();
        this.subscriptionSkus = new HashSet<String>();
    }

    public static UnityBillingAgent getInstance() {
        // Builds the instance on the first call; every later call returns that same object.
        if(instance == null) {
            instance = new UnityBillingAgent();
        }
        return instance;
    }

    public void startSetup(String publicKey, String[] consumableSkus, String[] managedSkus, String[] subscriptionSkus, String serverUrl) {
        this.publicKey = publicKey;
        // Trimming lets a key pasted with surrounding whitespace or newlines still be checked as
        // written.
        if(this.publicKey != null)
        	this.publicKey = this.publicKey.trim();
        // The key must decode as an RSA public key; otherwise setup stops here with no task
        // posted, and because ready is false the later entry points do nothing.
        if(this.publicKey == null || this.publicKey.equals("") || !isValidPublicKey(this.publicKey)) {
            this.ready = false;
            IabUtils.logAndToast("EvviVan-Google-IAB Error: Please supply the valid public key of your App, it can be got from Google Play Publiser Site.");
            return;
        }

        // Both permission checks must pass before the setup task is posted to the UI thread with
        // the server URL and the three SKU lists.
        if(!IabUtils.checkPermission("com.android.vending.BILLING", false, "IAB won't work")) {
            this.ready = false;
        } else if(!IabUtils.checkPermission("android.permission.INTERNET", true, "IAB won't work")) {
            this.ready = false;
        } else {
            this.activity.runOnUiThread(new HelperHolder(this, serverUrl, consumableSkus, managedSkus, subscriptionSkus));
        }
    }

    final void queryInventory() {
        // Does nothing until a helper has been assigned.
        if(this.helper == null) {
            return;
        }
        this.activity.runOnUiThread(new DisposeRunnable(this));
    }

    public void notifyPurchaseError(String sku, int errorId, String errorMsg) {
        if(this.ready && this.helper != null) {
            if(sku == null) {
                return;
            }
            // Unlike launchPurchaseFlow, this method drops the request silently when billing is
            // unsupported.
            if(!this.billingSupported) {
                return;
            }
            this.activity.runOnUiThread(new LaunchPurchaseTask(this, errorMsg, errorId, sku));
        }
    }

    public void launchPurchaseFlow(String sku, String developerPayload) {
    	if(this.ready && this.helper != null) {
            if(sku == null) {
                return;
            }
            // The game is told about the failure through the purchase-failed message instead of
            // being left waiting.
            if(!this.billingSupported) {
            	sendPurchaseFailed(sku, "Billing is not supported for this package.");
                return;
            }
            this.activity.runOnUiThread(new ResolvePurchaseTask(this, sku, developerPayload));
        }
    }

    public String getSkuDetails(String sku) {
        // Returns "" when the agent is not ready, no SKU is given, no inventory exists yet,
        // billing is unsupported or the SKU has no details. Otherwise it returns four fields, such
        // as "Coins|||100 coins|||$0.99|||inapp".
        String details = "";
        if(this.ready) {
            if(sku == null) {
                return details;
            }
            if(this.inventory == null) {
                return details;
            }
            if(!this.billingSupported) {
                return details;
            }
            SkuDetails skuDetails = this.inventory.getSkuDetails(sku);
            if(skuDetails != null) {
                details = details + skuDetails.getTitle() + "|||";
                details = details + skuDetails.getDescription() + "|||";
                details = details + skuDetails.getPrice() + "|||";
                details = details + skuDetails.getType();
            }
        }
        return details;
    }

    public void consumeSku(String sku) {
        if(ready && helper != null) {
            if(sku == null) {
                return;
            }

            // Unlike purchasing, this path does not check billingSupported.
            activity.runOnUiThread(new ConsumePurchaseTask(this, sku));
        }
    }

    public void refreshInventory() {
        if(!this.ready) {
            return;
        }
        // Starts the helper's asynchronous query on the calling thread, instead of posting it to
        // the UI thread as the other entry points do.
        if(helper != null) {
            helper.queryInventoryAsync();
        }
    }

    /**
     * Takes the text that the game relays from its GoogleIABAgent.onActivityResult message:
     * "requestCode|||resultCode|||Base64 of the Intent's parcel".
     */
    public void onActivityResult(String intentData) {
        // Runs even before setup, because neither ready nor helper is checked.
        this.activity.runOnUiThread(new DeliverIntentTask(this, intentData));
    }

    public String getFieldSeparator() {
        return "|||";
    }

    public void restorePurchase(String sku) {
        if(!this.ready) {
            return;
        }
        if(this.helper == null) {
            return;
        }
        // Needs a loaded inventory, so a restore requested before any inventory exists does
        // nothing.
        if(inventory == null) {
            return;
        }
        if(sku == null) {
            return;
        }
        this.activity.runOnUiThread(new RestoreRunnable(this, sku));
    }

    public String getPurchaseInfo(String sku) {
        String details = "";
        if(this.ready) {
            if(sku == null) {
                return details;
            }
            if(this.inventory == null) {
                return details;
            }
            if(!this.billingSupported) {
                return details;
            }

            Purchase purchase = this.inventory.getPurchase(sku);
            if(purchase != null) {
                details = details + purchase.getSku() + "|||";
                details = details + purchase.getOrderId() + "|||";
                details = details + purchase.getPackageName() + "|||";
                details = details + purchase.getToken() + "|||";
                // Purchase time is divided by 1000 with truncation, so 1234567 becomes 1234.
                details = details + purchase.getPurchaseTime() / 1000L + "|||";
                details = details + purchase.getPurchaseState();
            }
        }
        return details;
    }

    void sendSetupResult(boolean success, int response) {
        // Records whether billing works; the purchase and detail entry points read this flag.
        this.billingSupported = success;
        sendUnityMessage(SETUP_RESULT, String.valueOf(success) + "|||" + String.valueOf(response));
    }

    void sendSubscriptionResult(boolean success, int response) {
    	this.subscriptionsFlag = success;
        sendUnityMessage(SUBSCRIPTION_RESULT, String.valueOf(success) + "|||" + String.valueOf(response));
    }

    void sendInventoryDone() {
        sendUnityMessage(INVENTORY_DONE, "");
    }

    void sendPurchaseCancelled(String sku) {
        sendUnityMessage(PURCHASE_CANCELLED, sku);
    }

    void sendPurchaseFinished(String skuState) {
        sendUnityMessage(PURCHASE_FINISHED, skuState);
    }

    void sendPurchaseResult(String productId, long purchaseTime, String orderId, String packageName, int purchaseState, String token, String json, String signature, String developerPayload) {
        if(productId != null) {
            if(signature == null) {
                signature = "";
            }
            if(json != null) {
        		json = json.trim();		
        	    // Replaces the first quote followed by one digit and "|||" with a bare quote, so
        	    // "2|||abc" inside the JSON becomes "abc". This drops the one-digit prefix of the
        	    // kind getPurchaseState reads.
        	    json = json.replaceFirst("\"\\d\\|\\|\\|", "\"");
                try {
					// URL-encoding turns any "|||" inside the JSON into escaped characters, so
					// Unity cannot read it as a field boundary. If encoding throws, an empty
					// string is sent instead.
					json = URLEncoder.encode(json, "utf-8");
				} catch (Exception e) {
					json = "";
					e.printStackTrace();
				}
            } else {
            	json = "";
            }
            if(developerPayload == null) {
                developerPayload = "";
            } else {
            	try {
					// If encoding throws, the payload is sent unencoded.
					developerPayload = URLEncoder.encode(developerPayload, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            
            // Sends nine fields in a fixed order, with the time divided by 1000, so 5000 becomes
            // 5. A null productId means nothing is sent.
            sendUnityMessage(PURCHASE_RESULT, productId + "|||" + String.valueOf(purchaseTime / 1000L) + "|||" + orderId + "|||" + packageName + "|||" + String.valueOf(purchaseState) + "|||" + token + "|||" + json + "|||" + signature + "|||" + developerPayload);
        }
    }

    void sendPurchaseFailed(String sku, String reason) {
        if(reason == null) {
            reason = "";
        }
        // A null SKU sends nothing, while a null reason is sent as an empty field.
        if(sku != null) {
            sendUnityMessage(PURCHASE_FAILED, sku + "|||" + reason);
        }
    }

    void sendItemAlreadyOwned(String sku) {
        sendUnityMessage(ITEM_ALREADY_OWNED, sku);
    }

    void handleInventorySku(String sku) {
        // A null SKU, or the lack of an inventory, is ignored.
        if(sku != null && this.inventory != null) {
            this.activity.runOnUiThread(new InventorySkuTask(this, sku));
        }
    }

    void sendServerResult(String data) {
        if(data == null) {
            data = "";
        }
        sendUnityMessage(SERVER_RESULT, data);
    }

    void sendError(String data) {
        sendUnityMessage(ERROR, data);
    }

    final void sendUnityMessage(String methodName, String data) {
        // Every send method passes through here, so all messages go to the GoogleIABAgent object.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, methodName, data);
    }

    String getPurchaseState(Purchase purchase) {
        // Stays "-1" when there is no purchase, no payload, or a state other than 0 to 3.
        String purchaseState = "-1";
        if(purchase != null) {
            String state = purchase.getDeveloperPayload();
            if(state != null) {
                // Only the part before the separator holds the state code
                int sepPos = state.indexOf("|||");
                if(sepPos >= 0) {
                    state = state.substring(0, sepPos);
                }

                // For example, "2|||order" gives "2", "1" with no separator gives "1", and "7|||x"
                // gives "-1".
                if(state.equals("0")) {
                	purchaseState = "0";
                } else if(state.equals("1")) {
                	purchaseState = "1";
                } else if(state.equals("2")) {
                	purchaseState = "2";
                } else if(state.equals("3")) {
                	purchaseState = "3";
                }
            }
        }
        return purchaseState;
    }
    
    private boolean isValidPublicKey(String key)
    {
    	PublicKey pubKey = null;
    	try {
    		// Any exception while decoding, such as bad Base64, marks the key as invalid instead
    		// of propagating.
    		pubKey = Security.decodePublicKey(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(pubKey != null)
    	{
    		return true;
    	}
    	return false;
    }
    
    void consumeAsync(Purchase purchase) {
    	if(purchase == null)
    	{
    		return;
    	}
    	// Each call starts its own new thread, so several consumes can run at the same time; a
    	// null purchase is ignored.
    	new Thread(new ConsumeTask(this, purchase)).start();
    }
    
    void queryAsync(Purchase purchase)
    {
    	if(purchase == null)
    	{
    		return;
    	}
    	// Follows the same pattern as consumeAsync: one new thread per purchase, each running a
    	// QueryTask.
    	new Thread(new QueryTask(this, purchase)).start();
    }
}
