/*
 * A callback for an inventory query, where inventory may be null on failure.
 */
package com.evvivan.u3d.plugins.google.iab;

interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
