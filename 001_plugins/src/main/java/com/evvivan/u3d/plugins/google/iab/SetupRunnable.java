/*
 * Fills the agent's three id lists, then builds a new IabHelper from the agent's activity and
 * public key. The helper gets the server URL, every id as moreSkus and the agent's inventory
 * listener, and setup starts with this object as its callback. When setup answers, billing and
 * subscription support are stored on the agent, and a billing success leads to notifyConnected.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.Arrays;

/**
 * Runs on the UI thread: creates the helper for the agent's key and starts its setup. The three
 * SKU lists fill consumableIds (type 0, consumed at once), managedIds (type 2, kept) and
 * subscriptionIds (type 3, subscriptions), as PurchaseRunnable reads them. At the end of setup the
 * support of billing and subscriptions is reported, and a supported billing queries the inventory.
 */
class SetupRunnable implements Runnable, OnInventoryQueryListener {
	final GoogleIabAgent owner;
	private final String serverUrl;
	private final String[] consumableIds;
	private final String[] managedIds;
	private final String[] subscriptionIds;

	SetupRunnable(GoogleIabAgent owner, String serverUrl, String[] consumableIds, String[] managedIds, String[] subscriptionIds) {
		this.owner = owner;
		this.serverUrl = serverUrl;
		this.consumableIds = consumableIds;
		this.managedIds = managedIds;
		this.subscriptionIds = subscriptionIds;
	}

	public void run() {
		// Each array is appended to the agent's list without clearing it first, and a null array
		// is skipped.
		if (consumableIds != null) owner.consumableIds.addAll(Arrays.asList(consumableIds));
		if (managedIds != null) owner.managedIds.addAll(Arrays.asList(managedIds));
		if (subscriptionIds != null) owner.subscriptionIds.addAll(Arrays.asList(subscriptionIds));

		owner.helper = new IabHelper(owner.activity, owner.publicKey);
		owner.helper.serverUrl = serverUrl;
		// moreSkus is filled from the agent's lists after they are appended to, so it holds ids
		// from this call and from any earlier setup.
		owner.helper.moreSkus.addAll(owner.consumableIds);
		owner.helper.moreSkus.addAll(owner.managedIds);
		owner.helper.moreSkus.addAll(owner.subscriptionIds);
		owner.helper.inventoryListener = owner.inventoryListener;
		owner.helper.startSetup(this);
	}

	public void onQueryFinished(IabResult billingResult, IabResult subscriptionResult) {
		owner.setBillingSupported(billingResult.isSuccess(), billingResult.getResponse());
		// A null subscription result counts as unsupported and is stored with response 3.
		owner.setSubscriptionSupported(subscriptionResult != null && subscriptionResult.isSuccess(),
				subscriptionResult != null ? subscriptionResult.getResponse() : 3);
		if (billingResult.isSuccess()) {
			owner.notifyConnected();
		}
	}
}
