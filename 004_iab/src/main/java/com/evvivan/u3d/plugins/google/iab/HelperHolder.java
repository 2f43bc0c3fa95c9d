package com.evvivan.u3d.plugins.google.iab;

import java.util.Arrays;
import java.util.List;

/**
 * Runs on the UI thread: creates the helper for the agent's key and starts its setup, whose end
 * InventoryAdapter reports. The three SKU lists fill skuSet (type 0, consumed at once),
 * purchaseSet (type 2, kept) and consumeSet (type 3, subscriptions), as ResolvePurchaseTask reads
 * them; the inventory queries the details of all of them.
 */
class HelperHolder implements Runnable {
    final UnityBillingAgent agent;
    private final String serverUrl;
    private final String[] skus;
    private final String[] subscriptionSkus;
    private final String[] consumableSkus;

    HelperHolder(UnityBillingAgent agent, String serverUrl, String[] skus, String[] subscriptionSkus, String[] consumableSkus) {
        this.agent = agent;
        this.serverUrl = serverUrl;
        this.skus = skus;
        this.subscriptionSkus = subscriptionSkus;
        this.consumableSkus = consumableSkus;
    }

    public void run() {
        if (skus != null) agent.skuSet.addAll(Arrays.asList(skus));
        if (subscriptionSkus != null) agent.purchaseSet.addAll(Arrays.asList(subscriptionSkus));
        if (consumableSkus != null) agent.consumeSet.addAll(Arrays.asList(consumableSkus));

        agent.helper = new IabHelper(agent.activity, agent.publicKey);
        agent.helper.serverUrl = serverUrl;
        List<String> all = agent.helper.moreSkus;
        all.addAll(agent.skuSet);
        all.addAll(agent.purchaseSet);
        all.addAll(agent.consumeSet);
        agent.helper.inventoryListener = agent.setupListener;
        agent.helper.startSetup(new InventoryAdapter(this));
    }
}
