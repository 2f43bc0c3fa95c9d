/*
 * Carries a finished inventory query's result and inventory so that the listener call happens on
 * whichever thread this runnable is posted to, for example through a Handler.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Hands an inventory query's result to its listener on the thread it is posted to.
 */
class InventoryNotifier implements Runnable {
    final InventoryRefreshTask owner;
    private final QueryInventoryFinishedListener listener;
    private final IabResult result;
    private final Inventory inventory;

    InventoryNotifier(InventoryRefreshTask owner, QueryInventoryFinishedListener listener, IabResult result, Inventory inventory) {
        this.owner = owner;
        this.listener = listener;
        this.result = result;
        this.inventory = inventory;
    }

    /**
     * The listener gets the stored values exactly as they were captured, and null is passed along
     * unchanged.
     */
    public void run() {
        listener.onQueryInventoryFinished(result, inventory);
    }
}
