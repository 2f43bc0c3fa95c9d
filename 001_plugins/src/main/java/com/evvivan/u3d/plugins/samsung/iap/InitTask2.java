package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Handler;

class InitTask2 implements Runnable {

	final SmartIapAgent owner;
	final private String mode;
	final private boolean debugEnabled;
	final private boolean sandboxEnabled;
	final private String[] consumableItemIds;
	final private String[] nonConsumableItemIds;
	final private String[] subscriptionItemIds;

	InitTask2(SmartIapAgent agent, String mode, boolean debugEnabled, boolean sandboxEnabled, String[] consumableItemIds, String[] nonConsumableItemIds, String[] subscriptionItemIds) {
		this.owner = agent;
		this.mode = mode;
		this.debugEnabled = debugEnabled;
		this.sandboxEnabled = sandboxEnabled;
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
	    this.owner.iapHelper = new SamsungIapHelper(new ServiceCallback(this.owner), new PurchaseCallback2(this.owner), this.owner.itemGroupId, this.mode, this.debugEnabled, this.sandboxEnabled);
		this.owner.handler = new Handler();

		if (this.owner.itemGroupIds.size() > 0) this.owner.itemGroupIds.clear();
		if (this.owner.purchasedIds.size() > 0) this.owner.purchasedIds.clear();
		if (this.owner.consumedIds.size() > 0) this.owner.consumedIds.clear();

		// Ids are trimmed, and null or blank entries are skipped. Consumable ids go to
		// itemGroupIds, non-consumable ids to purchasedIds and subscription ids to consumedIds.
		if (this.consumableItemIds != null && this.consumableItemIds.length > 0) {
			for (int ii = 0; ii < this.consumableItemIds.length; ii++) {
				String itemId = this.consumableItemIds[ii];
				if (itemId != null) {
					itemId = itemId.trim();
					if (itemId.length() > 0) {
						this.owner.itemGroupIds.add(itemId);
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
						this.owner.purchasedIds.add(itemId);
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
						this.owner.consumedIds.add(itemId);
					}
				}
			}
		}

		// The helper and Handler already exist at this point, even when the service is
		// unavailable.
		if (!SamsungIapHelper.isIapServiceAvailable()) {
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
	            this.owner.iapHelper.startAccountCheck();
        }
	}
}
