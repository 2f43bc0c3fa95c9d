/*
 * Starts a SkuFetchTask on the agent's helper with the purchase's raw JSON first and its signature
 * second. Nothing here waits for that task's answer.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Sends a purchase's data and signature to the game's server; SkuFetchTask reports its answer.
 */
class QueryTask implements Runnable {
    final UnityBillingAgent owner;
    private final Purchase purchase;

    QueryTask(UnityBillingAgent owner, Purchase purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    public void run() {
        new SkuFetchTask(owner.helper).execute(purchase.getOriginalJson(), purchase.getSignature());
    }
}
