/*
 * Lays out rows for a list of child Items that belong to one parent Item. Each row shows a square
 * icon, a single-line title, a one-line subtitle and a price area. The items come from
 * setPart2Items and getView reads them by position. Every image request passes the parent item
 * rather than the row's own item.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class MacroPart2Adapter extends BaseAdapter {

	List<Item> items;
	Context context;
	Item parentItem;
	LinearLayout.LayoutParams iconP;
	int pad = 0;
	int iconSize = 0;

	/**
	 * Sizes come from the screen width: on a 1080-pixel screen the icon is 270 by 270 and pad is
	 * 13.
	 */
	public MacroPart2Adapter(Context context, Item item) {
		this.context = context;
		parentItem = item;
		pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		// One LayoutParams object is shared by the icon of every inflated row.
		iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
	}

	@Override
	public int getCount() {
		// items is null until setPart2Items runs, so the list must be set before the adapter is
		// attached.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View parent, ViewGroup group) {
		SingleItemModuleViewHolder holder = null;
		if (parent == null) {
			parent = View.inflate(context,
					ResourceIndex.getResourceId("R.layout.macro_part2_item"),
					null);

			holder = new SingleItemModuleViewHolder();
			
			holder.spotliveImageView = (SpotliveImageView) parent
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_icon"));
			holder.spotliveImageView.setLayoutParams(iconP);
			
			holder.txt_price = (TextView) parent
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_oldprice"));
			holder.txt_price_current = (TextView) parent
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_price"));
			holder.txt_title = (TextView) parent
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_title"));
			holder.txt_subTitle = (TextView) parent
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_subtitle"));
			
			holder.moneylayout = (LinearLayout) parent.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_pricelayout"));
			

			holder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中划线
			holder.txt_price.setTextColor(ThemeColors.slateGray);
			holder.txt_price_current.setTextColor(ThemeColors.scarletRed);
			
			holder.txt_price.setGravity(Gravity.CENTER_VERTICAL);
			holder.txt_price_current.setGravity(Gravity.CENTER_VERTICAL);

			parent.setTag(holder);
		} else {
			holder = (SingleItemModuleViewHolder) parent.getTag();
		}

		Item item = items.get(position);
		// The title and subtitle line limits are applied again on every bind, not only when the
		// row is inflated.
		holder.txt_title.setSingleLine();
		holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
		
		holder.txt_subTitle.setLines(1);
		holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
		// getShowPrice is drawn struck through as the older price and getSellPrice in red as the
		// current one; each is hidden when it is empty.
		String price = item.getShowPrice();
		String price_current = item.getSellPrice();

		if (price.equals("")) {
			holder.txt_price.setVisibility(View.GONE);
		} else {
			holder.txt_price.setText(ShoppingPeople.RMB + price);
			holder.txt_price.setVisibility(View.VISIBLE);
		}
		if (price_current.equals("")) {
			holder.txt_price_current.setVisibility(View.GONE);
		} else {
			holder.txt_price_current.setText(ShoppingPeople.RMB
					+ price_current);
			holder.txt_price_current.setVisibility(View.VISIBLE);
		}
		// The price layout hides only when both prices are empty.
		if (price.equals("") && price_current.equals("")) {
			holder.moneylayout.setVisibility(View.GONE);
		} else {
			holder.moneylayout.setVisibility(View.VISIBLE);
		}
		
		holder.txt_title.setText(item.getTitle());
		// Only an empty subtitle hides the subtitle view; any other text, including "null", is
		// shown.
		if (item.getSubtitle().equals("")) {
			holder.txt_subTitle.setVisibility(View.GONE);
		} else {
			holder.txt_subTitle.setVisibility(View.VISIBLE);
			holder.txt_subTitle.setText(item.getSubtitle());
		}
		
		// Passes parentItem as the last argument, so every row's image load uses the same parent.
		item.showImg(holder.spotliveImageView,
				"explorer", parentItem);
		return parent;
	}

	public void setPart2Items(List<Item> items) {
		// A previous list other than the new one is cleared before the new reference is stored,
		// so a caller still holding the old list sees it emptied.
		if (this.items != null && this.items != items)
			this.items.clear();
		this.items = items;
	}

}
