/*
 * Plain holder of three views, each null until assigned.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.widget.TextView;

/**
 * The text views of an OwnedItemAdapter row.
 */
class OwnedItemViewHolder {
	TextView nameText;
	TextView priceText;
	TextView dateText;
}
