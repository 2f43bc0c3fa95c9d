package com.evvivan.u3d.plugins.google.iab;

class InventoryAdapter implements OnInventoryQueryListener {

    final HelperHolder owner;

    InventoryAdapter(HelperHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryFinished(
            IabResult iabResult1,
            IabResult iabResult2) {
        if (iabResult1 == null || iabResult1.isSuccess()) {
            owner.agent.sendSetupResult(true, iabResult1.getResponse());

            // Defaults when no subscription result was given: reported as false with response 3.
            int res = 3;
            boolean onSubs = false;
            if (iabResult2 != null) {
                onSubs = iabResult2.isSuccess();
                res = iabResult2.getResponse();
            }
            owner.agent.sendSubscriptionResult(onSubs, res);

            // Only after a successful setup does dispose go on to query the inventory.
            owner.agent.dispose();
            return;
        }

        // query failed
        owner.agent.sendSetupResult(false, iabResult1.getResponse());
        owner.agent.sendSubscriptionResult(false, 3);
    }

}
