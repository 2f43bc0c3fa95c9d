/*
 * Implemented by AgentPurchaseCallback. Each method gets the PurchaseVO and the developer payload,
 * and errors also get an ErrorResult carrying the code.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * The outcome of a purchase screen: paid, failed with an error, or cancelled.
 */
interface PurchaseCallback {
	void onVerified(PurchaseVO purchaseVO, String developerPayload);

	void onPurchaseError(PurchaseVO purchaseVO, String developerPayload, ErrorResult errorResult);

	void onPurchaseCompleted(PurchaseVO purchaseVO, String developerPayload);
}
