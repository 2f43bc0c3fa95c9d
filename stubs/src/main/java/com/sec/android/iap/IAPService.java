/*
 * Stand-in for Samsung IAP's service, for tests and examples to bind under Robolectric: status OK,
 * the items of a catalogue that the caller fills, and the owned items the caller adds (as their
 * JSON records). It never reaches the flow past the IAP package's signature check, which no
 * stand-in passes.
 */
package com.sec.android.iap;

import android.os.Bundle;

import java.util.ArrayList;

public class IAPService extends IAPConnector.Stub {

	public final ArrayList<String> items = new ArrayList<String>();
	public final ArrayList<String> ownedItems = new ArrayList<String>();

	private static Bundle page(ArrayList<String> list, int fromRow, int toRow) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", 0);
		bundle.putStringArrayList("RESULT_LIST",
				new ArrayList<String>(list.subList(Math.min(fromRow - 1, list.size()), Math.min(toRow, list.size()))));
		return bundle;
	}

	@Override
	public Bundle a(int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", 0);
		return bundle;
	}

	@Override
	public Bundle a(int mode, String packageName, String itemGroupId, int fromRow, int toRow, String itemType) {
		return page(items, fromRow, toRow);
	}

	@Override
	public Bundle a(String packageName, String itemGroupId, int fromRow, int toRow, String fromDate, String toDate) {
		return page(ownedItems, fromRow, toRow);
	}
}
