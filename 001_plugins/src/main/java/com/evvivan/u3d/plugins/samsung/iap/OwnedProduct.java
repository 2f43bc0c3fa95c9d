/*
 * Holds one item's fields, filled either through setters or by parsing a JSON object whose keys
 * carry an "m" prefix, such as "mItemId" for itemId. Parsing uses optString with a null default,
 * so absent keys stay null. The price is boxed only when its key is present. Only id, name,
 * description, price, price text, currency and type have getters.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the IAP item group, as Samsung IAP describes it in JSON. OwnedItem and PurchaseVO
 * add what a purchase has.
 */
class OwnedProduct {
	private String itemId;
	private String itemName;
	private String itemDesc;
	/**
	 * Boxed so that a missing price stays null instead of becoming 0.0.
	 */
	private Double itemPrice;
	private String itemPriceString;
	private String currencyUnit;
	private String itemImageUrl;
	private String itemDownloadUrl;
	private String reserved1;
	private String reserved2;
	private String type;

	OwnedProduct() {
	}

	/**
	 * Missing keys stay null; malformed JSON leaves every field null.
	 */
	OwnedProduct(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			itemId = json.optString("mItemId", null);
			itemName = json.optString("mItemName", null);
			itemDesc = json.optString("mItemDesc", null);
			// Example: {"mItemPrice":"1.5"} gives 1.5, because optDouble parses numeric strings. A
			// present but non-numeric value gives NaN, not null.
			itemPrice = json.has("mItemPrice") ? Double.valueOf(json.optDouble("mItemPrice")) : null;
			itemPriceString = json.optString("mItemPriceString", null);
			currencyUnit = json.optString("mCurrencyUnit", null);
			itemImageUrl = json.optString("mItemImageUrl", null);
			itemDownloadUrl = json.optString("mItemDownloadUrl", null);
			reserved1 = json.optString("mReserved1", null);
			reserved2 = json.optString("mReserved2", null);
			type = json.optString("mType", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String getItemId() {
		return itemId;
	}

	void setItemId(String itemId) {
		this.itemId = itemId;
	}

	String getItemName() {
		return itemName;
	}

	void setItemName(String itemName) {
		this.itemName = itemName;
	}

	String getItemDesc() {
		return itemDesc;
	}

	void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	/**
	 * Null when the JSON lacked mItemPrice, so unboxing the result needs a null check.
	 */
	Double getPrice() {
		return itemPrice;
	}

	void setItemPrice(Double itemPrice) {
		this.itemPrice = itemPrice;
	}

	String getItemPriceString() {
		return itemPriceString;
	}

	void setItemPriceString(String itemPriceString) {
		this.itemPriceString = itemPriceString;
	}

	String getCurrency() {
		return currencyUnit;
	}

	void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	void setItemImageUrl(String itemImageUrl) {
		this.itemImageUrl = itemImageUrl;
	}

	void setItemDownloadUrl(String itemDownloadUrl) {
		this.itemDownloadUrl = itemDownloadUrl;
	}

	void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	/** The item type code, such as "00" for a consumable or "10" for all. */
	String getItemType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}
}
