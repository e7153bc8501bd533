/*
 * Shows a list of MerchantsImage thumbnails, one image per row, and opens the large picture viewer
 * at the tapped position.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.List;

public class HAdapter extends BaseAdapter {

	/**
	 * Null until setImgList is called; getCount and getView read it directly, so the list must be
	 * set before the adapter is attached.
	 */
	List<MerchantsImage> products;

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the image; nothing in this adapter reads it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.user_order_list_h_list_item"),
					null);

			holder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.user_order_list_h_img"));
			convertView.setBackgroundColor(ThemeColors.white);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MerchantsImage.showPimgthumb(products.get(position), holder.siv);
		
		// The listener is replaced on each bind, so a recycled view opens the viewer with the
		// whole list at its current position.
		holder.siv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MousekeTools.showBigPicture(parent.getContext(), products,
						position);
			}
		});

		return convertView;

	}

	class ViewHolder {
		SpotliveImageView siv;
	}

	public void setImgList(List<MerchantsImage> products) {
		this.products = products;
	}

}
