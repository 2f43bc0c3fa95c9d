/*
 * Owned purchase record built from one JSON string of "m"-prefixed keys. It fills the inherited
 * fields plus its own payment id and purchase time, which is formatted as milliseconds since the
 * epoch.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

class OwnedItem extends OwnedProduct {
	private String paymentId;
	private long purchaseDate;
	private String purchaseDateText;
	OwnedItem(String itemString) {
		super();
		JSONObject itemJson = null;
		try {
			// A missing key throws JSONException, which is printed; fields set before it keep
			// their values and the rest stay at their defaults.
			itemJson = new JSONObject(itemString);
			setItemId(itemJson.getString("mItemId"));
			setItemName(itemJson.getString("mItemName"));
			setItemDesc(itemJson.getString("mItemDesc"));
			// The price arrives as a string; a non-numeric value throws NumberFormatException,
			// which this catch does not handle.
			setItemPrice(Double.valueOf(Double.parseDouble(itemJson.getString("mItemPrice"))));
			setCurrencyUnit(itemJson.getString("mCurrencyUnit"));

			setItemImageUrl(itemJson.getString("mItemImageUrl"));
			setItemDownloadUrl(itemJson.getString("mItemDownloadUrl"));
			// set formated date
			purchaseDate = Long.parseLong(itemJson.getString("mPurchaseDate"));
			// The pattern uses "hh", a 12-hour clock, with no AM/PM marker.
			purchaseDateText = DateFormat.format("yyyy.MM.dd hh:mm:ss", getPurchaseDate()).toString();
			paymentId = itemJson.getString("mPaymentId");
			
			setReserved1(itemJson.getString("mReserved1"));
			setReserved2(itemJson.getString("mReserved2"));
			
			setType(itemJson.getString("mType"));
			
			setItemPriceString(itemJson.getString("mItemPriceString"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	String getPaymentId() {
		return paymentId;
	}
	void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	String getPurchaseDateText() {
		return purchaseDateText;
	}
	long getPurchaseDate() {
		return purchaseDate;
	}
	void setPurchaseDateText(String purchaseDateText) {
		this.purchaseDateText = purchaseDateText;
	}

}
