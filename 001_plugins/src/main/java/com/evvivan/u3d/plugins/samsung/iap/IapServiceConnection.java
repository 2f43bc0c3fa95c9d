/*
 * Receives the Android bind result for the IAP service and stores the connector on the shared
 * SamsungIapHelper. It sets the helper's connected flag and tells the ConnectCallback whether the
 * connection worked (RESULT_OK) or not (CONNECT_FAILED). A disconnect only clears the connector
 * and leaves the connected flag as it was.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sec.android.iap.IAPConnector;

class IapServiceConnection implements ServiceConnection {
    private final ConnectCallback callback;
    final SamsungIapHelper manager;

    IapServiceConnection(SamsungIapHelper manager, ConnectCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void onServiceDisconnected(ComponentName componentname) {
        manager.iapConnector = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the binder; a null result here is treated as a failed connect.
        manager.iapConnector = IAPConnector.Stub.asInterface(service);
        if (manager.iapConnector == null) {
            manager.connected = false;
            // connect failed
            if (callback != null)
                callback.onConnectResult(SamsungIapHelper.CONNECT_FAILED);
        } else {
            manager.connected = true;
            if (callback != null)
                callback.onConnectResult(SamsungIapHelper.RESULT_OK);
        }
    }
}
