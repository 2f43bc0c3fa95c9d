/*
 * All fields are final, so a request's helper, group, item and payload never change after it is
 * created.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * One purchase request: the item, its item group and the developer payload.
 */
class PurchaseFlow {
	final SamsungIapHelper owner;
	final String itemGroupId;
	final String itemId;
	final String developerPayload;

	PurchaseFlow(SamsungIapHelper owner, String itemGroupId, String itemId, String developerPayload) {
		this.owner = owner;
		this.itemGroupId = itemGroupId;
		this.itemId = itemId;
		this.developerPayload = developerPayload;
	}
}
