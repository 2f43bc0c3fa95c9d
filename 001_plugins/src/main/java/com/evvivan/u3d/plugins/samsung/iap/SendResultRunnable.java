/*
 * Hands item id, group id and payload, in that order, to the helper's enqueueRequest. The
 * constructor takes the payload first, so the argument order differs between the two.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Starts a purchase of itemId with the developer payload, in the given item group or, without
 * one, in the agent's.
 */
class SendResultRunnable implements Runnable {
	final SmartIapAgent owner;
	private final String developerPayload;
	private final String itemId;
	private final String itemGroupId;

	SendResultRunnable(SmartIapAgent owner, String developerPayload, String itemId, String itemGroupId) {
		this.owner = owner;
		this.developerPayload = developerPayload;
		this.itemId = itemId;
		this.itemGroupId = itemGroupId;
	}

	@Override
	public void run() {
		owner.iapHelper.enqueueRequest(itemId, itemGroupId, developerPayload);
	}
}
