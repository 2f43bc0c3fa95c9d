/*
 * Shows a toast whose position and length come from small integer codes. It must run on the UI
 * thread, which UiHelper.showToast arranges by posting it.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.view.Gravity;
import android.widget.Toast;

public class ToastRunnable implements Runnable {

	final private int gravity;
	final private int duration;
	final private String message;
	final private int xOffset;
	final private int yOffset;
	
	public ToastRunnable(int gravity, int duration, String message, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.duration = duration;
		this.message = message;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}
	
	public void run() {
		int gravity_const = Gravity.BOTTOM;
		int duration_const = 0;
		// Gravity codes walk a 3x3 grid row by row: 0-2 are the top row (left, center, right), 3-5
		// the middle row and 6-8 the bottom row. For example, 5 gives CENTER | RIGHT, and any
		// other code gives bottom center.
		switch (this.gravity) {
        case 0:	gravity_const = Gravity.TOP | Gravity.LEFT;			break;
        case 1:	gravity_const = Gravity.TOP | Gravity.CENTER;		break;
        case 2:	gravity_const = Gravity.TOP | Gravity.RIGHT;		break;
        case 3:	gravity_const = Gravity.CENTER | Gravity.LEFT;		break;
        case 4:	gravity_const = Gravity.CENTER;						break;
        case 5:	gravity_const = Gravity.CENTER | Gravity.RIGHT;		break;
        case 6:	gravity_const = Gravity.BOTTOM | Gravity.LEFT;		break;
        case 7:	gravity_const = Gravity.BOTTOM | Gravity.CENTER;	break;
        case 8:	gravity_const = Gravity.BOTTOM | Gravity.RIGHT;		break;
        default:gravity_const = Gravity.BOTTOM | Gravity.CENTER;	break;
		}
		// Duration code 1 means long; 0 and every other value give the short length.
		switch (this.duration) {
        case 0:	duration_const = Toast.LENGTH_SHORT;	break;
        case 1:	duration_const = Toast.LENGTH_LONG;		break;
        default:duration_const = Toast.LENGTH_SHORT;	break;
		}
		
		Toast toast = Toast.makeText(UiHelper.activity, this.message, duration_const);
		// The offsets move the toast away from the edge chosen by the gravity, measured in pixels.
		toast.setGravity(gravity_const, this.xOffset, this.yOffset);
        toast.show();
	}
}
