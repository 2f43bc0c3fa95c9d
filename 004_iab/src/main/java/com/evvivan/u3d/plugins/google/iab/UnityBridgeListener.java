/*
 * Bridges the inventory callback to the agent.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Gets each inventory query: keeps the inventory on the agent, hands every owned SKU to it and
 * tells Unity the inventory is ready. A failed query is reported as an error.
 */
class UnityBridgeListener implements QueryInventoryFinishedListener {
    final UnityBillingAgent agent;

    UnityBridgeListener(UnityBillingAgent agent) {
        this.agent = agent;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // On failure the agent keeps its previous inventory and Unity gets an error but no
        // inventory-done message.
        if (result.isFailure() || inventory == null) {
            agent.sendError(result.getMessage());
            return;
        }
        // The inventory is stored before any SKU is handled, because tasks such as
        // InventorySkuTask read agent.inventory when they run.
        agent.inventory = inventory;
        for (String sku : inventory.getPurchasedSkus()) {
            agent.handleInventorySku(sku);
        }
        // This is sent once, after every owned SKU has been handed to the agent.
        agent.sendInventoryDone();
    }
}
