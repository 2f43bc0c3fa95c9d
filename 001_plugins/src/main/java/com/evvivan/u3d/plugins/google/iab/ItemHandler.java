/*
 * Turns the end of each purchase flow into one report to the agent. A failure, or a success
 * without a purchase, is routed by response code and ends there. Otherwise the purchase is added
 * to the inventory if its SKU is missing, and its unique id is cut from the payload. Consumption
 * starts when getStateCode gives "0", and the result is sent last.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Gets the end of each purchase flow and reports it to Unity: a cancel (h), an item already
 * owned (i), another failure with its response code (g), or the purchase (f), after which a
 * type-0 item is consumed.
 */
class ItemHandler implements OnPurchaseFinishedListener {
	final GoogleIabAgent owner;

	ItemHandler(GoogleIabAgent owner) {
		this.owner = owner;
	}

	public void onPurchaseFinished(IabResult result, String sku, Purchase purchase, String signedData, String signature) {
		// A null result or SKU returns without any report.
		if (result == null || sku == null) return;
		if (result.isFailure() || purchase == null) {
			switch (result.getResponse()) {
			case -9000:
				owner.notifyRestored(sku);
				break;
			case IabHelper.IABHELPER_USER_CANCELLED:
				owner.notifyCancelled(sku);
				break;
			case 7:
				owner.notifyAlreadyOwned(sku);
				break;
			default:
				owner.sendPurchaseFailed(sku, String.valueOf(result.getResponse()));
				break;
			}
			return;
		}
		// The purchase is added only when absent, so an earlier inventory entry for the same SKU
		// is kept rather than replaced.
		if (owner.inventory != null && !owner.inventory.hasPurchase(purchase.getSku())) {
			owner.inventory.putPurchase(purchase);
		}
		// The payload is "<type>" or "<type>|||<unique id>".
		String payload = purchase.getDeveloperPayload();
		int pos = payload.indexOf("|||");
		// Example: payload "0|||abc" gives pos 1 and uniqueId "abc"; payload "2" gives pos -1 and
		// an empty uniqueId.
		String uniqueId = pos >= 0 ? payload.substring(pos + 3) : "";
		if (owner.getStateCode(purchase).equals("0")) {
			owner.startConsumeThread(purchase);
		}
		owner.sendPurchaseResult(purchase.getSku(), purchase.getPurchaseTime(), purchase.getOrderId(), purchase.getPackageName(),
				purchase.getPurchaseState(), purchase.getToken(), signedData, signature, uniqueId);
	}
}
