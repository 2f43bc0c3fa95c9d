/*
 * Receives the Samsung purchase outcomes and forwards them to SmartIapAgent. A verified purchase
 * is turned into plain strings plus a URL-encoded JSON-like receipt for sendPurchaseComplete. An
 * error is mapped by its code to one of four agent notifications.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.net.URLEncoder;

final class AgentPurchaseCallback implements PurchaseCallback {

	final SmartIapAgent owner;
	
	AgentPurchaseCallback(SmartIapAgent owner) {
		this.owner = owner;
	}
	
	/**
	 * 구매한 제품이 인증이 완료되었을 때 호출됩니다.
	 */
	@Override
	public void onVerified(PurchaseVO purchaseVO, String developerPayload) {
		// A null purchase ends the call without any report.
		if (purchaseVO == null) {
			return;
		}
		
		// A null item id, payload, package name or purchase data becomes "". Only paymentId and
		// purchaseId can reach sendPurchaseComplete as null.
		String itemId = "";
		if (purchaseVO.getItemId() != null) {
			itemId = purchaseVO.getItemId();
		}
		
		String payload = "";
		if (developerPayload != null) {
			payload = developerPayload;
		}

		String packageName = "";
		try {
			// getPackageName is wrapped so that a failure leaves the empty string instead of
			// stopping the report.
			packageName = owner.activity.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packageName == null) {
			packageName = "";
		}
		
		String purchaseData = "";
		if (purchaseVO.getPurchaseData() != null)
			purchaseData = purchaseVO.getPurchaseData();
		
		// The keys are unquoted, and a null verifyUrl is written as the text "null". If encoding
		// throws, receipt is sent unencoded.
		String receipt = "{purchaseData:\"" + purchaseData + "\",verifyUrl:\"" + String.valueOf(purchaseVO.getVerifyUrl()) + "\"}";
		try {
			// Example: purchaseData "x" with a null verifyUrl gives
			// {purchaseData:"x",verifyUrl:"null"}, which encodes to
			// %7BpurchaseData%3A%22x%22%2CverifyUrl%3A%22null%22%7D.
			receipt = URLEncoder.encode(receipt, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The purchase state is always sent as 0. The payload goes unencoded, while the receipt is
		// encoded.
		this.owner.sendPurchaseComplete(itemId, purchaseVO.getPurchaseDate(), purchaseVO.getPaymentId(), purchaseVO.getPurchaseId(), 0, packageName, purchaseData, payload, receipt);
	}

	/**
	 * 구매를 실패했을 때 호출됩니다. 이 때 ERR 코드와 함께 구매에 실패된 이유를 받을 수 있습니다.
	 */
	@Override
	public void onPurchaseError(PurchaseVO purchaseVO, String developerPayload, ErrorResult errorResult) {
		// Acts only when both arguments are non-null. Any unlisted code goes to notifyPurchaseFailed
		// as a decimal string, for example -1 as "-1". itemId may be null here.
		if (errorResult != null && purchaseVO != null) {
			String itemId = purchaseVO.getItemId();
			switch (errorResult.getCode()) {
			case -1100:
				owner.notifyOwnedStart(itemId);
				break;
			case 1:
				owner.notifyCancelled(itemId);
				break;
			case -1003:
				owner.notifyAlreadyOwned(itemId);
				break;
			default:
				owner.notifyPurchaseFailed(itemId,String.valueOf(errorResult.getCode()));
				break;
			}
		}
	}

	@Override
	public void onPurchaseCompleted(PurchaseVO purchaseVO, String developerPayload) {
		// Only a non-null purchase is reported, with a null item id replaced by the empty string.
		if (purchaseVO != null) {
			String itemId = "";
			if (purchaseVO.getItemId() != null) {
				itemId = purchaseVO.getItemId();
			}
			owner.notifyCancelled(itemId);
		}
	}
}
