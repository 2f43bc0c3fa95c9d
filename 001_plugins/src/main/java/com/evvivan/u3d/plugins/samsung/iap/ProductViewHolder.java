/*
 * Plain holder of three views, each null until assigned.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.widget.TextView;

/**
 * The text views of a ProductAdapter row.
 */
class ProductViewHolder {
	TextView nameText;
	TextView priceText;
	TextView descriptionText;
}
