/*
 * Replays a purchase activity result that arrives as one string,
 * "requestCode|||resultCode|||data", where data is an encoded, marshalled Parcel holding an
 * Intent. The task rebuilds the Intent and passes all three values to the owner's
 * iapHelper.onActivityResult. When the data part is missing or empty, it passes a null Intent
 * instead.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Intent;
import android.os.Parcel;

class PurchaseResultTask implements Runnable {

	final private String resultString;
	final SmartIapAgent owner;

	PurchaseResultTask(SmartIapAgent owner, String resultString) {
		this.owner = owner;
		this.resultString = resultString;
	}
	
	public void run() {
		// Three literal pipes separate the fields. For example, "5|||-1|||" splits to ["5","-1"]
		// because trailing empty strings are dropped, so it takes the two-field branch. With fewer
		// than two fields, nothing is forwarded.
		String[] split = this.resultString.split("\\|\\|\\|");
		if (split != null && split.length > 2) {
			int requestCode = Integer.parseInt(split[0]);
			int resultCode = Integer.parseInt(split[1]);
			String dataBase64 = split[2];
			if (dataBase64 != null && dataBase64.length() > 0) {
				Parcel parcel = null;
		        try {
					byte[] data = StringCodec.decode(dataBase64);
					if (data != null) {
						parcel = Parcel.obtain();
						if (parcel != null) {
							parcel.unmarshall(data, 0, data.length);
							// unmarshall leaves the read position at the end, so the position must
							// be rewound before readValue can read the Intent.
							parcel.setDataPosition(0);
					        final Intent intent = (Intent)parcel.readValue(Intent.class.getClassLoader());
					        if (intent != null) {
								this.owner.iapHelper.onActivityResult(requestCode, resultCode, intent);
					        }
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		        finally {
		        	if (parcel != null) {
		        		parcel.recycle();
		        	}
		        }
			}
			else {
				this.owner.iapHelper.onActivityResult(requestCode, resultCode, null);
				return;
			}
		}
		else if (split != null && split.length > 1) {
			int requestCode = Integer.parseInt(split[0]);
			int resultCode = Integer.parseInt(split[1]);
			this.owner.iapHelper.onActivityResult(requestCode, resultCode, null);
			return;
		}
	}
}
