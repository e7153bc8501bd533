/*
 * Builds a grid of tiles, four per row, each with an image, a title and a subtitle, from the
 * children of the bound item. getView must run first, because it stores the item and creates
 * mainLayout. initView then fetches the children and adds one inflated row per four of them
 * through initLineLayout. The grid's first tile measures its title and subtitle after layout, and
 * those line counts (titleLines, subTitleLines) are applied to every tile in every row so the rows
 * line up, or the text is hidden when that tile has none. All images share one LayoutParams, sized
 * from the first item shown.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class NormalTxtImgHood extends TouchParent implements TouchSetItemInterface {
	
	private LinearLayout mainLayout;
	private List<Item> showItems;
	/**
	 * Tiles per row. initView and initLineLayout both derive slot positions from it, while showImg
	 * divides the width by a literal 4.
	 */
	private static final int cloum = 4;
	
	/**
	 * Title line count measured on the grid's first tile. It is -1 until measured, and 0 means
	 * every title is hidden.
	 */
	private int titleLines = -1;
	/**
	 * Subtitle line count measured on the grid's first tile. It is -1 until measured, and 0 means
	 * every subtitle is hidden.
	 */
	private int subTitleLines = -1;

	/**
	 * Padding in pixels around the grid. showImg also subtracts it twice from the screen width so
	 * that four tiles fit across.
	 */
	private int currentLayoutPad = 1;
	
	/**
	 * Built once and reused for every image, so every tile takes the height computed from the
	 * first item passed to showImg.
	 */
	private LinearLayout.LayoutParams imgP;
	
	public NormalTxtImgHood(Context context) {
		super(context);
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		// The layout is reused on later calls, so rows that initView already added stay in place,
		// while item is still replaced.
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(currentLayoutPad, currentLayoutPad, currentLayoutPad, currentLayoutPad);
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		// This needs item and mainLayout from getView. The row count is the ceiling of size/4: for
		// example 9 items gives 2 plus 1, so 3 rows, and the last row holds one tile. Calling
		// initView again appends another full set of rows.
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		int count = showItems.size() / cloum;
		if ((showItems.size() % cloum) > 0) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			mainLayout.addView(initLineLayout(i));
		}
	}
	
	/**
	 * Inflates one row and fills the slots at positions index*4 through index*4+3. For a position
	 * past the end of the list, showItems.get throws and control passes to that slot's catch.
	 */
	private LinearLayout initLineLayout(int index) {
		LinearLayout line = (LinearLayout) View.inflate(mContext, ResourceIndex.getResourceId("R.layout.hood_normal_txt_img"), null);
		
		LinearLayout hood_normal_0_layout = (LinearLayout) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_layout"));
		LinearLayout hood_normal_1_layout = (LinearLayout) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_layout"));
		LinearLayout hood_normal_2_layout = (LinearLayout) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_layout"));
		LinearLayout hood_normal_3_layout = (LinearLayout) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_layout"));
		
		SpotliveImageView hood_normal_0_img = (SpotliveImageView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_img"));
		SpotliveImageView hood_normal_1_img = (SpotliveImageView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_img"));
		SpotliveImageView hood_normal_2_img = (SpotliveImageView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_img"));
		SpotliveImageView hood_normal_3_img = (SpotliveImageView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_img"));

		TextView hood_normal_0_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_title"));
		TextView hood_normal_1_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_title"));
		TextView hood_normal_2_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_title"));
		TextView hood_normal_3_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_title"));
		
		TextView hood_normal_0_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_subtitle"));
		TextView hood_normal_1_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_subtitle"));
		TextView hood_normal_2_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_subtitle"));
		TextView hood_normal_3_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_subtitle"));

		int position = -1;
		try {
			// Row 2, slot 0 gives position 8. Only position 0, the grid's very first tile,
			// triggers the line measurement in showTitle and showSubTitle.
			position = index * cloum + 0;
			Item item = showItems.get(position);
			showImg(hood_normal_0_img, item);
			showTitle(hood_normal_0_title, item, (position == 0));
			showSubTitle(hood_normal_0_subtitle, item, (position == 0));
		} catch(Exception e) {
			// Any exception while filling the first slot hides all four tiles in this row. That
			// covers a missing item and also a failure inside showImg, showTitle or showSubTitle.
			hood_normal_0_layout.setVisibility(View.GONE);
			hood_normal_1_layout.setVisibility(View.GONE);
			hood_normal_2_layout.setVisibility(View.GONE);
			hood_normal_3_layout.setVisibility(View.GONE);
		}

		try {
			position = index * cloum + 1;
			Item item = showItems.get(position);
			showImg(hood_normal_1_img, item);
			showTitle(hood_normal_1_title, item, false);
			showSubTitle(hood_normal_1_subtitle, item, false);
		} catch(Exception e) {
			hood_normal_1_layout.setVisibility(View.VISIBLE);
			hood_normal_2_layout.setVisibility(View.VISIBLE);
			hood_normal_3_layout.setVisibility(View.VISIBLE);
		}

		try {
			position = index * cloum + 2;
			Item item = showItems.get(position);
			showImg(hood_normal_2_img, item);
			showTitle(hood_normal_2_title, item, false);
			showSubTitle(hood_normal_2_subtitle, item, false);
		} catch(Exception e) {
			hood_normal_2_layout.setVisibility(View.VISIBLE);
			hood_normal_3_layout.setVisibility(View.VISIBLE);
		}
		
		try {
			position = index * cloum + 3;
			Item item = showItems.get(position);
			showImg(hood_normal_3_img, item);
			showTitle(hood_normal_3_title, item, false);
			showSubTitle(hood_normal_3_subtitle, item, false);
		} catch(Exception e) {
			hood_normal_3_layout.setVisibility(View.VISIBLE);
		}

		return line;
	}
	
	private void showImg(SpotliveImageView hood_img, final Item item) {
		if (imgP == null) {
			// The screen width minus both paddings is split four ways with integer division. For
			// example, (1080 - 2) / 4 = 269 px. The height is the item's bitmap display height at
			// that width.
			int productWidth = (SpotliveTabBarRootActivity.getScreenWidth() - currentLayoutPad * 2) / 4;
			int productFullHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(productWidth, item).getHeight();
			imgP = new LinearLayout.LayoutParams(productWidth, productFullHeight);
		}
		hood_img.setLayoutParams(imgP);
		hood_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.showImg(hood_img, "explorer", parentItem);
		hood_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's type must hold an integer string, or Integer.parseInt throws inside
				// the listener. The item is captured as final, so each tile opens its own item.
				if (AvoidDoubleClick.clickAble()) {
					if (item == null) {
						return;
					}
					MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType())
							, item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
				}
			}
		});
	}
	
	private void showSubTitle(final TextView hood_subtitle, final Item item, final boolean isZero) {
		hood_subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
		// The top padding is 0, unlike the title's, so the subtitle sits directly under the title.
		// The other sides get half of pad_total_layout.
		hood_subtitle.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2, pad_total_layout / 2);
		hood_subtitle.setText(item.getSubtitle());
		hood_subtitle.setTextColor(item.getSubTitleColor());
		
		if (isZero) {
			// A delay of 0 still queues the check on the view's message queue, so it runs after
			// the text is set and normally after layout. Before layout, getLineCount returns 0.
			hood_subtitle.postDelayed(new Runnable() {
				@Override
				public void run() {
					subTitleLines = hood_subtitle.getLineCount();
					String text = hood_subtitle.getText().toString().trim();
					if (text.equals("")) {
						// A blank subtitle on the first tile forces 0, which hides the subtitles
						// in every tile of the grid.
						subTitleLines = 0;
					}
					updateSubTitleLines();
				}
			}, 0);
		}
	}
	
	private void showTitle(final TextView hood_title, final Item item, final boolean isZero) {
		hood_title.setGravity(Gravity.CENTER_HORIZONTAL);
		hood_title.setPadding(pad_total_layout / 2, pad_total_layout / 2, pad_total_layout / 2, pad_total_layout / 2);
		hood_title.setText(item.getTitle());
		hood_title.setTextColor(item.getTitleColor());

		if (isZero) {
			hood_title.postDelayed(new Runnable() {
				@Override
				public void run() {
					titleLines = hood_title.getLineCount();
					String text = hood_title.getText().toString().trim();
					// The title count is also forced to 0, hiding every title, when hideTitle
					// reports true for the first item.
					boolean hideCa = MousekeTools.hideTitle(item);
					if (text.equals("") || hideCa) {
						titleLines = 0;
					}
					updateTitleLines();
				}
			}, 0);
		}
		
	}

	/**
	 * Walks every row added so far and applies subTitleLines to all four subtitle views. A
	 * positive count fixes each view to that many lines with an end ellipsis so tiles line up; 0
	 * or -1 hides them. Rows added after this runs keep their defaults.
	 */
	private void updateSubTitleLines() {
		int count = mainLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout line = (LinearLayout) mainLayout.getChildAt(i);
			TextView hood_normal_0_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_subtitle"));
			TextView hood_normal_1_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_subtitle"));
			TextView hood_normal_2_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_subtitle"));
			TextView hood_normal_3_subtitle = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_subtitle"));

			if (subTitleLines > 0) {
				hood_normal_0_subtitle.setLines(subTitleLines);
				hood_normal_1_subtitle.setLines(subTitleLines);
				hood_normal_2_subtitle.setLines(subTitleLines);
				hood_normal_3_subtitle.setLines(subTitleLines);
				hood_normal_0_subtitle.setVisibility(View.VISIBLE);
				hood_normal_1_subtitle.setVisibility(View.VISIBLE);
				hood_normal_2_subtitle.setVisibility(View.VISIBLE);
				hood_normal_3_subtitle.setVisibility(View.VISIBLE);

				hood_normal_0_subtitle.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_1_subtitle.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_2_subtitle.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_3_subtitle.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				hood_normal_0_subtitle.setVisibility(View.GONE);
				hood_normal_1_subtitle.setVisibility(View.GONE);
				hood_normal_2_subtitle.setVisibility(View.GONE);
				hood_normal_3_subtitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same pass as updateSubTitleLines, but for titles and driven by titleLines.
	 */
	private void updateTitleLines() {
		int count = mainLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout line = (LinearLayout) mainLayout.getChildAt(i);
			TextView hood_normal_0_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_0_title"));
			TextView hood_normal_1_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_1_title"));
			TextView hood_normal_2_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_2_title"));
			TextView hood_normal_3_title = (TextView) line.findViewById(ResourceIndex.getResourceId("R.id.hood_normal_3_title"));

			if (titleLines > 0) {
				hood_normal_0_title.setLines(titleLines);
				hood_normal_1_title.setLines(titleLines);
				hood_normal_2_title.setLines(titleLines);
				hood_normal_3_title.setLines(titleLines);
				hood_normal_0_title.setVisibility(View.VISIBLE);
				hood_normal_1_title.setVisibility(View.VISIBLE);
				hood_normal_2_title.setVisibility(View.VISIBLE);
				hood_normal_3_title.setVisibility(View.VISIBLE);

				hood_normal_0_title.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_1_title.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_2_title.setEllipsize(TextUtils.TruncateAt.END);
				hood_normal_3_title.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				hood_normal_0_title.setVisibility(View.GONE);
				hood_normal_1_title.setVisibility(View.GONE);
				hood_normal_2_title.setVisibility(View.GONE);
				hood_normal_3_title.setVisibility(View.GONE);
			}
		}
		
	}
}
