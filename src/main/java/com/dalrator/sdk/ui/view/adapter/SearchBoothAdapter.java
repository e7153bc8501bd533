/*
 * Lists Merchants search results. Each row shows the merchant's first image, its name, and either
 * its label or its description, and a tap opens the booth details.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class SearchBoothAdapter extends ListAdapter<Merchants> {

	public SearchBoothAdapter(List<Merchants> data) {
		super(data);
	}

	class ViewHolder {
		SpotliveImageView icon;
		TextView name;
		TextView desc;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// Views are found once per inflated row and kept in the tag, so a recycled row only
		// rebinds its data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.search_booth_item"), null);
			holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.search_booth_item_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.search_booth_item_name"));
			holder.desc = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.search_booth_item_desc"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// data comes from the ListAdapter base and is indexed by the row position.
		final Merchants item = data.get(position);
		MerchantsImage.showPimgthumb(item.getFirstImg(), holder.icon);
		holder.name.setText(item.getName());
		
		// Miaomu apps show the label instead of the description
		CharSequence desc = CurrentApp.currentAppIsMiaomu() ? item.getLable() : item.getDescription();
		holder.desc.setText(desc);
		// The listener is replaced on each bind, so a recycled row opens the merchant it now
		// shows, captured as the final item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble gates the call, so a tap it rejects does nothing.
				if (AvoidDoubleClick.clickAble())
				item.showBoothDetailsBySpotlayout(parent.getContext());
			}
		});
		
		return convertView;
	}

}
