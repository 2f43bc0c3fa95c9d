/*
 * A callback that receives one purchase flow's result, SKU, purchase, signed data and signature.
 */
package com.evvivan.u3d.plugins.google.iab;

interface OnPurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, String sku, Purchase purchase, String signedData, String signature);
}
