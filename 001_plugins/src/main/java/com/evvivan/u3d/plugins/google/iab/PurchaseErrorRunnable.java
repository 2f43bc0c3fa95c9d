/*
 * Builds the developer payload from the item type and an optional unique id. It then launches the
 * helper's purchase flow on the agent's activity, with request code 19764 and the agent's
 * purchaseListener.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Launches the purchase flow of productId as an item of the given type, with the payload
 * "<type>" or "<type>|||<unique id>"; type 3 is a subscription.
 */
class PurchaseErrorRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String uniqueId;
	private final int itemType;
	private final String productId;

	PurchaseErrorRunnable(GoogleIabAgent owner, String uniqueId, int itemType, String productId) {
		this.owner = owner;
		this.uniqueId = uniqueId;
		this.itemType = itemType;
		this.productId = productId;
	}

	public void run() {
		String payload = String.valueOf(itemType);
		// Example: itemType 2 with uniqueId " ab " gives payload "2|||ab"; a null or blank
		// uniqueId leaves just "2".
		if (uniqueId != null && uniqueId.trim().length() > 0) {
			payload += "|||" + uniqueId.trim();
		}
		// Only type 3 is launched as a subscription; 0, 2 and any other value go as in-app items.
		owner.helper.launchPurchaseFlow(owner.activity, productId, itemType == 3 ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP,
				19764, owner.purchaseListener, payload);
	}
}
