/*
 * Looks up the purchase in the agent's inventory when it runs, not when it is built, so a refresh
 * in between changes what is restored.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Restores an owned SKU through the game's server (QueryTask). A SKU that is not owned does
 * nothing.
 */
class RestoreRunnable implements Runnable {
    final UnityBillingAgent owner;
    private final String sku;

    RestoreRunnable(UnityBillingAgent owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    public void run() {
        owner.queryAsync(owner.inventory.getPurchase(sku));
    }
}
