/*
 * Fetches the items owned in the helper's item group on a background thread, then hands the
 * outcome to the helper's listener on the main thread. doInBackground calls loadOwnedProducts,
 * which parses each returned entry into an OwnedProduct and writes it into the helper's shared
 * products map, keyed by item id. A null return means success, and onPostExecute passes the result
 * to deliverResult, which then sends either the whole map or the error message to the listener.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

class OwnedItemsLoader extends AsyncTask<String, Object, ErrorResult> {
		final SamsungIapHelper controller;
		
		OwnedItemsLoader(SamsungIapHelper controller) {
			this.controller = controller;
		}
		
		@Override
		protected ErrorResult doInBackground(String... params) {
			return loadOwnedProducts(params);
		}
		
		@Override
		protected void onPostExecute(ErrorResult result) {
			deliverResult(result);
		}
		
		protected ErrorResult loadOwnedProducts(String... params) {
			ErrorResult err = new ErrorResult();
			try {
				Bundle result = controller.requestBundle(controller.itemGroupId, "10");
				if (result == null) {
					// Code -2000 covers both a missing bundle and any exception below, so the
					// listener sees an error in either case.
					err.setCode(-2000);
				} else {
					if (result.getInt("STATUS_CODE") == 0) {
						ArrayList<String> purchaseList = result
								.getStringArrayList("RESULT_LIST");
						if (purchaseList != null) {
							Iterator<String> iterPurchase = purchaseList.iterator();
							while (iterPurchase.hasNext()) {
								String strPurchase = iterPurchase.next();
								OwnedProduct product = new OwnedProduct(strPurchase);
								if (product == null || product.getItemId() == null) {
									continue;
								}
								String itemId = product.getItemId();
								// A later entry with the same item id replaces an earlier one; the
								// map is not cleared here, so products from earlier loads stay.
								if (controller.products.containsKey(itemId)) {
									controller.products.remove(itemId);
								}
								controller.products.put(itemId, product);
							}
						}
						// Null marks success, and deliverResult relies on it to choose
						// onItemsLoaded.
						err = null;
					} else {
						// For a non-zero status, the code, error string and upgrade URL are copied
						// into the error result.
						err.setCode(result.getInt("STATUS_CODE"));
						err.setMessage(result.getString("ERROR_STRING"));
						err.setDetail(result.getString("IAP_UPGRADE_URL"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				err.setCode(-2000);
			}
			return err;
		}
		
		protected void deliverResult(ErrorResult result) {
			if (result == null) {
				if (controller.listener != null) {
					controller.listener.onItemsLoaded(controller.products);
				}
			} else {
				// Only the message reaches the listener, and a null message becomes an empty
				// string.
				String message = result.getMessage() != null ? result.getMessage() : "";
				if (controller.listener != null) {
					controller.listener.onItemsError(message);
				}
			}
		}
	}
