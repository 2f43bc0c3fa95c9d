/*
 * Looks up the SKU's purchase in the agent's inventory and passes whatever getPurchase returns to
 * startQueryThread, which starts the query on its own thread.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Sends the owned purchase of a SKU to the game's server (PurchaseQueryRunnable); nothing when
 * it is not owned.
 */
class AcknowledgeRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String sku;

	AcknowledgeRunnable(GoogleIabAgent owner, String sku) {
		this.owner = owner;
		this.sku = sku;
	}

	public void run() {
		owner.startQueryThread(owner.inventory.getPurchase(sku));
	}
}
