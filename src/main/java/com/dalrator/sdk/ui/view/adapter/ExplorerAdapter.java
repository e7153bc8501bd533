/*
 * Builds the rows of a goods list from Item entries supplied through BaseSyncItemAdapter. Each row
 * has an icon, a one-line title, a two-line description and a price area holding a struck-through
 * yuanjia price and a red current price. Sizes are worked out once from the screen width in the
 * constructor and applied to each newly inflated row. getView then rebinds text and visibility on
 * every call, so a recycled row never keeps the previous item's state.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ExplorerAdapter extends BaseSyncItemAdapter {
	
	/**
	 * A quarter of the screen width; on a 1080-pixel screen this is 270.
	 */
	private int iconWidth;
	/**
	 * Shared by the icon of every inflated row, so all icons get the same centred iconWidth by
	 * minHeight box.
	 */
	private LinearLayout.LayoutParams minIconP;
	private int txtSize;
	private LinearLayout.LayoutParams currentIconP;
	private int minHeight;
	private int layoutPad;

	public ExplorerAdapter(Context context) {
		super(context);
		// The description and yuanjia price end up at defaultSpacing minus 6 and the current price
		// at defaultSpacing minus 5, since getView subtracts again from txtSize.
		txtSize = AppHelper.defaultSpacing - 3;
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		// Three quarters of iconWidth using integer division: 270 * 3 / 4 gives 202.
		minHeight = iconWidth * 3 / 4;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;
		// 1080 / 80 is 13.5, which truncates to 13 pixels of padding on each side of a row.
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	}
	
	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView desc;
		TextView currentPrice;
		TextView yuanjia;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up and styled only when a row is first inflated, and the holder is
		// stored as the view's tag so a recycled row skips the lookups.
		MyViewHolder holder = null;
		Context context = parent.getContext();
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = View.inflate(context, ResourceIndex
					.getResourceId("R.layout.choose_tirekind_goods_item"),
					null);
			
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_name"));
			holder.desc = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_desc"));
			holder.currentPrice = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.goods_item_price"));
			holder.yuanjia = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_price_yuanjia"));
			holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.siv.setLayoutParams(minIconP);

			holder.name.setTextSize(-1);
			holder.desc.setTextSize(txtSize - 3);
			holder.currentPrice.setTextSize(txtSize - 2);
			holder.yuanjia.setTextSize(txtSize - 3);
			
			
			holder.name.setLines(1);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			holder.desc.setLines(2);
			holder.desc.setEllipsize(TextUtils.TruncateAt.END);
			
			holder.name.setTextColor(ThemeColors.mediumGray);
			holder.desc.setTextColor(ThemeColors.mediumGray);
			holder.currentPrice.setTextColor(ThemeColors.scarletRed);
			holder.yuanjia.setTextColor(Color.GRAY);
			
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// getItem comes from BaseSyncItemAdapter and must return an Item here, or the cast fails.
		final Item item = (Item) getItem(position);
		
		// MousekeTools.hideTitle decides for each item; a title hidden for one item is made
		// VISIBLE again with new text when the row is reused for an item that shows it.
		boolean TitleVisibility = MousekeTools.hideTitle(item);
		if (TitleVisibility) {
			holder.name.setVisibility(View.GONE);
		} else {
			holder.name.setText(item.getTitle());
			holder.name.setVisibility(View.VISIBLE);
		}
		
		String subTitle = item.getSubtitle();
		// A subtitle that is empty or the literal text "null" hides the description view.
		if (subTitle.equals("") || "null".equals(subTitle)) {
			holder.desc.setVisibility(View.GONE);
		}else{
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(subTitle);
		}
		
		// Option5 holds the price drawn struck through and option6 the current price; each one
		// hides on its own when it is empty.
		String priceYuanjia = item.getOption5();
		String priceCurrent = item.getOption6();
		if (priceYuanjia.equals("")) {
			holder.yuanjia.setVisibility(View.GONE);
		}else{
			holder.yuanjia.setText(ShoppingPeople.RMB+priceYuanjia);
			holder.yuanjia.setVisibility(View.VISIBLE);
		}
		
		if (priceCurrent.equals("")) {
			holder.currentPrice.setVisibility(View.GONE);
		} else {
			holder.currentPrice.setText(ShoppingPeople.RMB+priceCurrent);
			holder.currentPrice.setVisibility(View.VISIBLE);
		}
		// The whole price layout hides only when both prices are empty, so a single price still
		// keeps it visible.
		if (priceYuanjia.equals("") && priceCurrent.equals("")) {
			convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_layout")).setVisibility(View.GONE);
		} else {
			convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_layout")).setVisibility(View.VISIBLE);
		}
		// The image is requested on every bind, including reuse, so a recycled icon gets this
		// item's picture.
		item.showImg(holder.siv, "explorer", item);
		return convertView;
	}


}
