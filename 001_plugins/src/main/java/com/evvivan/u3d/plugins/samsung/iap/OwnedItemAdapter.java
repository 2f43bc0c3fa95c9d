/*
 * List adapter that shows each OwnedItem as a row with its name, price text, and purchase date
 * plus payment id. Rows are reused through a view holder.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OwnedItemAdapter extends ArrayAdapter<OwnedItem> {
	private int layoutId = 0;
	private LayoutInflater inflater = null;
	private ArrayList<OwnedItem> items = null;
	
	public OwnedItemAdapter(final Context context, final int viewId,
			final ArrayList<OwnedItem> objects) {
		super(context, viewId, objects);
		layoutId = viewId;
		items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OwnedItem item = items.get(position);
		
		View view = convertView;
		OwnedItemViewHolder vh;
		// A new row is inflated and its three TextViews are looked up by resource name once, then
		// kept in the tag; a recycled row reads them back from the tag.
		if(view == null){
			vh = new OwnedItemViewHolder();
			view = inflater.inflate(layoutId, null);
			vh.nameText = (TextView)view.findViewById(ResourceUtil.getResourceId("itemName", "id"));
			vh.priceText = (TextView)view.findViewById(ResourceUtil.getResourceId("itemPriceString", "id"));
			vh.dateText = (TextView)view.findViewById(ResourceUtil.getResourceId("purchaseDate", "id"));
			view.setTag(vh);
		} else {
			vh = (OwnedItemViewHolder)view.getTag();
		}
		
		vh.nameText.setText(item.getItemName());
		vh.priceText.setText(item.getItemPriceString());
		// Gives text such as "<date> (paymentId : p1)"; a null payment id shows as "null".
		vh.dateText.setText(item.getPurchaseDateText()
				+ " (paymentId : " + item.getPaymentId() + ")");
		
		return view;
	}

}
