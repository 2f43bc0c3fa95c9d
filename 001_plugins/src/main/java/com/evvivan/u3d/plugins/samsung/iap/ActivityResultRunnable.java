/*
 * Handles the results of the two activities the helper starts for a result.
 * SamsungIapHelper.onActivityResult filters the request codes and runs this on the UI thread. A
 * purchase result clears the purchasing flag and the pending request, builds a PurchaseVO from the
 * returned extras, and looks up the developer payload saved under the item ID. It then sends the
 * outcome to the purchase callback, and may start an ItemRequestTask for server verification. An
 * account result either marks the account linked and binds the IAP service, or reports connection
 * and account failure to SmartIapAgent and cancels the waiting purchase.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class ActivityResultRunnable implements Runnable {

	private final int requestCode;
	private final Intent data;
	private final int resultCode;
	final SamsungIapHelper manager;

	ActivityResultRunnable(SamsungIapHelper manager, int requestCode,
			Intent data, int resultCode) {
		this.manager = manager;
		this.requestCode = requestCode;
		this.data = data;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		// purchase request
		if (requestCode == SamsungIapHelper.REQUEST_PURCHASE) {
			// The purchasing flag is cleared first, even when the result carries no extras.
			manager.purchasing = false;
			// A result without extras ends here, so no callback fires and any saved payload stays
			// in pendingPayloads.
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				if (manager.pendingRequest != null)
					manager.pendingRequest = null;

				PurchaseVO purchaseVO = null;

				String itemId = extras.getString("ITEM_ID");
				// A missing ITEM_ID becomes the empty string, so the payload lookup and the later
				// removal both use a non-null key.
				if (itemId == null)
					itemId = "";

				String developerPayload = manager.pendingPayloads.get(itemId);
				int statusCode = extras.getInt("STATUS_CODE");
				String errorMsg = extras.getString("ERROR_STRING");
				String resultObj = extras.getString("RESULT_OBJECT");

				if (resultObj != null) {
					purchaseVO = new PurchaseVO(resultObj);
					if (itemId != null) {
						// The item ID from the extras fills in the PurchaseVO only when the parsed
						// result object carried none of its own.
						if (purchaseVO.getItemId() == null
								|| purchaseVO.getItemId().length() == 0) {
							purchaseVO.setItemId(itemId);
						}
					}
				}

				if (resultCode == Activity.RESULT_OK) {
					if (statusCode == 0) {
						if (manager.callback != null)
							manager.callback.onVerified(purchaseVO,
									developerPayload);

						// Server verification runs only when the helper was given a non-blank
						// verifyUrl. The raw RESULT_OBJECT string is the token, sent with the
						// purchase's own verify URL or an empty string.
						if (manager.verifyUrl != null
								&& manager.verifyUrl.length() > 0) {
							String token = resultObj;
							String url = "";
							if (purchaseVO.getVerifyUrl() != null)
								url = purchaseVO.getVerifyUrl();

							new ItemRequestTask(manager).execute(token, url);
						}
					} else {
						// Error
						ErrorResult errorResult = new ErrorResult();
						errorResult.setCode(statusCode);
						errorResult.setMessage(errorMsg);

						if (manager.callback != null)
							manager.callback.onPurchaseError(purchaseVO,
									developerPayload, errorResult);
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (manager.callback != null)
						manager.callback.onPurchaseCompleted(purchaseVO,
								developerPayload);
				}
				// The payload is removed only after every callback above has read it, and only
				// when one was stored for this item.
				if (developerPayload != null) {
					manager.pendingPayloads.remove(itemId);
				}
			}
		// account request
		} else if (requestCode == SamsungIapHelper.REQUEST_ACCOUNT) {
			if (resultCode == Activity.RESULT_OK) {
				if(!manager.accountLinked) {
					manager.accountLinked = true;
				}
				// ServiceBindCallback receives the bind outcome; if the helper is already
				// connected, bindIapService reports RESULT_OK at once.
				manager.bindIapService(new ServiceBindCallback(this));
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// reset status
				manager.accountLinked = false;
				// Cancelling the account screen reports both connection and account as failed with
				// ERROR_CONNECT, and tells Unity that the waiting purchase was cancelled.
				SmartIapAgent.getInstance().reportConnectionState(false, SamsungIapHelper.ERROR_CONNECT);
				SmartIapAgent.getInstance().reportAccountState(false, SamsungIapHelper.ERROR_CONNECT);
				if (manager.pendingRequest != null) {
					SmartIapAgent.getInstance().notifyCancelled(
							manager.pendingRequest.itemId);
					manager.pendingRequest = null;
				}
			}
		}
	}
}
