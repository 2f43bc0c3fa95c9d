/*
 * Wraps the in-app billing service's binder. startSetup binds it and records subscription support,
 * after which the blocking queries and consume must run off the main thread, and
 * queryInventoryAsync runs them on a worker. A purchase goes through launchPurchaseFlow, which
 * stores the request code, SKU, type and listener, and then through handleActivityResult, which
 * uses and clears them. Every outcome is an IabResult holding a Play response code or a negative
 * helper code, and getResponseDesc turns either into text. queryServer is a separate HTTP form
 * post.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds it, checks billing and
 * subscription support, queries owned purchases and SKU details, launches purchases and handles
 * their results, consumes. Purchases are kept only when Security verifies their signature against
 * the app's public key. Results come as IabResult: Play's response codes, or the helper's own
 * negative codes below.
 */
class IabHelper {

    /**
     * Billing API version passed on every service call.
     */
    static final int API_VERSION = 3;

    /**
     * Helper codes count down from -1001, so getResponseDesc can index HELPER_DESC by -1000 minus
     * the code.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Indexed by Play's response codes 0 to 8.
     */
    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned" };
    private static final String[] HELPER_DESC = {
            "0:OK", "-1001:Remote exception during initialization", "-1002:Bad response received",
            "-1003:Purchase signature verification failed", "-1004:Send intent failed", "-1005:User cancelled",
            "-1006:Unknown purchase response", "-1007:Missing token", "-1008:Unknown error",
            "-1009:Subscriptions not available", "-1010:Invalid consumption attempt" };

    private final Context context;
    private final String publicKey;
    /**
     * Null until the service connects and again after it disconnects; the public calls that need
     * it check for null first.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Set only in startSetup; while it is false, launchPurchaseFlow refuses subscriptions and
     * queryInventory skips them.
     */
    private boolean subscriptionsSupported = false;
    /**
     * Keeps queryInventoryAsync to one worker at a time; only endAsync clears it.
     */
    private boolean asyncInProgress = false;
    private ArrayList<SkuDetails> pendingSkuDetails = null;

    /** The game's verification server, for the server query. */
    String serverUrl;
    /** The SKUs whose details queryInventoryAsync asks for. */
    List<String> moreSkus = new ArrayList<String>();
    /** Gets the results of queryInventoryAsync. */
    QueryInventoryFinishedListener inventoryListener;

