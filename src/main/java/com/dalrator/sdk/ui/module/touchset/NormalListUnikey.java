/*
 * Shows a titled vertical list of the current item's child items, capped at itemCount rows.
 * getView builds the container once: a title row with its more text and check image hidden, then
 * the list. initView fetches the items and trims them. It then sets the title's visibility and
 * text, feeds the inner adapter, and installs a click handler that opens the tapped item's next
 * module. The adapter inflates and binds a new row on each call, filling title, subtitle, two
 * prices and an image from each Item.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通列表样式
 */
public class NormalListUnikey extends TouchParent implements
		TouchSetItemInterface {

	/**
	 * Makes the list fill the container's width while its height follows its content.
	 */
	private FrameLayout.LayoutParams paramsMacro = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout part2Layout;// 最底部布局
	private AyListView part2_listview;
	private RelativeLayout part2TitleLayout;// 标题布局
	private List<Item> currentItems;
	private MyAdapter macroPart2Adapter;
	private TextView part2Title, part2CheckMore;
	private ImageView part2CheckMoreImg;

	private List<Item> showItems;

	public NormalListUnikey(Context context) {
		super(context);
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item i) {
		item = i;
		// The layout is built once and reused. initView depends on part2TitleLayout, part2Title
		// and part2_listview being set here.
		if (part2Layout == null) {
			part2Layout = (LinearLayout) View.inflate(mContext, ResourceIndex
					.getResourceId("R.layout.macro_bottom_layout"), null);
			part2Layout.setOrientation(LinearLayout.VERTICAL);
			part2_listview = new AyListView(mContext);
			part2_listview.setFocusable(false);

			part2TitleLayout = (RelativeLayout) View.inflate(mContext,
					ResourceIndex
							.getResourceId("R.layout.macro_more_layout"), null);
			part2Title = (TextView) part2TitleLayout.findViewById(ResourceIndex
					.getResourceId("R.id.macro_more_title"));
			part2Title.setTextColor(ThemeColors.slateGray);
			part2Title.setPadding(0, 0, 0, pad_total_layout);
			part2CheckMore = (TextView) part2TitleLayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_more_check_txt"));
			part2CheckMoreImg = (ImageView) part2TitleLayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_more_check_img"));

			// The more text and its image stay hidden; nothing in this class shows them again.
			part2CheckMore.setVisibility(View.GONE);
			part2CheckMoreImg.setVisibility(View.GONE);

			part2Layout.addView(part2TitleLayout);
			part2Layout.addView(part2_listview, paramsMacro);
			part2Layout.setPadding(pad_total_layout, pad_total_layout,
					pad_total_layout, pad_total_layout);
		}
		return part2Layout;
	}

	@Override
	public void initView() {
		currentItems = new ArrayList<Item>();
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// With 3 items and itemCount 5, the fetched list itself is used. With 7 items, only the
		// first 5 are copied into a new list, so at most itemCount rows appear.
		if (showItems.size() <= itemCount) {
			currentItems = showItems;
		} else {
			for (int i = 0; i < itemCount; i++) {
				currentItems.add(showItems.get(i));
			}
		}

		if (MousekeTools.hideTitle(item)) {
			part2TitleLayout.setVisibility(View.GONE);
		} else {
			part2TitleLayout.setVisibility(View.VISIBLE);
		}

		part2Title.setText(item.getTitle());

		// The first call creates the adapter. Later calls swap its list and notify, so the list
		// view keeps one adapter.
		if (macroPart2Adapter == null) {
			macroPart2Adapter = new MyAdapter(mContext, parentItem);
			macroPart2Adapter.setPart2Items(currentItems);
			part2_listview.setAdapter(macroPart2Adapter);
		} else {
			macroPart2Adapter.setPart2Items(currentItems);
			macroPart2Adapter.notifyDataSetChanged();
		}
		// Positions map straight into currentItems because the title sits outside the list, not as
		// a header view. A tap is dropped whenever AvoidDoubleClick.clickAble returns false.
		part2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble())
					currentItems.get(position).displayNextModule(mContext);
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		Context context;
		Item parentItem;
		List<Item> items;
		int pad = 0;
		int iconSize = 0;
		LinearLayout.LayoutParams iconP;

		public MyAdapter(Context context, Item parentItem) {
			this.context = context;
			this.parentItem = parentItem;
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
		}

		@Override
		public int getCount() {
			// items must be set before the list asks for a count; initView calls setPart2Items
			// before setAdapter.
			return items.size();
		}

		/**
		 * The adapter owns the list it holds. A caller must not keep using a list after passing a
		 * different one, because the old list is emptied.
		 */
		public void setPart2Items(List<Item> items) {
			// Clears the previous list before replacing it, unless the caller passes that same list
			// object again.
			if (this.items != null && this.items != items) {
				this.items.clear();
				this.items = null;
			}
			this.items = items;
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position, not the Item; the click handler looks items up in currentItems
			// itself.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewgroup) {
			// convertView is not reused here; each call inflates and binds a new row.
			View view = View.inflate(context, ResourceIndex
					.getResourceId("R.layout.macro_part2_item"), null);
			SingleItemModuleViewHolder holder = new SingleItemModuleViewHolder();
			holder.spotliveImageView = (SpotliveImageView) view
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_part2_item_icon"));
			holder.txt_price = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_oldprice"));
			holder.txt_price_current = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_price"));
			holder.txt_title = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_title"));
			holder.txt_subTitle = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_subtitle"));
			holder.moneylayout = (LinearLayout) view.findViewById(ResourceIndex
					.getResourceId("R.id.macro_part2_item_pricelayout"));
			// The old price is drawn with a strike-through. setFlags replaces all paint flags, so
			// anti-aliasing is set again along with it.
			holder.txt_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.txt_price.setTextColor(ThemeColors.slateGray);
			holder.txt_price_current.setTextColor(ThemeColors.scarletRed);

			holder.txt_price.setGravity(Gravity.CENTER_VERTICAL);
			holder.txt_price_current.setGravity(Gravity.CENTER_VERTICAL);

			Item item = items.get(pos);

			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(1);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			
			String showPrice = item.getShowPrice();

			String sellPrice = item.getSellPrice();

			// A null or empty price hides the matching view. getSubtitle must return non-null, or
			// equals throws.
			if (TextUtils.isEmpty(showPrice)) {
				holder.txt_price.setVisibility(View.GONE);
			} else {
				holder.txt_price.setText(ShoppingPeople.RMB + showPrice);
				holder.txt_price.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(sellPrice)) {
				holder.txt_price_current.setVisibility(View.GONE);
			} else {
				holder.txt_price_current.setText(ShoppingPeople.RMB + sellPrice);
				holder.txt_price_current.setVisibility(View.VISIBLE);
			}

			// The price row disappears only when both prices are empty. For example, a show price
			// of 99 with no sell price keeps the row and shows just the struck-through
			// ShoppingPeople.RMB followed by 99.
			if (TextUtils.isEmpty(showPrice) && TextUtils.isEmpty(sellPrice)) {
				holder.moneylayout.setVisibility(View.GONE);
			} else {
				holder.moneylayout.setVisibility(View.VISIBLE);
			}

			holder.txt_title.setText(item.getTitle());
			if (item.getSubtitle().equals("")) {
				holder.txt_subTitle.setVisibility(View.GONE);
			} else {
				holder.txt_subTitle.setVisibility(View.VISIBLE);
				holder.txt_subTitle.setText(item.getSubtitle());
			}
			// The image is loaded in the explorer style with the parentItem given to the
			// constructor.
			item.showImg(holder.spotliveImageView, "explorer", parentItem);
			return view;
		}

	}
}
