/*
 * Calls the helper's consume. Only when that returns without an IabException is the SKU erased
 * from the agent's inventory.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Runs on its own thread: consumes the purchase and drops it from the inventory. A failure leaves
 * it owned.
 */
class PurchaseVerifyRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final Purchase purchase;

	PurchaseVerifyRunnable(GoogleIabAgent owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	public void run() {
		try {
			owner.helper.consume(purchase);
			owner.inventory.erasePurchase(purchase.getSku());
		} catch (IabException e) {
			e.printStackTrace();
		}
	}
}
