/*
 * Checks one owned SKU after an inventory query. It starts consuming that purchase only when the
 * purchase exists and getStateCode returns "0".
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * An owned SKU found by an inventory query: a type-0 item still owned is consumed now.
 */
class ItemQueryRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String sku;

	ItemQueryRunnable(GoogleIabAgent owner, String sku) {
		this.owner = owner;
		this.sku = sku;
	}

	public void run() {
		Purchase purchase = owner.inventory.getPurchase(sku);
		if (purchase != null && owner.getStateCode(purchase).equals("0")) {
			owner.startConsumeThread(purchase);
		}
	}
}
