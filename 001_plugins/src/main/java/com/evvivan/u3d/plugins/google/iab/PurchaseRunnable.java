/*
 * Picks the item type from the agent's id lists and rejects a subscription the device cannot take.
 * Otherwise it runs PurchaseErrorRunnable directly on the current thread to launch the flow.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Buys productId as the type its list gives it: 2 for managedIds, 3 (a subscription) for
 * subscriptionIds, else 0. A subscription fails at once when the device does not support them.
 */
class PurchaseRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String productId;
	private final String uniqueId;

	PurchaseRunnable(GoogleIabAgent owner, String productId, String uniqueId) {
		this.owner = owner;
		this.productId = productId;
		this.uniqueId = uniqueId;
	}

	public void run() {
		int itemType = 0;
		// managedIds is checked first, so an id in both lists is bought as type 2. An id in
		// neither list, consumables included, stays 0.
		if (owner.managedIds.contains(productId)) {
			itemType = 2;
		} else if (owner.subscriptionIds.contains(productId)) {
			itemType = 3;
		}
		if (itemType == 3 && !owner.subscriptionsSupported) {
			owner.sendPurchaseFailed(productId, "Subscription is not supported for this package.");
			return;
		}
		new PurchaseErrorRunnable(owner, uniqueId, itemType, productId).run();
	}
}
