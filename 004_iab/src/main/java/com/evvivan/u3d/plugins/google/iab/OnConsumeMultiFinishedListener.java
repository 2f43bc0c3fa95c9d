/*
 * A callback that receives a consumed batch with its results in matching order.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List purchases, List results);
}
