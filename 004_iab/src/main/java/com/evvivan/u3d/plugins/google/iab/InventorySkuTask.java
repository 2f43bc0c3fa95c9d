/*
 * Consumes an owned SKU when run, but only when the agent reports its purchase state as "0".
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * An owned SKU found by an inventory query: a type-0 item still owned (its consumption did not
 * happen) is consumed now.
 */
class InventorySkuTask implements Runnable {
    final UnityBillingAgent owner;
    private final String sku;

    InventorySkuTask(UnityBillingAgent owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    public void run() {
        // This reads the agent's inventory at run time rather than at creation, and it gets null
        // for a SKU that inventory does not hold.
        Purchase purchase = owner.inventory.getPurchase(sku);
        if (purchase != null && owner.getPurchaseState(purchase).equals("0")) {
            owner.consumeAsync(purchase);
        }
    }
}
