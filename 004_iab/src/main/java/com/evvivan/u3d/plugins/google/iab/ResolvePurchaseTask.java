package com.evvivan.u3d.plugins.google.iab;

import java.net.URLEncoder;

class ResolvePurchaseTask implements Runnable {
    final UnityBillingAgent owner;

    private final String sku;
    private final String payload;

    ResolvePurchaseTask(UnityBillingAgent owner, String sku, String payload) {
        this.owner = owner;
        this.sku = sku;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Stays 0 when sku is in neither set. If sku is in both, managedSkus wins and the type is
        // 2.
        int itemType = 0;
        if (owner.managedSkus.contains(sku)) {
            itemType = 2;
        } else if (owner.subscriptionSkus.contains(sku)) {
            // subscription item
            itemType = 3;
        }

        // check for subscription support
        if (itemType == 3 && !owner.subscriptionsFlag) {
            // item is subscription but subscription not supported.
            owner.sendPurchaseFailed(sku, "Subscription is not supported for this package.");
            // Returns before any payload is built or any flow is launched.
            return;
        }

        // add our payload
        String newPayload = payload;
        if (newPayload != null) {
            newPayload = newPayload.trim();
            try {
                newPayload = URLEncoder.encode(newPayload, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Same format as LaunchPurchaseTask: itemType 2 with payload "x" gives "2|||x", and a null
        // or blank payload gives just "2".
        String mPayload = newPayload;
        if (mPayload == null || mPayload.equals("")) {
            mPayload = String.valueOf(itemType);
        } else {
            mPayload = String.valueOf(itemType) + "|||" + mPayload;
        }

        if (sku != null) {
            // "subs" only for itemType 3; every other type, including 0, launches as "inapp".
            String type = "inapp";
            if (itemType == 3) { // subscription
                type = "subs";
            }
            owner.helper.launchPurchaseFlow(owner.activity, sku, type, 19764,
                    owner.purchaseListener, mPayload);
        }
    }

}
