/*
 * Turns a finished purchase flow into agent callbacks. A failure is routed by response code; a
 * success with purchase data adds the purchase to the inventory if its SKU is new, consumes it
 * when its payload marks item type 0, and sends the purchase details with the caller payload and
 * signed data. Nothing is sent when the result or SKU is null, or when a successful purchase has
 * no developer payload.
 */
package com.evvivan.u3d.plugins.google.iab;

final class PurchaseCallback implements OnPurchaseFinishedListener {

    final UnityBillingAgent owner;

    PurchaseCallback(UnityBillingAgent owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchaseFinished(
            IabResult iabResult,
            String sku,
            Purchase purchase,
            String signedData,   // "purchaseData" in s2s
            String signature) {  // "signature" in s2s
        if (iabResult == null || sku == null) {
            return;
        }

        if (iabResult.isFailure()) {
            // Each listed failure code goes to its own agent callback. Any other code is sent to
            // sendPurchaseFailed as its decimal string, e.g. "6".
            switch (iabResult.getResponse()) {
                case -9000:
                    owner.sendPurchaseFinished(sku);
                    break;
                case IabHelper.IABHELPER_USER_CANCELLED:
                    owner.sendPurchaseCancelled(sku);
                    break;
                case 7:
                    owner.sendItemAlreadyOwned(sku);
                    break;
                default: {
                    String err = String.valueOf(iabResult.getResponse());
                    owner.sendPurchaseFailed(sku, err);
                }
                break;
            }

            return;
        }

        if (purchase == null) {
            // resultCode says success, but no purchase info
            String err = String.valueOf(iabResult.getResponse());
            owner.sendPurchaseFailed(sku, err);
            return;
        }

        // Only new SKUs are stored, so an existing inventory entry for the same SKU is kept.
        if (owner.inventory != null && !owner.inventory.hasPurchase(purchase.getSku())) {
            owner.inventory.putPurchase(purchase);
        }

        String payload = purchase.getDeveloperPayload();
        if (payload != null) {
            // Splits on the first "|||" only, e.g. "0|||abc" gives item type "0" and deliver
            // payload "abc", while "2" gives type "2" and an empty deliver payload.
            int pos = payload.indexOf("|||");
            String itemType;
            String deliverPayload = "";
            if (pos >= 0) {
                itemType = payload.substring(0, pos);
                deliverPayload = payload.substring(pos + "|||".length());
            } else {
                itemType = payload;
            }
            if (itemType.equals("0")) { // normal item
                owner.consumeAsync(purchase);
            }

            // Null order id, package name and token are sent as "", and the deliver payload goes
            // out as stored, without URL-decoding.
            owner.sendPurchaseResult(purchase.getSku(),
                    purchase.getPurchaseTime(),
                    purchase.getOrderId() != null ? purchase.getOrderId() : "",
                    purchase.getPackageName() != null ? purchase.getPackageName() : "",
                    purchase.getPurchaseState(),
                    purchase.getToken() != null ? purchase.getToken() : "",
                    purchase.getItemType(),
                    deliverPayload,
                    "{purchaseData:\"" + signedData + "\",signature:\"" + signature + "\"}");
        }
    }
}
