/*
 * A single callback that takes both setup results together, with the billing result first.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Gets the end of IabHelper's setup: billing support and subscription support (null when billing
 * is not supported).
 */
interface OnInventoryQueryListener {
    void onQueryFinished(IabResult billingResult, IabResult subscriptionResult);
}
