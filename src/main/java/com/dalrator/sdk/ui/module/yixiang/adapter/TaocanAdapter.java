/*
 * Feeds a list of package options into a ListView, one row per option showing its name, its
 * quantity with a unit suffix and its price after the ShoppingPeople.RMB prefix. Each row is
 * inflated from a layout looked up by name through ResourceIndex. Its three text views are cached
 * in a ViewHolder stored as the view tag, so recycled rows skip the findViewById lookups.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Options;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.ShoppingPeople;

import java.util.ArrayList;
import java.util.List;

public class TaocanAdapter extends BaseAdapter {
	
	List<Options> optionsList;
	
	/**
	 * A null list is replaced by an empty one, so getCount returns 0 and the list shows nothing
	 * instead of throwing.
	 */
	public TaocanAdapter(List<Options> optionsList) {
		this.optionsList = optionsList;
		if (this.optionsList  == null) {
			this.optionsList = new ArrayList<Options>();
		}
	}
	@Override
	public int getCount() {
		return optionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row reports itself disabled, so the list shows no selection highlight and delivers no
	 * item clicks for these rows.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView =  View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.product_yx_taocan_list_item"), null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.taocan_list_item_name"));
			holder.count = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.taocan_list_item_count"));
			holder.price = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.taocan_list_item_price"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Options options = optionsList.get(position);
		holder.name.setText(options.name);
		// The quantity is concatenated with the unit character, so a quantity of 2 shows as "2份".
		holder.count.setText(options.quantity+"份");
		holder.price.setText(ShoppingPeople.RMB +options.price);
		
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView count;
		TextView price;
	}
}
