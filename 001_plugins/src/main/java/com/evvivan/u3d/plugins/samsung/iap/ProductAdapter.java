/*
 * List adapter that shows each OwnedProduct as a row with its name, price text, and description.
 * Rows are reused through a view holder.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<OwnedProduct> {
	private int layoutId = 0;
	private LayoutInflater inflater = null;
	private ArrayList<OwnedProduct> products = null;
	public ProductAdapter(final Context context, final int viewId,
			final ArrayList<OwnedProduct> objects) {
		super(context, viewId, objects);
		layoutId = viewId;
		products = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OwnedProduct p = products.get(position);
		View view = convertView;
		ProductViewHolder vh;
		// First use inflates the layout and finds the three TextViews by resource name, storing
		// them in the tag; recycled rows read them back.
		if(view == null){
			vh = new ProductViewHolder();
			// Inflated without a parent, so the ListView attaches the row itself.
			view = inflater.inflate(layoutId, null);
			vh.nameText = (TextView)view.findViewById(ResourceUtil.getResourceId("itemName", "id"));
			vh.priceText = (TextView)view.findViewById(ResourceUtil.getResourceId("itemPriceString", "id"));
			vh.descriptionText = (TextView)view.findViewById(ResourceUtil.getResourceId("itemDescription", "id"));
			view.setTag(vh);
		} else {
			vh = (ProductViewHolder)view.getTag();
		}
		
		vh.nameText.setText(p.getItemName());
		vh.priceText.setText(p.getItemPriceString());
		vh.descriptionText.setText(p.getItemDesc());
		return view;
	}
}
