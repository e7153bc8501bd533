/*
 * Shows products in a grid whose filtering, paging and item positions come from the base grid
 * module. setAndStart creates the item adapter, registers it, and only then requests the first
 * page, so loaded products always have an adapter to fill. Each cell shows a thumbnail, a two-line
 * title, a struck-through list price when one exists, and the selling price.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSyncByFilterGridAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSyncByFilterGridViewModule;

public class ChuchengProductGridModule extends
		BaseProductSyncByFilterGridViewModule {
	/**
	 * Created in setAndStart. Before that it is null.
	 */
	ProductGridAdapter myAdapter;

	public ChuchengProductGridModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		super.setAndStart(t);
		myAdapter = new ProductGridAdapter(context);
		setProductGridAdapter(myAdapter);
		// The adapter must be registered before this request so that the results have somewhere to
		// be shown.
		getProducts(false, null);
	}

	class ProductGridAdapter extends BaseProductSyncByFilterGridAdapter {

		public ProductGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder viewHolder = null;
			// New cells get a view holder and one-time styling. Recycled cells reuse the holder
			// stored in their tag and skip that setup.
			if (convertView == null) {
				viewHolder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"),
						null);
				viewHolder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_img"));
				viewHolder.spotliveImageView.setLayoutParams(layoutParams);
				viewHolder.spotliveImageView
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.layout = (RelativeLayout) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_layout"));
				viewHolder.txt_title = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_title"));
				viewHolder.txt_subTitle = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));
				viewHolder.txt_price = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_original"));
				viewHolder.txt_price_current = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_discount"));

				// setFlags replaces all paint flags with exactly strike-through and anti-aliasing,
				// which marks the original price as crossed out.
				viewHolder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.txt_title.setLines(2);
				viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder.txt_subTitle.setSingleLine();

				viewHolder.txt_title.setTextSize(textSize);
				viewHolder.txt_subTitle.setTextSize(textSize - 1);
				viewHolder.txt_price.setTextSize(textSize - 3);
				viewHolder.txt_price_current.setTextSize(textSize - 1);
				viewHolder.txt_price_current
						.setTextColor(ThemeColors.scarletRed);
				viewHolder.txt_title.setTextColor(ThemeColors.slateGray);
				viewHolder.txt_subTitle.setTextColor(ThemeColors.slateGray);
				viewHolder.txt_price.setTextColor(ThemeColors.slateGray);

				viewHolder.txt_subTitle.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// The image size can differ by position, so the params are recomputed and applied
			// again even on recycled cells.
			getLayoutPByPosition(position);
			viewHolder.spotliveImageView.setLayoutParams(layoutParams);
			MerchantsProduct product = (MerchantsProduct) getItem(position);

			MerchantsImage.showPimgthumb(product.getFirstImg(),
					viewHolder.spotliveImageView);

			String name = product.getName();
			viewHolder.txt_title.setText(name);

			double showPrice = product.getShowPrice();
			double sellPrice = product.getSellPrice();
			// A list price of 0 means there is none, so it is hidden. Otherwise it shows as the
			// currency mark plus the number, for example 12.5 gives "12.5", and a whole number
			// like 12 shows as "12.0".
			if (showPrice == 0) {
				viewHolder.txt_price.setVisibility(View.GONE);
			} else {
				viewHolder.txt_price.setVisibility(View.VISIBLE);
				viewHolder.txt_price.setText(ShoppingPeople.RMB + showPrice);
			}
			// The selling price is always shown, and it is formatted the same way as the list
			// price.
			viewHolder.txt_price_current.setText(ShoppingPeople.RMB
					+ sellPrice);
			return convertView;
		}
	}
}