    /**
     * State of the one purchase in progress; a new launchPurchaseFlow overwrites it.
     */
    private int requestCode;
    private String purchasingSku;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    IabHelper(Context context, String publicKey) {
        // Keeps the application context, not the caller's activity, for binding and package
        // lookups.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Binds the billing service; once connected, reports billing support and, when billing is
     * supported, subscription support (null otherwise) to the listener, on the main thread.
     */
    void startSetup(final OnInventoryQueryListener listener) {
        connection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            // Runs on the main thread once binding completes. In-app support is checked first, and
            // subscriptions only after that.
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != 0) {
                        // A non-zero in-app code ends setup with that code and no subscription
                        // result.
                        listener.onQueryFinished(new IabResult(response, "Error checking for billing v3 support."), null);
                        return;
                    }
                    int subs = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    subscriptionsSupported = subs == 0;
                    // The second result carries the raw subscription code, so the listener can see
                    // why subscriptions are off.
                    listener.onQueryFinished(new IabResult(0, "Setup successful."), new IabResult(subs, null));
                } catch (RemoteException e) {
                    listener.onQueryFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."), null);
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package means the bind reaches only that app's
        // service.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            // When the bind cannot even start, the listener gets code 3 at once instead of through
            // the connection.
            listener.onQueryFinished(new IabResult(3, "Billing service unavailable on device."), null);
        }
    }

    static String getResponseDesc(int code) {
        // For -1003 the index is 3, giving "-1003:Purchase signature verification failed". For
        // -1020 the index is past the table, giving "-1020:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < HELPER_DESC.length ? HELPER_DESC[index] : code + ":Unknown IAB Helper Error";
        }
        // Play codes 0 to 8 use RESPONSE_DESC; 9, or a negative code above -1000 such as -5, gives
        // "<code>:Unknown".
        return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
    }

    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return 0; // a missing code means OK
        if (code instanceof Integer) return (Integer) code;
        // A Long code is narrowed to int; any other type counts as a bad response, -1002.
        if (code instanceof Long) return (int) ((Long) code).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Starts the purchase screen for sku, whose result the game's activity gets under requestCode
     * and hands to handleActivityResult. Failures to start go to the listener at once.
     */
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) {
        // Checked before the service, so an unsupported subscription fails with -1009 even when
        // the service is down.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), sku, null, null, null);
            return;
        }
        if (service == null) {
            // No connected service is reported as code 3, the code RESPONSE_DESC lists as billing
            // unavailable.
            listener.onPurchaseFinished(new IabResult(3, "Billing service unavailable on device."), sku, null, null, null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A bundle without RESPONSE_CODE reads as 0 and goes on to the buy intent.
            if (response != 0) {
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), sku, null, null, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved only once the buy intent is valid, so a failed start leaves earlier state
            // untouched; handleActivityResult later matches requestCode against it.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingSku = sku;
            this.purchasingItemType = itemType;
            // The result comes back to the activity's onActivityResult, which must hand it to
            // handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), sku, null, null, null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), sku, null, null, null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when requestCode is not the one of the
     * purchase in progress. A paid purchase reaches the listener only when its signature verifies.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one arriving after the listener was used, returns
        // false so the activity can handle it itself.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so each purchase flow reports at most once.
        purchaseListener = null;
        String sku = purchasingSku;
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), sku, null, null, null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs both RESULT_OK and response 0; the purchase is parsed with the item type
        // saved at launch.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), sku, null, null, null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), sku, null, null, null);
                return true;
            }
            // Checked against the signed text as received, not against the parsed object.
            if (!Security.verifyPurchase(purchase.getSku(), publicKey, purchaseData, signature)) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku), sku, null, null, null);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(0, "Success"), sku, purchase, purchaseData, signature);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchashing item."), sku, null, null, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen becomes -1005 whatever code the bundle holds.
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), sku, null, null, null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), sku, null, null, null);
        }
        return true;
    }

    /**
     * Owned purchases with a valid signature and, when asked, the details of moreSkus, of both
     * item types (subscriptions only where supported). Blocks: call it off the main thread.
     */
    Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        // Thrown with code 3 before any call when the service is not connected.
        if (service == null) throw new IabException(3, "Billing service unavailable on device.");
        Inventory inv = new Inventory();
        try {
            int response = queryPurchases(inv, ITEM_TYPE_INAPP);
            // Subscriptions are queried only after in-app purchases succeed, and only when
            // supported; the first non-zero code is thrown.
            if (response == 0 && subscriptionsSupported) response = queryPurchases(inv, ITEM_TYPE_SUBS);
            if (response != 0) throw new IabException(response, "Error refreshing inventory (querying owned items).");
            // Details are skipped when not asked for or when there are no SKUs, leaving the
            // inventory with purchases only.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                response = querySkuDetails(inv, ITEM_TYPE_INAPP, moreSkus);
                if (response == 0 && subscriptionsSupported) response = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSkus);
                if (response != 0) throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
        } catch (RemoteException e) {
            // Binder and JSON failures are rethrown as IabException with helper codes -1001 and
            // -1002, and the cause attached.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Owned purchases come in pages; the loop asks again with each continuation token until
        // none, or an empty one, comes back.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != 0) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A page lacking either list is a bad response, -1002, even though earlier pages may
            // already be in inv.
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
                // Items that fail verification are logged and left out, instead of failing the
                // whole query.
                if (Security.verifyPurchase(purchase.getSku(), publicKey, data.get(i), signatures.get(i))) {
                    inv.putPurchase(purchase);
                } else {
                    Log.w(IabUtils.TAG, "Purchase signature verification failed, not adding item: " + purchase.getSku());
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return 0;
    }

    private int querySkuDetails(Inventory inv, String itemType, List skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // The SKU list is copied into the ArrayList the bundle requires.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != 0) return response;
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) return IABHELPER_BAD_RESPONSE;
        for (String json : list) {
            // Each JSON entry becomes one SkuDetails in the inventory.
            inv.putSkuDetails(new SkuDetails(json));
        }
        return 0;
    }

    /**
     * Queries the inventory with the details of moreSkus on a worker thread; inventoryListener
     * gets the result on the main thread. A call while one runs is dropped.
     */
    void queryInventoryAsync() {
        if (asyncInProgress) return;
        // Set before the thread starts, so a call made in between is already dropped; it stays
        // true until endAsync runs.
        asyncInProgress = true;
        // A main-looper Handler lets the worker deliver the callback on the main thread. The
        // listener is read now, so a later change to inventoryListener does not affect this query.
        new Thread(new InventoryRefreshTask(this, true, moreSkus, new Handler(Looper.getMainLooper()), inventoryListener)).start();
    }

    void endAsync() {
        asyncInProgress = false;
    }

    /**
     * Consumes an owned in-app purchase, so it can be bought again. Blocks: call it off the main
     * thread.
     */
    void consume(Purchase purchase) throws IabException {
        // Only in-app items can be consumed; subscriptions fail with -1010 before anything else is
        // checked.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A purchase without a token fails with -1007, still before the service is touched.
        if (token == null || token.length() == 0) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        if (service == null) throw new IabException(3, "Billing service unavailable on device.");
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            // A non-zero Play code becomes the exception's code.
            if (response != 0) throw new IabException(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    /** The SKU details of the last successful inventory query. */
    ArrayList<SkuDetails> getPendingSkuDetails() {
        return pendingSkuDetails;
    }

    void setPendingSkuDetails(ArrayList<SkuDetails> skuDetails) {
        pendingSkuDetails = skuDetails;
    }

    /**
     * Posts the store, the platform, purchaseData and signature as a form to the server, as the
     * Amazon and Samsung verification posts do, and returns the body of its answer whatever its
     * status; null for no server, no connection or no answer.
     */
    String queryServer(String url, String purchaseData, String signature) {
        // A null or blank URL returns null without opening a connection.
        if (url == null || url.trim().length() == 0) return null;
        HttpURLConnection connection = null;
        try {
            // A null data or signature is sent as an empty value. Both are URL-encoded as UTF-8,
            // so the form body stays well-formed.
            byte[] form = ("store=google&platform=android&purchaseData=" + URLEncoder.encode(purchaseData == null ? "" : purchaseData, "utf-8")
                    + "&signature=" + URLEncoder.encode(signature == null ? "" : signature, "utf-8")).getBytes("utf-8");
            connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            // Connecting and reading each give up after 10 seconds, ending in the catch with null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();
            // Dividing the status by 100 picks the stream: 200 to 299 read the body, and others
            // such as 404 read the error stream, which can be null.
            InputStream in = connection.getResponseCode() / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            in.close();
            return body.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on every path, including the early return on a null stream.
            if (connection != null) connection.disconnect();
        }
    }
}
