/*
 * Consumes an owned purchase by SKU: run looks the SKU up in the agent's inventory and passes the
 * purchase to consumeAsync, doing nothing when the inventory or the purchase is missing.
 */
package com.evvivan.u3d.plugins.google.iab;

class ConsumePurchaseTask implements Runnable {
    final UnityBillingAgent owner;
    private final String sku;

    ConsumePurchaseTask(UnityBillingAgent owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    @Override
    public void run() {
        if (owner.inventory == null) return;
        Purchase p = owner.inventory.getPurchase(sku);
        if (p != null) {
            owner.consumeAsync(p);
        }
    }

}
