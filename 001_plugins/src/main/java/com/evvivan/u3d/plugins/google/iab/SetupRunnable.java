package com.evvivan.u3d.plugins.google.iab;

import java.util.Arrays;

/**
 * Runs on the UI thread: creates the helper for the agent's key and starts its setup. The three
 * SKU lists fill inAppIds (type 0, consumed at once), subscriptionIds (type 2, kept) and
 * managedIds (type 3, subscriptions), as PurchaseRunnable reads them. At the end of setup the
 * support of billing and subscriptions is reported, and a supported billing queries the inventory.
 */
class SetupRunnable implements Runnable, OnInventoryQueryListener {
	final GoogleIabAgent owner;
	private final String serverUrl;
	private final String[] inAppIds;
	private final String[] subscriptionIds;
	private final String[] managedIds;

	SetupRunnable(GoogleIabAgent owner, String serverUrl, String[] inAppIds, String[] subscriptionIds, String[] managedIds) {
		this.owner = owner;
		this.serverUrl = serverUrl;
		this.inAppIds = inAppIds;
		this.subscriptionIds = subscriptionIds;
		this.managedIds = managedIds;
	}

	public void run() {
		if (inAppIds != null) owner.inAppIds.addAll(Arrays.asList(inAppIds));
		if (subscriptionIds != null) owner.subscriptionIds.addAll(Arrays.asList(subscriptionIds));
		if (managedIds != null) owner.managedIds.addAll(Arrays.asList(managedIds));

		owner.listener = new IabHelper(owner.activity, owner.publicKey);
		owner.listener.serverUrl = serverUrl;
		owner.listener.moreSkus.addAll(owner.inAppIds);
		owner.listener.moreSkus.addAll(owner.subscriptionIds);
		owner.listener.moreSkus.addAll(owner.managedIds);
		owner.listener.inventoryListener = owner.productAdapter;
		owner.listener.startSetup(this);
	}

	public void onQueryFinished(IabResult billingResult, IabResult subscriptionResult) {
		owner.setBillingSupported(billingResult.isSuccess(), billingResult.getResponse());
		owner.setSubscriptionSupported(subscriptionResult != null && subscriptionResult.isSuccess(),
				subscriptionResult != null ? subscriptionResult.getResponse() : 3);
		if (billingResult.isSuccess()) {
			owner.notifyConnected();
		}
	}
}
