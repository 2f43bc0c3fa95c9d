/*
 * A callback that receives one purchase together with its consume result.
 */
package com.evvivan.u3d.plugins.google.iab;

interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
}
