/*
 * Parses the signed purchase JSON once in the constructor into fields that can be changed later.
 * The raw JSON and signature are kept alongside those fields so that they can be sent again
 * unchanged, as QueryTask does when it forwards them for server verification. Parsing tolerates
 * missing keys, so an object with few fields still builds a Purchase.
 */
package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, parsed from the purchase data that Play signed.
 */
class Purchase {
    String itemType;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // This is the only line that can throw, when jsonPurchaseInfo is not a JSON object. The
        // opt* calls below never throw.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // A missing key becomes a default value: an empty string for strings and 0 for
        // purchaseTime and purchaseState.
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        // The SKU is read from "productId", and the token below is read from "purchaseToken".
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }
    public String getOrderId() {
        return orderId;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getSku() {
        return sku;
    }
    public long getPurchaseTime() {
        return purchaseTime;
    }
    public int getPurchaseState() {
        return purchaseState;
    }
    public String getDeveloperPayload() {
        return developerPayload;
    }
    public String getToken() {
        return token;
    }
    public String getOriginalJson() {
        return originalJson;
    }
    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // The output includes the whole raw JSON with the purchase token, so logging a Purchase
        // logs everything in the signed data.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
