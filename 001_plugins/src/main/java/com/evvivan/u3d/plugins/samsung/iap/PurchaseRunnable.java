/*
 * Starts the purchase of one item after checking the helper's state in a fixed order. A busy
 * helper shows a message for the last item, and a purchase already in progress is reported as
 * failed to the agent. Otherwise the request is stored as the helper's pending PurchaseFlow, with
 * its payload kept by item id. Missing or wrongly signed store software opens the store app, and
 * an unlinked account starts the account activity instead. Only when the restoring flag is set is
 * the payment intent built and launched with REQUEST_PURCHASE.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

class PurchaseRunnable implements Runnable {
	final SamsungIapHelper controller;
	private final String itemId;
	private final String developerPayload;
	private final String itemGroupId;
	
	PurchaseRunnable(SamsungIapHelper controller, String itemId, String developerPayload, String itemGroupId) {
		this.controller = controller;
		this.itemId = itemId;
		this.developerPayload = developerPayload;
		this.itemGroupId = itemGroupId;
	}
	@Override
	public void run() {
		try {
			if (controller.busy) {
				controller.showMessage(controller.lastItemId);
				return;
			}
			boolean iapOkay = controller.isIapInstalled();
			boolean signatureOkay = controller.isSignatureValid();
			if (controller.purchasing) {
				SmartIapAgent.getInstance().notifyPurchaseFailed(itemId, "Another purchase is in process.");
				return;
			}
			// This is recorded before the install, signature and account checks, so the request is
			// kept even when one of those checks sends the user elsewhere.
			controller.pendingRequest = new PurchaseFlow(controller, itemGroupId, itemId, developerPayload);
			if (controller.pendingPayloads.containsKey(itemId)) {
				controller.pendingPayloads.remove(itemId);
			}
			controller.pendingPayloads.put(itemId, developerPayload);
			if (!iapOkay) {
				// Clears the agent's pending-resume flag before the store app is opened.
				SmartIapAgent.getInstance().setPendingResume(false);
				controller.openSamsungApps();
				return;
			}
			if (!signatureOkay) {
				SmartIapAgent.getInstance().setPendingResume(false);
				controller.openSamsungApps();
				return;
			}
			if (!controller.accountLinked) {
				controller.startAccountActivity();
				return;
			}
			if (!controller.restoring) {
				return;
			}
			// start purchase flow
			Bundle params = new Bundle();
			params.putString("THIRD_PARTY_NAME", controller.activity.getPackageName());
			params.putString("ITEM_GROUP_ID", itemGroupId);
			params.putString("ITEM_ID", itemId);
			params.putString("DEVELOPER_PAYLOAD", developerPayload);
			ComponentName component = new ComponentName("com.sec.android.iap",
					"com.sec.android.iap.activity.PaymentMethodListActivity");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(component);
			intent.putExtras(params);
			// Set before launching, so a second call in the meantime hits the purchasing check and
			// fails.
			controller.purchasing = true;
			controller.activity.startActivityForResult(intent, SamsungIapHelper.REQUEST_PURCHASE);
		} catch (Exception e) {
			// Exceptions are only printed, and no failure is reported to the agent.
			e.printStackTrace();
		}
	}
}
