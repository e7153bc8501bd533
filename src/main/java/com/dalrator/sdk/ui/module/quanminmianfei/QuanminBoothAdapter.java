/*
 * Binds merchant booths to list rows that show an image, name, short description and the distance
 * to the booth's first address, and opens booth details on tap. getView inflates a row only when
 * no recycled view is passed in, storing its child views in a ViewHolder kept as the row's tag. It
 * then rebinds every field and a fresh click listener for the current position.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class QuanminBoothAdapter extends ListAdapter<Merchants> {

	public QuanminBoothAdapter(List<Merchants> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Assigns the inherited inflater field from the parent's context each time a new row
			// is created.
			inflater = LayoutInflater.from(parent.getContext());
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it to the parent.
			View mView = inflater.inflate(
					ResourceIndex
							.getResourceId("R.layout.quanmin_booth_item"),
					parent, false);
			holder = new ViewHolder();

			holder.img = (SpotliveImageView) mView.findViewById(ResourceIndex
					.getResourceId("R.id.quanmin_booth_item_img"));
			holder.name = (TextView) mView.findViewById(ResourceIndex
					.getResourceId("R.id.quanmin_booth_item_name"));
			holder.distance = (TextView) mView
					.findViewById(ResourceIndex
							.getResourceId("R.id.quanmin_booth_item_distance"));
			holder.desc = (TextView) mView.findViewById(ResourceIndex
					.getResourceId("R.id.quanmin_booth_item_desc"));

			// Keeping the holder as the tag lets recycled rows skip the view lookups.
			mView.setTag(holder);
			convertView = mView;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 数据处理
		final Merchants booth = getItem(position);

		// 图片绑定
		MerchantsImage.showPimgthumb(booth.getFirstImg(), holder.img);
		holder.name.setText(booth.getName());

		holder.desc.setText(booth.getShortDesc());
		MerchantsAddress firstAddress = booth.getFirstAddress();
		// The distance is cleared when there is no address, so a recycled row never keeps the
		// previous booth's distance.
		if (firstAddress != null) {
			holder.distance.setText(MerchantsTool
					.getDistanceToSaleAddress(firstAddress));
		} else {
			holder.distance.setText("");
		}

		// A new listener is set on every bind, so a recycled row opens the booth now at its
		// position rather than the booth it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					booth.showBoothDetailsBySpotlayout(parent.getContext());
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views so that rebinding a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView distance;
		TextView desc;
	}
}
