/*
 * Posts the purchase's original JSON and its signature, in that order, through a new
 * ServerQueryTask built on the agent's helper.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Sends a purchase's data and signature to the game's server; ServerQueryTask reports its answer.
 */
class PurchaseQueryRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final Purchase purchase;

	PurchaseQueryRunnable(GoogleIabAgent owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	public void run() {
		new ServerQueryTask(owner.helper).execute(purchase.getOriginalJson(), purchase.getSignature());
	}
}
