/*
 * Delivers one consume outcome to an OnConsumeFinishedListener, reading the first entry of the
 * purchase and result lists it was built with.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

/**
 * Hands the first consume result to its listener on the thread it is posted to.
 */
class ConsumeNotifier implements Runnable {
    final MultiConsumeTask owner;
    private final OnConsumeFinishedListener listener;
    private final List purchases;
    private final List results;

    ConsumeNotifier(MultiConsumeTask owner, OnConsumeFinishedListener listener, List purchases, List results) {
        this.owner = owner;
        this.listener = listener;
        this.purchases = purchases;
        this.results = results;
    }

    public void run() {
        // Only index 0 of each raw list is read and cast, so both lists must be non-empty and hold
        // a Purchase and an IabResult there.
        listener.onConsumeFinished((Purchase) purchases.get(0), (IabResult) results.get(0));
    }
}
