/*
 * Starts a purchase flow for one SKU with the agent's helper, activity and purchase listener,
 * after packing the item type and caller payload into the developer payload that PurchaseCallback
 * later splits on the first "|||".
 */
package com.evvivan.u3d.plugins.google.iab;

import java.net.URLEncoder;

class LaunchPurchaseTask implements Runnable {
    final UnityBillingAgent owner;

    private final String payload;
    private final int itemType;
    private final String sku;

    LaunchPurchaseTask(UnityBillingAgent owner, String payload, int itemType, String sku) {
        this.owner = owner;
        this.payload = payload;
        this.itemType = itemType;
        this.sku = sku;
    }

    public void run() {
        String newPayload = payload;
        if (newPayload != null) {
            newPayload = newPayload.trim();
            try {
                // URL-encoding turns any '|' into %7C, so the payload cannot add a separator; if
                // encoding fails, the trimmed text is used as is.
                newPayload = URLEncoder.encode(newPayload, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String mPayload = newPayload;
        if (mPayload == null || mPayload.equals("")) {
            // E.g. itemType 2 with payload " a b " gives "2|||a+b"; a null or blank payload gives
            // just "2".
            mPayload = String.valueOf(itemType);
        } else {
            mPayload = String.valueOf(itemType) + "|||" + mPayload;
        }

        if (sku != null) {
            String type = "inapp";
            if (itemType == 3) { // subscription
                type = "subs";
            }
            owner.helper.launchPurchaseFlow(owner.activity, sku, type, 19764,
                    owner.purchaseListener, mPayload);
        }
    }

}
