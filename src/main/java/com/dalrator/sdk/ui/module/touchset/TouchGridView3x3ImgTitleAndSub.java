/*
 * Builds a touch-set block once and refreshes it for each item. getView creates a vertical layout
 * of a title bar over a grid sized from the screen width. initView needs getView to have run
 * first: it fills the title and subtitle, keeps the item's shown children up to itemCount and
 * gives the grid a new GridAdapter over them. The adapter sizes each cell image to the column
 * width, and a tap on a cell opens that child's next screen.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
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
 * Touch-set block with an optional title over a three-column grid of the child items, each cell
 * an image with the item's title and subtitle under it; capped at itemCount. A tap opens the
 * item's next screen.
 */
public class TouchGridView3x3ImgTitleAndSub extends TouchParent implements TouchSetItemInterface {
	/**
	 * Root returned by getView; it stays null until the first call, which is how getView knows
	 * whether to build the views.
	 */
	private LinearLayout mainLayout;
	private RelativeLayout titleLayout;
	private TextView title;
	private TextView subtitle;
	private DalratorGridView gridview;
	/**
	 * Children shown in the grid, capped at itemCount; both the adapter and the click listener
	 * index it by grid position.
	 */
	private List<Item> currentItems;
	private int columns;
	/**
	 * False in TouchGridView3x3ImgAndTitle and TouchGridViewUnikey, which then hide every cell's
	 * subtitle whatever the child holds.
	 */
	private boolean showSubtitle;
	/**
	 * Gap in pixels between cells and at the outer sides, a sixtieth of the screen width, set once
	 * in getView.
	 */
	private int spacing;
	/**
	 * Pixel width of one column, set in getView and reused by the adapter as the width of every
	 * cell image.
	 */
	private int columnWidth;

	/**
	 * Shared by the title bar and the grid when both are added to mainLayout: full width, height
	 * of their own content.
	 */
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public TouchGridView3x3ImgTitleAndSub(Context context) {
		// The default grid has three columns and shows subtitles.
		this(context, 3, true);
	}

	/** For the grids that differ only in their column count and whether cells show a subtitle. */
	protected TouchGridView3x3ImgTitleAndSub(Context context, int columns, boolean showSubtitle) {
		super(context);
		this.columns = columns;
		this.showSubtitle = showSubtitle;
	}

	@Override
	public View getView(Item item) {
		// Stored before the build check so that initView, which reads item, sees the latest item
		// even when the views already exist.
		this.item = item;
		// Built once; later calls swap the item and initView refreshes the content.
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			titleLayout = (RelativeLayout) View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
			title = (TextView) titleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
			subtitle = (TextView) titleLayout.findViewById(ResourceIndex.getResourceId("R.id.macro_more_subtitle"));
			title.setTextColor(ThemeColors.slateGray);
			titleLayout.setPadding(0, 0, 0, pad_total_layout);
			// Outer padding and the gaps between the columns are taken off before the width is
			// split: 1080 px, spacing 18, three columns give (1080 - 72) / 3 = 336 px.
			spacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			columnWidth = (SpotliveTabBarRootActivity.getScreenWidth() - spacing * (columns + 1)) / columns;
			gridview = (DalratorGridView) View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.touchset_gridview"), null);
			gridview.setNumColumns(columns);
			gridview.setColumnWidth(columnWidth);
			gridview.setHorizontalSpacing(spacing);
			gridview.setVerticalSpacing(spacing);
			gridview.setFocusable(false);
			// A transparent selector keeps a tapped cell from showing the list's default
			// highlight.
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mainLayout.addView(titleLayout, params);
			mainLayout.addView(gridview, params);
			// The side padding equals the spacing, matching the two outer gaps already taken off
			// the screen width for the columns.
			mainLayout.setPadding(spacing, top_pad, spacing, bottom_pad);
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		// The adapter hands parentItem to showImg for every cell it binds.
		parentItem = item;
		if (MousekeTools.hideTitle(item)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		}
		String sub = item.getSubtitle();
		// A null or empty subtitle hides the view instead of leaving a blank line under the title.
		if (sub == null || "".equals(sub)) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(sub);
		}
		List<Item> showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// With more children than itemCount only the first itemCount are kept, in order: 11
		// children with an itemCount of 9 leave the first 9.
		if (showItems.size() <= itemCount) {
			currentItems = showItems;
		} else {
			currentItems = new ArrayList<Item>();
			for (int i = 0; i < itemCount; i++) {
				currentItems.add(showItems.get(i));
			}
		}
		// A fresh adapter on each refresh makes the grid rebuild every cell from the new
		// currentItems.
		gridview.setAdapter(new GridAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The screen is opened only when AvoidDoubleClick.clickAble allows it.
				if (AvoidDoubleClick.clickAble()) {
					Item clicked = currentItems.get(position);
					// The child's type is parsed as an int, so it must hold a decimal number or
					// parseInt throws.
					MousekeTools.displayNextUi(clicked.getItemId(), clicked.getParentId(),
							Integer.parseInt(clicked.getType()), clicked.getOption1(), clicked.getSpotLayout(),
							SpotLiveEngine.userInfo, mContext);
				}
			}
		});
	}

	/** The block sizes to its content. */
	@Override
	public int getChildHeight() {
		return height_warp;
	}

	/**
	 * Cell views found once at inflation and kept in the cell's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentItems.size();
		}

		@Override
		public Object getItem(int position) {
			return currentItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; the adapter has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated and styled once; a recycled one gets its holder back from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				RelativeLayout layout = (RelativeLayout) View.inflate(mContext,
						ResourceIndex.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"), null);
				layout.setGravity(Gravity.CENTER);
				holder.siv = (SpotliveImageView) layout.findViewById(ResourceIndex
						.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
				holder.title = (TextView) layout.findViewById(ResourceIndex
						.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
				holder.subTitle = (TextView) layout.findViewById(ResourceIndex
						.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
				holder.title.setTextSize(titleSize);
				// The subtitle is two units smaller than the title.
				holder.subTitle.setTextSize(titleSize - 2);
				holder.title.setSingleLine();
				holder.subTitle.setSingleLine();
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Item cellItem = currentItems.get(position);
			// The image keeps its ratio at the column width; recycled cells get the new size. The image
			// sits in a LinearLayout of the cell layout, as in TouchAlignleftGridview.
			int h = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(columnWidth, cellItem).getHeight();
			holder.siv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, h));
			cellItem.showImg(holder.siv, "explorer", parentItem);
			// Visibility is set in both branches because a recycled cell may still carry the state
			// of the child it showed before.
			if (MousekeTools.hideTitle(cellItem)) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(cellItem.getTitle());
				holder.title.setTextColor(cellItem.getTitleColor());
			}
			String sub = cellItem.getSubtitle();
			// The subtitle shows only when this grid allows subtitles and the child has a
			// non-empty one.
			if (!showSubtitle || sub == null || "".equals(sub)) {
				holder.subTitle.setVisibility(View.GONE);
			} else {
				holder.subTitle.setVisibility(View.VISIBLE);
				holder.subTitle.setText(sub);
				holder.subTitle.setTextColor(cellItem.getSubTitleColor());
			}
			return convertView;
		}
	}
}
