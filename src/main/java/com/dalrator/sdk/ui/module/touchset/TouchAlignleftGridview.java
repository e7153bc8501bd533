/*
 * Shows an item's shown children as a three-column image grid under an optional title, each cell
 * sized from its row's first image. getView builds the title, grid and padded root once and
 * derives spacing and column width from the screen width. initView must follow it: initUi caps the
 * children at itemCount, binds them through the inner adapter and gives the grid an explicit
 * height from getGridViewHeight. The adapter and getGridViewHeight share the same row rule, so
 * that height matches the cells, and a tap on a cell opens the next screen for that child.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 3列，文章左对其
 * 
 * 
 */
public class TouchAlignleftGridview extends TouchParent implements
		TouchSetItemInterface {

	private LinearLayout mainLayout;
	/**
	 * Gap between cells and around the grid, a sixtieth of the screen width; set in getView.
	 */
	int spacing;
	private TextView part3Title;
	private RelativeLayout part3TitleLayout;

	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private DalratorGridView gridview;
	private List<Item> showItems, currentItems;
	private int columns = 3;
	int gridItemcolumnsW;
	private TouchGridView3x3ImageTitleAndSubAdapter gridAdapter;

	public TouchAlignleftGridview(Context context) {
		super(context);
	}

	/**
	 * Sums one height per row of three: for each index that starts a row, the first item's display
	 * height at column width plus one spacing. Seven items start rows at 0, 3 and 6, giving h0 +
	 * h3 + h6 + 3*spacing; no items gives 0.
	 */
	private int getGridViewHeight() {
		int h = 0;
		int count = currentItems.size();
		if (count == 0)
			return h;
		int index = 0;
		Item item = null;
		BitmapDisplaySize bitmapDisplaySize = null;
		for (int i = 0; i < count; i++) {
			index = i / columns * columns;
			if (i % 3 == 0) {
				item = currentItems.get(index);
				bitmapDisplaySize = MousekeTools
						.getBitmapDisplaySizeFromItemAndWidth(gridItemcolumnsW,
								item);
				h += bitmapDisplaySize.getHeight() + spacing;
			}
		}
		return h;
	}

	private void initUi(Item item) {
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// itemCount comes from the parent; a list within it is used as is, a longer one is cut to
		// its first itemCount entries.
		if (showItems.size() <= itemCount) {
			currentItems = showItems;
		} else {
			currentItems = new ArrayList<Item>();
			for (int i = 0; i < itemCount; i++) {
				currentItems.add(showItems.get(i));
			}
		}
		// A hidden title also drops its padding.
		if (MousekeTools.hideTitle(item)) {
			part3TitleLayout.setVisibility(View.GONE);
			part3Title.setPadding(0, 0, 0, 0);
		} else {
			part3TitleLayout.setVisibility(View.VISIBLE);
			part3Title.setPadding(pad_total_layout, pad_total_layout,
					pad_total_layout, pad_total_layout);
		}

		part3Title.setText(item.getTitle());
		gridAdapter = new TouchGridView3x3ImageTitleAndSubAdapter(mContext,
				this.currentItems);
		// The grid gets the summed row height and the root that height plus one spacing, the same
		// value getChildHeight reports.
		int height = getGridViewHeight();
		LinearLayout.LayoutParams gridviewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);

		AbsListView.LayoutParams baseLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height + spacing);

		gridview.setAdapter(gridAdapter);
		gridview.setLayoutParams(gridviewLayoutParams);

		mainLayout.setLayoutParams(baseLayoutParams);

		// Opens the child at the tapped position; its type must hold a decimal integer or parseInt
		// throws.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					Item item = currentItems.get(position);
					MousekeTools.displayNextUi(item.getItemId(),
							item.getParentId(), Integer.parseInt(item.getType()),
							item.getOption1(), item.getSpotLayout(),
							SpotLiveEngine.userInfo, mContext);
				}
			}
		});

	}

	@Override
	public int getChildHeight() {
		return getGridViewHeight() + spacing;
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			part3TitleLayout = (RelativeLayout) View.inflate(
					mContext,
					ResourceIndex.getResourceId("R.layout.macro_more_layout"),
					null);
			part3TitleLayout.findViewById(ResourceIndex
					.getResourceId("R.id.macro_more_check_bottom_line"))
					.setVisibility(View.VISIBLE);
			part3Title = (TextView) part3TitleLayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.macro_more_title"));
			part3Title.setTextColor(ThemeColors.slateGray);
			// The column width leaves room for four spacings, the root's left and right padding
			// plus the two gaps between three columns; a 1080 screen gives spacing 18 and columns
			// of (1080 - 72) / 3 = 336.
			spacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			gridItemcolumnsW = (SpotliveTabBarRootActivity.getScreenWidth() - spacing
					* 4) / columns;

			gridview = (DalratorGridView) View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.touch_alignleft_gridview"),
					null);
			gridview.setVerticalSpacing(spacing);
			gridview.setHorizontalSpacing(spacing);
			gridview.setColumnWidth(gridItemcolumnsW);
			gridview.setNumColumns(columns);

			mainLayout.addView(part3TitleLayout, params);
			mainLayout.addView(gridview, params);
			mainLayout.setPadding(spacing, spacing, spacing, spacing);
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		parentItem = item;
		initUi(item);
	}

	/**
	 * Binds each child to a cell with an image and an optional title; the subtitle is never shown.
	 */
	class TouchGridView3x3ImageTitleAndSubAdapter extends BaseAdapter {

		Context context;
		AbsListView.LayoutParams layoutParams;
		LinearLayout.LayoutParams iconParams;
		RelativeLayout layout;
		int imgSize = 0;
		List<Item> currentItems;
		BitmapDisplaySize displaySize;

		public TouchGridView3x3ImageTitleAndSubAdapter(Context context,
				List<Item> items) {
			this.context = context;
			this.currentItems = items;
			// These params are placeholders; initIconP replaces both for every cell.
			iconParams = new LinearLayout.LayoutParams(0, 0);
			iconParams.gravity = Gravity.CENTER;
			layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					SpotliveTabBarRootActivity.getScreenWidth() / 3);
		}

		/**
		 * Sizes a cell from the first item of its row, so positions 3, 4 and 5 all use item 3 and
		 * each row has the height counted by getGridViewHeight.
		 */
		private void initIconP(int position) {
			int index = 3 * (position / 3);
			Item item = currentItems.get(index);
			int columnW = gridItemcolumnsW;
			int h = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(columnW,
					item).getHeight();
			iconParams = new LinearLayout.LayoutParams(columnW, h);
			layoutParams = new AbsListView.LayoutParams(columnW, h);
		}

		@Override
		public int getCount() {
			return currentItems.size();
		}

		/**
		 * Returns the position itself, not the item.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Cells are inflated only when no recycled view is given; the holder in the tag saves
			// the view lookups on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				layout = (RelativeLayout) View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"),
								null);
				layout.setGravity(Gravity.CENTER);
				viewHolder.siv = (SpotliveImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
				viewHolder.title = (TextView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
				viewHolder.subTitle = (TextView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
				viewHolder.subTitle.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.GONE);
				convertView = layout;
				convertView.setBackgroundColor(0x00000000);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Item item = currentItems.get(position);

			viewHolder.title.setTextColor(item.getTitleColor());
			viewHolder.subTitle.setTextColor(item.getSubTitleColor());

			initIconP(position);

			viewHolder.siv.setLayoutParams(iconParams);
			convertView.setLayoutParams(layoutParams);

			// Title visibility is set either way, since a recycled cell may carry the previous
			// item's state.
			if (MousekeTools.hideTitle(item)) {
				viewHolder.title.setVisibility(View.GONE);
			} else {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(item.getTitle());
			}

			// Loads the item's image of type explorer into the cell.
			item.showImg(viewHolder.siv, "explorer", item);

			return convertView;
		}
	}

	static class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
	}
}
