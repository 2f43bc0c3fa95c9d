/*
 * Implemented by ServiceBindCallback, which compares the result with RESULT_OK.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Gets the result of binding the IAP service: SamsungIapHelper.RESULT_OK or a failure code.
 */
interface ConnectCallback {
	void onConnectResult(int result);
}
