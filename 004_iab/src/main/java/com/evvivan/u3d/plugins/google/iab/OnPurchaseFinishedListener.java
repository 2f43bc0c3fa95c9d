package com.evvivan.u3d.plugins.google.iab;

interface OnPurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, String sku, Inventory2 purchase, String signedData, String signature);
}
