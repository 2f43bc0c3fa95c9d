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
            Inventory2 inventory2,
            String signedData,   // "purchaseData" in s2s
            String signature) {  // "signature" in s2s
        // Callbacks without a result or sku are dropped with no notification.
        if (iabResult == null || sku == null) {
            return;
        }

        if (iabResult.isFailure()) {
            // Each listed failure code goes to its own agent callback. Any other code is sent to
            // sendConsumeResult as its decimal string, e.g. "6".
            switch (iabResult.getResponse()) {
                case -9000:
                    owner.sendPurchaseFinished(sku);
                    break;
                case -1005:
                    owner.sendPurchaseStarted(sku);
                    break;
                case 7:
                    owner.sendQueryResult(sku);
                    break;
                default: {
                    String err = String.valueOf(iabResult.getResponse());
                    owner.sendConsumeResult(sku, err);
                }
                break;
            }

            return;
        }

        if (inventory2 == null) {
            // resultCode says success, but no purchase info
            String err = String.valueOf(iabResult.getResponse());
            owner.sendConsumeResult(sku, err);
            return;
        }

        // Added only if the inventory exists and does not already hold that sku, so repeated
        // callbacks do not add duplicates.
        if (owner.inventory != null && !owner.inventory.hasPurchase(inventory2.getSku())) {
            owner.inventory.putPurchase(inventory2);
        }

        String payload = inventory2.getDeveloperPayload();
        // Purchases with no developer payload produce no purchase result. The split is on the
        // first "|||": "0|||a+b" gives type "0" and payload "a+b", which stays URL-encoded. "2"
        // alone gives type "2" and payload "".
        if (payload != null) {
            int pos = payload.indexOf("|||");
            String itemType;
            String deliverPayload = "";
            if (pos >= 0) {
                itemType = payload.substring(0, pos);
                deliverPayload = payload.substring(pos + "|||".length());
            } else {
                itemType = payload;
            }
            // Only type "0" is consumed automatically; other types stay owned.
            if (itemType.equals("0")) { // normal item
                UnityBillingAgent.access$8(owner, inventory2);
            }

            // Null order id, package name and token are sent as "". signedData and signature are
            // placed inside the quotes as-is.
            owner.sendPurchaseResult(inventory2.getSku(),
                    inventory2.getPurchaseTime(),
                    inventory2.getOrderId() != null ? inventory2.getOrderId() : "",
                    inventory2.getPackageName() != null ? inventory2.getPackageName() : "",
                    inventory2.getPurchaseState(),
                    inventory2.getToken() != null ? inventory2.getToken() : "",
                    inventory2.getItemType(),
                    deliverPayload,
                    "{purchaseData:\"" + signedData + "\",signature:\"" + signature + "\"}");
        }
    }
}
