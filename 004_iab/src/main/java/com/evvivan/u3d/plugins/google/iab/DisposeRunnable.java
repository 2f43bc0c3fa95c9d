/*
 * Starts an asynchronous inventory query, with SKU details, on the agent's helper.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Follows a successful setup: queries the inventory with the SKU details.
 */
class DisposeRunnable implements Runnable {
    final UnityBillingAgent owner;

    DisposeRunnable(UnityBillingAgent owner) {
        this.owner = owner;
    }

    public void run() {
        // queryInventoryAsync drops the call when a query is already running.
        owner.helper.queryInventoryAsync();
    }
}
