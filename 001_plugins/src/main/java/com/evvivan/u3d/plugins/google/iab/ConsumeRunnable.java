/*
 * Hands productId's purchase from the agent's inventory to startConsumeThread. The null check
 * skips runs made before ProductHandler has stored the inventory of a successful query.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Consumes the owned purchase of productId; nothing when it is not owned or there is no inventory.
 */
class ConsumeRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String productId;

	ConsumeRunnable(GoogleIabAgent owner, String productId) {
		this.owner = owner;
		this.productId = productId;
	}

	public void run() {
		if (owner.inventory != null) owner.startConsumeThread(owner.inventory.getPurchase(productId));
	}
}
