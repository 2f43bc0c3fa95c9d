/*
 * Initializes the Samsung side of SmartIapAgent. It builds a new SamsungIapHelper wired to a
 * ServiceCallback and an AgentPurchaseCallback, creates the agent's Handler, and refills the three
 * id collections from the given arrays. It then takes one of three paths: it reports the service
 * as unavailable, or it disables the agent when the INTERNET permission check fails, or it starts
 * the helper's account check. Each failure path reports connection and account state together,
 * with the same code.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Handler;

class InitRunnable implements Runnable {

	final SmartIapAgent owner;
	final private String serverUrl;
	final private boolean sandboxMode;
	final private boolean showDialog;
	/**
	 * These hold the raw arrays given to init; run trims and filters them before they reach the
	 * agent.
	 */
	final private String[] consumableItemIds;
	final private String[] nonConsumableItemIds;
	final private String[] subscriptionItemIds;

	InitRunnable(SmartIapAgent agent, String serverUrl, boolean sandboxMode, boolean showDialog, String[] consumableItemIds, String[] nonConsumableItemIds, String[] subscriptionItemIds) {
		this.owner = agent;
		this.serverUrl = serverUrl;
		this.sandboxMode = sandboxMode;
		this.showDialog = showDialog;
		this.consumableItemIds = consumableItemIds;
		this.nonConsumableItemIds = nonConsumableItemIds;
		this.subscriptionItemIds = subscriptionItemIds;
	}

    /**
     * new Handler() without a Looper argument binds to the current thread, so run must execute on
     * a thread that has a Looper or the constructor throws. The collections are cleared first so
     * that a repeated init does not keep ids from an earlier call.
     */
    public void run () 
    {
	    // The helper takes the agent's current itemGroupId, so that id must be set before this
	    // runs.
	    this.owner.iapHelper = new SamsungIapHelper(new ServiceCallback(this.owner), new AgentPurchaseCallback(this.owner), this.owner.itemGroupId, this.serverUrl, this.sandboxMode, this.showDialog);
		this.owner.handler = new Handler();

		if (this.owner.consumableIds.size() > 0) this.owner.consumableIds.clear();
		if (this.owner.nonConsumableIds.size() > 0) this.owner.nonConsumableIds.clear();
		if (this.owner.subscriptionIds.size() > 0) this.owner.subscriptionIds.clear();

		// Ids are trimmed, and null or blank entries are skipped. Consumable ids go to
		// consumableIds, non-consumable ids to nonConsumableIds and subscription ids to
		// subscriptionIds.
		if (this.consumableItemIds != null && this.consumableItemIds.length > 0) {
			// Example: a second init with consumable ids {" gold ", null, ""} leaves consumableIds
			// holding only "gold".
			for (int ii = 0; ii < this.consumableItemIds.length; ii++) {
				String itemId = this.consumableItemIds[ii];
				if (itemId != null) {
					itemId = itemId.trim();
					if (itemId.length() > 0) {
						this.owner.consumableIds.add(itemId);
					}
				}
			}
		}
		if (this.nonConsumableItemIds != null && this.nonConsumableItemIds.length > 0) {
			for (int ii = 0; ii < this.nonConsumableItemIds.length; ii++) {
				String itemId = this.nonConsumableItemIds[ii];
				if (itemId != null) {
					itemId = itemId.trim();
					if (itemId.length() > 0) {
						this.owner.nonConsumableIds.add(itemId);
					}
				}
			}
		}
		if (this.subscriptionItemIds != null && this.subscriptionItemIds.length > 0) {
			for (int ii = 0; ii < this.subscriptionItemIds.length; ii++) {
				String itemId = this.subscriptionItemIds[ii];
				if (itemId != null) {
					itemId = itemId.trim();
					if (itemId.length() > 0) {
						this.owner.subscriptionIds.add(itemId);
					}
				}
			}
		}

		// The helper and Handler already exist at this point, even when the service is
		// unavailable.
		if (!SamsungIapHelper.isIapServiceAvailable()) {
			// The pending-resume flag is cleared, and both states are then reported with -1101.
			this.owner.setPendingResume(false);
			this.owner.reportConnectionState(false, -1101);
			this.owner.reportAccountState(false, -1101);
        }
        else {
        	// verify INTERNET permission
        	if (!ManifestChecker.checkPermission("android.permission.INTERNET", true, "IAP won't work")) {
        		this.owner.enabled = false;
    			this.owner.reportConnectionState(false, -9999);
    			this.owner.reportAccountState(false, -9999);
        		return;
        	}
	            // Only this path starts the account check; neither failure path does.
	            this.owner.iapHelper.startAccountCheck();
        }
	}
}
