package com.evvivan.u3d.plugins.google.iab;

interface OnConsumeFinishedListener {
    void onConsumeFinished(Inventory2 purchase, IabResult result);
}
