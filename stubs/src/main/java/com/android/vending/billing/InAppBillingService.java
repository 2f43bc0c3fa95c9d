/*
 * Stand-in for Google Play's billing service, for tests and examples to bind under Robolectric.
 * It sells the products of a catalogue that the caller fills (and Play's android.test.* ones),
 * answers unpaid: a purchase is paid only after a test's own call to pay(sku, signature), and
 * then it is owned until consumed. It signs nothing; the signature is what pay was given.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final Map<String, JSONObject> catalogue = new HashMap<String, JSONObject>();
	private final Map<String, String> paid = new HashMap<String, String>();
	/** Owned purchases by sku: {type, purchase data, signature}. */
	private final Map<String, String[]> owned = new ConcurrentHashMap<String, String[]>();
	private int orders = 0;
	public boolean subscriptionsSupported = true;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String type, String title, String description, String price) {
		try {
			// Details carry only these fields, without the price_amount_micros and
			// price_currency_code that Play also sends.
			catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
					.put("description", description).put("price", price));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: the player pays for the next purchase of sku, which comes with this signature. */
	public void pay(String sku, String signature) {
		paid.put(sku, signature);
	}

	private String typeOf(String sku) {
		return catalogue.containsKey(sku) ? catalogue.get(sku).optString("type") : "inapp";
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// apiVersion is ignored, where Play answers 3 for an API version it does not support.
		return "subs".equals(type) && !subscriptionsSupported ? 3 : 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku) && typeOf(sku).equals(type))
				details.add(catalogue.get(sku).toString());
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (owned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 7);
		} else if (!catalogue.containsKey(sku) && !sku.startsWith("android.test.")) {
			result.putInt("RESPONSE_CODE", 4);
		} else {
			Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", type)
					.putExtra("developerPayload", developerPayload).putExtra("packageName", packageName);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	/**
	 * The purchase screen's answer to a buy intent, as the game's activity gets it: paid, the
	 * purchase data and signature (and the sku is owned); else the player cancelled.
	 */
	public Intent purchaseResult(Intent screen) {
		String sku = screen.getStringExtra("sku");
		Intent data = new Intent();
		if (!paid.containsKey(sku)) {
			return data.putExtra("RESPONSE_CODE", 1);
		}
		orders++;
		String purchase;
		try {
			purchase = new JSONObject().put("orderId", "ORDER-" + orders).put("packageName", screen.getStringExtra("packageName"))
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", screen.getStringExtra("developerPayload")).put("purchaseToken", "token-" + orders)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = paid.remove(sku);
		owned.put(sku, new String[] { screen.getStringExtra("type"), purchase, signature });
		return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/** The result code that comes with purchaseResult's data. */
	public static int resultCode(Intent data) {
		return data.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// continuationToken is ignored and all owned purchases of the type come in one page, never
		// with the INAPP_CONTINUATION_TOKEN that Play adds when more remain.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			if (purchase.getValue()[0].equals(type)) {
				skus.add(purchase.getKey());
				data.add(purchase.getValue()[1]);
				signatures.add(purchase.getValue()[2]);
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			if (purchase.getValue()[1].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(purchase.getKey());
				return 0;
			}
		}
		return 8;
	}

	public boolean owns(String sku) {
		return owned.containsKey(sku);
	}
}
