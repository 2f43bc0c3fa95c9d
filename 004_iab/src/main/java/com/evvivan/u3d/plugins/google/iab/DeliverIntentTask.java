/*
 * Rebuilds an activity result that arrives as one string and hands it to the billing helper's
 * handleActivityResult; the Intent travels as a Base64-encoded marshalled Parcel, and nothing is
 * delivered if any decoding step yields nothing.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.Intent;
import android.os.Parcel;

class DeliverIntentTask implements Runnable {
    final UnityBillingAgent owner;

    private final String intentData;

    DeliverIntentTask(UnityBillingAgent owner, String intentData) {
        this.owner = owner;
        this.intentData = intentData;
    }

    public void run() {
        // format: requestCode|||resultCode|||encoded parcel of the Intent
        String[] fields = intentData.split("\\|\\|\\|");
        // Fewer than three fields means there is no Intent to rebuild; since split drops trailing
        // empty strings, "5|||-1|||" also yields two fields and returns here.
        if (fields == null || fields.length <= 2) return;

        int requestCode = Integer.parseInt(fields[0]);
        int resultCode = Integer.parseInt(fields[1]);
        String dataParcel = fields[2];
        Intent data = null;
        Parcel p = null;
        try {
            byte[] buf = Base64Decoder.decode(dataParcel);
            if (buf != null) {
                p = Parcel.obtain();
                if (p != null) {
                    p.unmarshall(buf, 0, buf.length);
                    // unmarshall leaves the position at the end, so rewinding is needed for
                    // readValue to start at the first byte.
                    p.setDataPosition(0);
                    data = (Intent) p.readValue(Intent.class.getClassLoader());

                    if (data != null) {
                        owner.helper.handleActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (p != null) {
                // Recycling in finally returns the Parcel to the pool even when decoding or
                // reading throws.
                p.recycle();
            }
        }

    }

}
