/*
 * Fills the agent's three SKU collections from the given arrays, then builds an IabHelper with the
 * agent's public key and the server URL. It gives the helper every SKU to query details for and
 * the agent's inventory listener, then starts setup. The setup result goes to an InventoryAdapter
 * built around this holder.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.Arrays;
import java.util.List;

/**
 * Runs on the UI thread: creates the helper for the agent's key and starts its setup, whose end
 * InventoryAdapter reports. The three SKU lists fill consumableSkus (type 0, consumed at once),
 * managedSkus (type 2, kept) and subscriptionSkus (type 3, subscriptions), as ResolvePurchaseTask
 * reads them; the inventory queries the details of all of them.
 */
class HelperHolder implements Runnable {
    final UnityBillingAgent agent;
    private final String serverUrl;
    private final String[] consumableSkus;
    private final String[] managedSkus;
    private final String[] subscriptionSkus;

    HelperHolder(UnityBillingAgent agent, String serverUrl, String[] consumableSkus, String[] managedSkus, String[] subscriptionSkus) {
        this.agent = agent;
        this.serverUrl = serverUrl;
        this.consumableSkus = consumableSkus;
        this.managedSkus = managedSkus;
        this.subscriptionSkus = subscriptionSkus;
    }

    public void run() {
        // A null array adds nothing to its collection.
        if (consumableSkus != null) agent.consumableSkus.addAll(Arrays.asList(consumableSkus));
        if (managedSkus != null) agent.managedSkus.addAll(Arrays.asList(managedSkus));
        if (subscriptionSkus != null) agent.subscriptionSkus.addAll(Arrays.asList(subscriptionSkus));

        // A new helper replaces any earlier one on each run.
        agent.helper = new IabHelper(agent.activity, agent.publicKey);
        agent.helper.serverUrl = serverUrl;
        // moreSkus is the helper's own list, so adding to it here decides which SKU details
        // queryInventoryAsync requests.
        List<String> all = agent.helper.moreSkus;
        all.addAll(agent.consumableSkus);
        all.addAll(agent.managedSkus);
        all.addAll(agent.subscriptionSkus);
        // Set before setup starts, so the listener is in place for the first inventory query.
        agent.helper.inventoryListener = agent.inventoryListener;
        agent.helper.startSetup(new InventoryAdapter(this));
    }
}
