package com.evvivan.u3d.plugins.smartiap;

/**
 * Purchase state for one product. Every flag starts false, and the product id and token start
 * null.
 */
class ItemState {
	public boolean owned;
	public boolean consumed;
	public String productId;
	public String purchaseToken;
	public boolean cancelled;
	public boolean failed;
	
	final SmartIapAgent owner;
	
	ItemState(SmartIapAgent owner) {
		this.owner = owner;
		owned = false;
		consumed = false;
		productId = null;
		purchaseToken = null;
		cancelled = false;
		failed = false;
	}
}
