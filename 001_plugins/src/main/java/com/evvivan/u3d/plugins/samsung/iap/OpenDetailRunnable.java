/*
 * Looks up productId among the helper's owned items. When it is found, it is sent as a completed
 * purchase with its date and payment id, state 0 and the activity's package name. The purchase id,
 * data, payload and receipt are sent empty.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Reports an owned item that a restore found, as a purchase of it.
 */
class OpenDetailRunnable implements Runnable {
	final SmartIapAgent owner;
	private final String productId;

	OpenDetailRunnable(SmartIapAgent owner, String productId) {
		this.owner = owner;
		this.productId = productId;
	}

	@Override
	public void run() {
		OwnedItem item = owner.iapHelper.findPurchase(productId);
		if (item != null) {
			owner.sendPurchaseComplete(productId, item.getPurchaseDate(), item.getPaymentId(), "", 0,
					owner.activity.getPackageName(), "", "", "");
		}
	}
}
