/*
 * On RESULT_OK it starts the helper's item list task. Any other result clears the helper's loading
 * flag and reports both connection and account state as failed with ERROR_BIND, through the agent
 * singleton.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * After the account check: once the IAP service is bound, loads the service status and items;
 * a failed bind is reported.
 */
class ServiceBindCallback implements ConnectCallback {
	final ActivityResultRunnable owner;

	ServiceBindCallback(ActivityResultRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onConnectResult(int result) {
		if (result == SamsungIapHelper.RESULT_OK) {
			owner.manager.startItemListTask();
		} else {
			owner.manager.loading = false;
			SmartIapAgent.getInstance().reportConnectionState(false, SamsungIapHelper.ERROR_BIND);
			SmartIapAgent.getInstance().reportAccountState(false, SamsungIapHelper.ERROR_BIND);
		}
	}
}
