/*
 * Relays the outcome of billing setup and the subscription check to the agent: on success it
 * reports setup, then subscription support, then starts the inventory query; on failure it reports
 * both as failed.
 */
package com.evvivan.u3d.plugins.google.iab;

class InventoryAdapter implements OnInventoryQueryListener {

    final HelperHolder owner;

    InventoryAdapter(HelperHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryFinished(
            IabResult billingResult,
            IabResult subscriptionResult) {
        if (billingResult == null || billingResult.isSuccess()) {
            owner.agent.sendSetupResult(true, billingResult.getResponse());

            // Without a subscription result, subscriptions are reported unsupported with response
            // 3, the same code sent on failure below.
            int res = 3;
            boolean onSubs = false;
            if (subscriptionResult != null) {
                onSubs = subscriptionResult.isSuccess();
                res = subscriptionResult.getResponse();
            }
            owner.agent.sendSubscriptionResult(onSubs, res);

            // Only after a successful setup is the inventory queried.
            owner.agent.queryInventory();
            return;
        }

        // query failed
        owner.agent.sendSetupResult(false, billingResult.getResponse());
        owner.agent.sendSubscriptionResult(false, 3);
    }

}
