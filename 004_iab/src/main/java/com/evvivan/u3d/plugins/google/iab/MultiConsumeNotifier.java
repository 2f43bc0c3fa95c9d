/*
 * Wraps one batch's purchases and results so that the multi-consume listener runs on the thread
 * this is posted to. Index i of results belongs to purchase i.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

/**
 * Hands all consume results to their listener on the thread it is posted to.
 */
class MultiConsumeNotifier implements Runnable {
    final MultiConsumeTask owner;
    private final OnConsumeMultiFinishedListener listener;
    private final List purchases;
    private final List results;

    MultiConsumeNotifier(MultiConsumeTask owner, OnConsumeMultiFinishedListener listener, List purchases, List results) {
        this.owner = owner;
        this.listener = listener;
        this.purchases = purchases;
        this.results = results;
    }

    /**
     * Both lists are passed as the same instances that were given to the constructor, and nothing
     * copies them.
     */
    public void run() {
        listener.onConsumeMultiFinished(purchases, results);
    }
}
