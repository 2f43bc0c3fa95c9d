/*
 * Stand-in for Samsung IAP's service interface (com.sec.android.iap.IAPConnector, an AIDL
 * interface with its Stub), with the three calls as 001 makes them: the service status, a page of
 * the item group's items, and a page of the owned items. In-process only: asInterface returns the
 * local object.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPConnector extends IInterface {

	Bundle a(int mode) throws RemoteException;

	Bundle a(int mode, String packageName, String itemGroupId, int fromRow, int toRow, String itemType) throws RemoteException;

	Bundle a(String packageName, String itemGroupId, int fromRow, int toRow, String fromDate, String toDate) throws RemoteException;

	abstract class Stub extends Binder implements IAPConnector {
		private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAPConnector asInterface(IBinder binder) {
			// A binder from another process gives null here, not the proxy that a generated AIDL
			// Stub returns.
			return binder == null ? null : (IAPConnector) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
