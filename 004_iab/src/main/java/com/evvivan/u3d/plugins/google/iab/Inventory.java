/*
 * Holds the SKU details and purchases known to the app in two maps keyed by product id. They are
 * filled through putSkuDetails and putPurchase and read back either one SKU at a time or as list
 * copies.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Inventory {
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return this.skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return this.skuDetails.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        // Removing a SKU that is not stored leaves both maps unchanged.
        if(this.purchases.containsKey(sku)) {
            this.purchases.remove(sku);
        }

    }

    /**
     * Returns a new list on each call, so callers may change it without touching the stored
     * purchases.
     */
    List<String> getPurchasedSkus() {
        return new ArrayList(this.purchases.keySet());
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList(this.purchases.values());
    }

    void putSkuDetails(SkuDetails d) {
        // A later entry with the same product id replaces the earlier one, and a null argument
        // throws before anything is stored.
        this.skuDetails.put(d.getProductId(), d);
    }

    void putPurchase(Purchase p) {
        this.purchases.put(p.getSku(), p);
    }

	/**
	 * Always returns a fresh list, which is empty when no details are stored and is never null.
	 */
	ArrayList<SkuDetails> getSkuDetailsList() {
    	ArrayList<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
    	if(this.skuDetails != null && this.skuDetails.size() > 0)
    	{
    		skuDetails.addAll(this.skuDetails.values());
    	}
		return skuDetails;
	}
}
