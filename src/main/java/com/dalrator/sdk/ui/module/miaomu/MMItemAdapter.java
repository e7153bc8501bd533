/*
 * Renders Item rows with an icon, title, subtitle and two prices, caching child views in a view
 * holder. Padding, text sizes, colors, the struck-through price and the right-icon visibility are
 * set once when a row is inflated. The icon size, texts, prices and image are rebound on every
 * getView. The icon box keeps iconWidth and follows the item's image height, with a floor of three
 * quarters of iconWidth.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class MMItemAdapter extends BaseAdapter {

	List<Item> items;
	int iconWidth;
	/**
	 * This is the base text size: the description and the original price use txtSize - 3, and the
	 * current price uses txtSize - 2.
	 */
	int txtSize = AppHelper.defaultSpacing - 3;

	LinearLayout.LayoutParams rightIconP;
	LinearLayout.LayoutParams currentIconP;
	LinearLayout.LayoutParams minIconP;

	int minHeight;
	Context context;
	int layoutPad;

	public MMItemAdapter(Context c, int iconWidth, int layoutPad) {
		context = c;
		// The floor is three quarters of the width; e.g. iconWidth 200 gives minHeight 150, and
		// minIconP is a centered 200 × 150 box.
		this.minHeight = iconWidth * 3 / 4;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;

		items = new ArrayList<Item>();
		this.iconWidth = iconWidth;
		this.layoutPad = layoutPad;

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The right icon's side is a twentieth of the screen width passed through getRightSize;
		// e.g. 1080 px gives a base of 54.
		int baseWidth = screenWidth / 20;
		int rightIconWidth = (int) MousekeTools
				.getRightSize(baseWidth, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(rightIconWidth,
				rightIconWidth);
		rightIconP.gravity = Gravity.CENTER;
	}

	public void asUserInfoIcon() {
		asUserInfoIcon = true;
	}

	@Override
	public int getCount() {
		count = items.size();
		return count;
	}

	int count;

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MyViewHolder vh;

		// Only newly inflated rows run this setup. Recycled rows reuse the holder stored in their
		// tag.
		if (v == null) {
			vh = new MyViewHolder();
			v = View.inflate(context, ResourceIndex
					.getResourceId("R.layout.choose_tirekind_goods_item"),
					null);

			v.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

			vh.siv = (SpotliveImageView) v.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_icon"));
			vh.name = (TextView) v.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_name"));
			vh.desc = (TextView) v.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_desc"));
			vh.currentPrice = (TextView) v.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_price"));
			vh.yuanjia = (TextView) v.findViewById(ResourceIndex
					.getResourceId("R.id.goods_item_price_yuanjia"));

			// setFlags replaces the paint flags with anti-aliasing plus strike-through, so the
			// original price is drawn crossed out.
			vh.yuanjia.getPaint().setFlags(
					Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

			// showRightIcon is read only here. Call showRightIcon() before rows are inflated,
			// because rows that already exist keep their icon state.
			if (showRightIcon) {
				v.findViewById(
						ResourceIndex
								.getResourceId("R.id.goods_item_right_icon"))
						.setLayoutParams(rightIconP);
				v.findViewById(
						ResourceIndex
								.getResourceId("R.id.goods_item_right_icon"))
						.setVisibility(View.VISIBLE);
			} else
				v
						.findViewById(
								ResourceIndex
										.getResourceId("R.id.goods_item_right_icon"))
						.setVisibility(View.GONE);

			vh.name.setTextSize(-1);

			vh.desc.setTextSize(txtSize - 3);
			vh.currentPrice.setTextSize(txtSize - 2);
			vh.yuanjia.setTextSize(txtSize - 3);

			vh.name.setLines(1);
			vh.name.setEllipsize(TextUtils.TruncateAt.END);
			vh.desc.setLines(2);
			vh.desc.setEllipsize(TextUtils.TruncateAt.END);

			vh.name.setTextColor(ThemeColors.primaryTextColor);
			vh.desc.setTextColor(ThemeColors.primaryTextColor);
			vh.currentPrice.setTextColor(ThemeColors.priceTextColor);
			vh.yuanjia.setTextColor(Color.GRAY);

			v.setTag(vh);
		} else {
			vh = (MyViewHolder) v.getTag();
		}

		Item item = items.get(position);
		// The height comes from the item's image scaled to iconWidth. Below minHeight the shared
		// minIconP is used; e.g. at width 200, a height of 120 gives a 200 × 150 box, while 260
		// gives a new 200 × 260 box.
		int iconHeight = MousekeTools
				.getBitmapDisplaySizeFromItemAndWidth(iconWidth, item).getHeight();
		if (iconHeight < minHeight) {
			vh.siv.setLayoutParams(minIconP);
		} else {
			currentIconP = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			vh.siv.setLayoutParams(currentIconP);
		}
		vh.name.setText(item.getTitle());

		String subTitle = item.getSubtitle();
		// The subtitle is hidden when it is empty or holds the literal text "null".
		if (subTitle.equals("") || "null".equals(subTitle)) {
			vh.desc.setVisibility(View.GONE);
		} else {
			vh.desc.setVisibility(View.VISIBLE);
			vh.desc.setText(item.getSubtitle());
		}

		// option5 is shown struck through as the original price and option6 as the current price,
		// each prefixed with ShoppingPeople.RMB. An empty value hides its own text, and both empty
		// hide the whole price layout.
		String yuanjia = item.getOption5();
		String currentPrice = item.getOption6();

		if (yuanjia.equals("")) {
			vh.yuanjia.setVisibility(View.GONE);
		} else {
			vh.yuanjia.setText(ShoppingPeople.RMB + yuanjia);
			vh.yuanjia.setVisibility(View.VISIBLE);
		}

		if (currentPrice.equals("")) {
			vh.currentPrice.setVisibility(View.GONE);
		} else {
			vh.currentPrice.setText(ShoppingPeople.RMB + currentPrice);
			vh.currentPrice.setVisibility(View.VISIBLE);
		}

		if (yuanjia.equals("") && currentPrice.equals("")) {
			v.findViewById(
					ResourceIndex.getResourceId("R.id.goods_item_price_layout"))
					.setVisibility(View.GONE);
		} else {

			v.findViewById(
					ResourceIndex.getResourceId("R.id.goods_item_price_layout"))
					.setVisibility(View.VISIBLE);
		}

		// The placeholder is set before loading, so a recycled row does not show the previous
		// row's image while the new one loads.
		vh.siv.setImageResource(AppHelper.noImageResId);
		// The image state is built from the item's sid and AppHelper.imageSizeKey, then combined
		// with the item's time into the URL passed to LoadImage.
		vh.pis = MousekeTools.getImagePis(item.getItemSid(), "0",
				AppHelper.imageSizeKey, "explorer");
		LoadImage.displayImage(MousekeTools.makeImageUrl(null, item
				.getTime(), vh.pis), vh.siv);

		return v;
	}

	static class MyViewHolder {
		SpotliveImageView siv;
		TextView desc;
		TextView name;
		TextView currentPrice;
		TextView yuanjia;
		PostImageState pis;
	}

	/**
	 * The list is replaced without a notify; callers must call notifyDataSetChanged themselves.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}

	boolean asUserInfoIcon = false;

	public void showRightIcon() {
		showRightIcon = true;
	}

	boolean showRightIcon = false;
}
