/*
 * On a successful query, the new inventory replaces the agent's and each purchased SKU goes to
 * queryItem. Setup completion is reported only after that loop. A failed result or a null
 * inventory reports the message and leaves the previous inventory in place.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Gets each inventory query: keeps the inventory on the agent, hands every owned SKU to it and
 * tells Unity the store is ready. A failed query is reported.
 */
class ProductHandler implements QueryInventoryFinishedListener {
	final GoogleIabAgent owner;

	ProductHandler(GoogleIabAgent owner) {
		this.owner = owner;
	}

	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (result.isFailure() || inventory == null) {
			owner.notifyError(result.getMessage());
			return;
		}
		owner.inventory = inventory;
		for (String sku : inventory.getPurchasedSkus()) {
			owner.queryItem(sku);
		}
		owner.notifySetupComplete();
	}
}
