/*
 * Builds the rows of a chushou product list from the shared data list. Each row shows the name,
 * the P_JIA_GE price attribute, the region, a date and the first image's thumbnail. Outside edit
 * mode, tapping a row stores its product in BaseProductDetailsModule.currentProduct and opens a
 * details frame chosen by the product's spot layout. In edit mode the modify button stores the
 * product in JXBaseReleaseModule.editProduct and opens the release module, and the delete button
 * passes the product to the delete listener. Row views are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class JXChushouAdapter extends JXBaseProductAdapter {

	public JXChushouAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new view is inflated and styled. The button style, text and padding never change,
		// so recycled views keep them and skip this block.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceIndex.getResourceId("R.layout.jx_chushou_item"),
					null);
			holder.img = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.jx_chushou_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.jx_chushou_item_name"));
			holder.address = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.jx_chushou_item_address"));
			holder.price = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.jx_chushou_item_price"));
			holder.time = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.jx_chushou_item_time"));

			holder.editMain = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.jx_edit_child_main"));
			holder.modify = (AyButton) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.jx_edit_child_modify"));
			holder.delete = (AyButton) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.jx_edit_child_delete"));

			// With aybtnPad at 10, both buttons get 30 left and right padding and 10 top and
			// bottom.
			holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK,
					ThemeColors.lightGray, ThemeColors.white);
			holder.modify.setText("编辑");
			holder.modify.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3,
					aybtnPad);
			holder.modify.setTextSize(13);

			holder.delete.setSpecialBtn(parent.getContext(),
					ThemeColors.scarletRed, ThemeColors.lightGray,
					ThemeColors.white);
			holder.delete.setText("删除");
			holder.delete.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3,
					aybtnPad);
			holder.delete.setTextSize(13);

			// The else branch reads this tag back, so every view this adapter reuses must have
			// passed through here first.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for new and recycled views alike, so every text, image and listener is set
		// again here; otherwise a recycled row would keep the previous row's content.
		final MerchantsProduct product = data.get(position);
		holder.name.setText(product.getName());
		holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));
		String address = "所在地\t:\t" + product.getValueOtherAttr("P_REGION");
		holder.address.setText(address);
		holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);

		// A fresh listener is attached on each bind so that it captures this position's product
		// rather than the one the recycled view last showed.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showEditView) {
					BaseProductDetailsModule.currentProduct = product;
					// Spot layout 177 opens the Chuzu frame and 178 the Chushou frame. Any other
					// value opens nothing, but currentProduct has already been set.
					switch (product.getSpotLayout()) {
					case 177:
						MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chuzu, parent.getContext());
						break;
					case 178:
						MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chushou, parent.getContext());
						break;
					}
				}
			}
		});

		// Exactly one of the edit buttons and the date is visible, switched by showEditView.
		if (showEditView) {
			holder.editMain.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
		} else {
			holder.editMain.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
		}

		holder.modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the release module to edit this product
				JXBaseReleaseModule.editProduct = product;
				// The Item sent to displayNextModule carries type 1 and uses 172 for both option1
				// and spot layout; the chuzu adapter uses 170 here instead.
				Item item = new Item();
				item.setType(String
						.valueOf(1));
				item.setOption1(String
						.valueOf(172));
				item.setSpotLayout(Long
						.parseLong(String
								.valueOf(172)));
				item.displayNextModule(parent.getContext());
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no listener has been set, the delete button does nothing.
				if (deleteProductListener != null) {
					deleteProductListener.delete(product);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView address;
		TextView price;
		TextView time;

		LinearLayout editMain;
		AyButton modify;
		AyButton delete;
	}

	@Override
	public void notifyDatas(View loadingImage) {
		// With no data, the list is refreshed so that removed rows go, and loadingImage is left
		// unchanged.
		if (data == null || data.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		// With data, loadingImage is hidden around the refresh and then made visible again, so it
		// ends up visible whatever its state was before.
		if (loadingImage != null)
			loadingImage.setVisibility(View.GONE);
		notifyDataSetChanged();
		if (loadingImage != null)
			loadingImage.setVisibility(View.VISIBLE);
	}

}
