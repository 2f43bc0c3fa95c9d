/*
 * Appends the non-null SKUs that moreSkus lacks, skipping duplicates, then starts another
 * inventory query. A null array only re-queries.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Adds the given SKUs to those whose details the inventory holds, and queries it again.
 */
class OwnedItemsRunnable implements Runnable {
	final GoogleIabAgent owner;
	private final String[] items;

	OwnedItemsRunnable(GoogleIabAgent owner, String[] items) {
		this.owner = owner;
		this.items = items;
	}

	public void run() {
		if (items != null) {
			for (String sku : items) {
				if (sku != null && !owner.helper.moreSkus.contains(sku)) owner.helper.moreSkus.add(sku);
			}
		}
		owner.helper.queryInventoryAsync();
	}
}
