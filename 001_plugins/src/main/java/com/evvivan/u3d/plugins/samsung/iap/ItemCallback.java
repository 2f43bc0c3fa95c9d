/*
 * Receives either the loaded owned products or an error description.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.util.HashMap;

interface ItemCallback {
    public void onItemsLoaded(HashMap<String, OwnedProduct> items);
    public void onItemsError(String desc);
}
