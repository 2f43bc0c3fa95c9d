/*
 * Starts an asynchronous inventory query on the agent's helper, so the helper must already exist
 * when this runs.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Queries the inventory with the SKU details once billing is set up.
 */
class ConnectedRunnable implements Runnable {
	final GoogleIabAgent owner;

	ConnectedRunnable(GoogleIabAgent owner) {
		this.owner = owner;
	}

	public void run() {
		owner.helper.queryInventoryAsync();
	}
}
