/*
 * Consumes every purchase in list order on the thread that runs it, adding exactly one IabResult
 * per purchase so that results line up with purchases by index. It then ends the helper's async
 * operation and posts the outcome to each listener that was given, through the handler.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MultiConsumeTask implements Runnable {
	final IabHelper helper;
	private final List purchases;
	private final OnConsumeMultiFinishedListener multiListener;
	private final Handler handler;
	private final OnConsumeFinishedListener listener;

    MultiConsumeTask(IabHelper helper, List purchases, OnConsumeMultiFinishedListener multiListener, Handler handler, OnConsumeFinishedListener listener) {
        this.helper = helper;
        this.purchases = purchases;
        this.multiListener = multiListener;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        List results = new ArrayList();
        Iterator iterator = this.purchases.iterator();
        Purchase purchase;
        while (iterator.hasNext()) {
        	purchase = (Purchase)iterator.next();
            // A failed consume adds its exception's result and moves on, so one failure never
            // stops the rest of the batch.
            try {
            	this.helper.consume(purchase);
                // Result code 0 marks success here, and the message names the SKU.
                results.add(new IabResult(0, "Item consumed successfully. Sku " + purchase.getSku()));
            } catch (IabException e) {
                results.add(e.getResult());
            }
        }
        // This runs after every consume, whether it succeeded or failed, and before any listener
        // is posted.
        this.helper.endAsync();
        // Each listener is optional. When both are given, both get the same purchase and result
        // lists.
        if(this.multiListener != null)
        this.handler.post(new MultiConsumeNotifier(this, this.multiListener, this.purchases, results));
        if(this.listener != null)
        this.handler.post(new ConsumeNotifier(this, this.listener, this.purchases, results));
    }
}
