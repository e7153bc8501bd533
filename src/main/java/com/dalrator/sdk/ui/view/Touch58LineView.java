/*
 * Lays out a list of items as a tappable grid of image-and-title tiles, at most four per row and
 * two rows, with a collapsible panel of child buttons under each row. The caller sets the items
 * with setItems and then calls createView, which builds the tiles and, under each row, a hidden
 * panel wrapping a grid view. Tapping a tile loads that item's children into one adapter shared by
 * both grids, then opens the panel under the tapped tile's row or closes it if the tile was
 * already selected. Tapping a child button passes that child to MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

public class Touch58LineView extends LinearLayout {
	
	
	LinearLayout.LayoutParams touch58ImageParams;
	
	/**
	 * items is the full list given by setItems; currentItems holds only the first items that fit,
	 * at most cloumn*line, so a tile's index is also its position in currentItems.
	 */
	List<Item> items,currentItems;
	/**
	 * Tiles in index order: the top row first, then the bottom row, as they are built in
	 * createView.
	 */
	List<Touch58Image> touch58Images;
	
	/**
	 * 默认所有Touch58View定义,列为四,并且只有两行
	 */
	public static int cloumn=4,line=2;
	LinearLayout top,bottom,save_top,save_bottom;
	Context context;
	
	DalratorGridView gridView_top;
	DalratorGridView gridView_bottom;
	/**
	 * Static so that Touch58Image, a static nested class, and the adapter can read the size that
	 * createView sets before any tile is built.
	 */
	static int textSize;
	Touch58Adapter touch58Adapter;
	
	/**
	 * Changes visibility only when it differs, so repeated taps do not set the same state again.
	 */
	private void hideView(View view){
		if(view.getVisibility()!=View.GONE){
			view.setVisibility(View.GONE);
		}
	};
	
	private void showView(View view){
		if(view.getVisibility()!=View.VISIBLE){
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public Touch58LineView(Context context) {
		super(context);
		this.context = context;
	}
	
	public Touch58LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	public Touch58LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * setItems must have been called first, since items is read without a null check. Views from
	 * any earlier call are removed first, so calling this again rebuilds the whole view.
	 */
	public void createView( ){
		 removeAllViewsInLayout();
		textSize=(int) MousekeTools.getRightSize(13, 10, 15);//Touch58View的字体大小
		// An empty list returns here with the view already cleared, so nothing is shown.
		int size=items.size();
		if (size==0)
			return;
	    setOrientation(LinearLayout.VERTICAL);
		// Each tile gets a quarter of the screen width; for a 1080 px screen, bitmapWidth = 1080 /
		// 4 = 270.
		int bitmapWidth=SpotliveTabBarRootActivity.getScreenWidth()/cloumn;
		touch58ImageParams=new LinearLayout.LayoutParams(bitmapWidth, LayoutParams.WRAP_CONTENT);
		currentItems=new ArrayList<Item>();
		//这里只分两行来做，行数大于2的，多出部分，不显示
		if (size>cloumn*line)
			size=cloumn*line;
		for (int i = 0; i < size; i++) {
			Item curItem=items.get(i);
			currentItems.add(curItem);
		}
		
		top=new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		bottom=new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		int s=currentItems.size();
		touch58Images=new ArrayList<Touch58Image>();
		// The display size comes from the first item only, and every tile gets the same one.
		BitmapDisplaySize displaySize=MousekeTools.getBitmapDisplaySizeFromItemAndWidth(bitmapWidth, items.get(0));
		// Each row is added directly above its own panel, so an opened panel appears under the row
		// that was tapped. Five to eight items fill the top row with indices 0 to 3 and put the
		// rest in the bottom row.
		if (s<=cloumn) {
			//单行显示gridView
			save_top=new LinearLayout(context);
			save_top.setOrientation(LinearLayout.VERTICAL);
			gridView_top = (DalratorGridView) inflate(context,ResourceIndex.getResourceId("R.layout.gridview_touch58"), null);
			save_top.addView(gridView_top);
			for (int i = 0; i < s; i++) {
				Touch58Image touch58Image=new Touch58Image(context);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setIndex(i);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle(currentItems.get(i));
				top.addView(touch58Image);
			}
			addView(top);
			addView(save_top);
		}else {
			//两行显示gridView
			save_top=new LinearLayout(context);
			save_top.setOrientation(LinearLayout.VERTICAL);
			gridView_top = (DalratorGridView) inflate(context,ResourceIndex.getResourceId("R.layout.gridview_touch58"), null);
			save_top.addView(gridView_top);
			
			save_bottom=new LinearLayout(context);
			save_bottom.setOrientation(LinearLayout.VERTICAL);
			gridView_bottom = (DalratorGridView) inflate(context,ResourceIndex.getResourceId("R.layout.gridview_touch58"), null);
			save_bottom.addView(gridView_bottom);
			for (int i = 0; i < cloumn; i++) {
				Touch58Image touch58Image=new Touch58Image(context);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setIndex(i);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle(currentItems.get(i));
				top.addView(touch58Image);
			}
			addView(top);
			addView(save_top);
			for (int i = cloumn; i < s; i++) {
				Touch58Image touch58Image=new Touch58Image(context);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setIndex(i);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle(currentItems.get(i));
				bottom.addView(touch58Image);
			}
			addView(bottom);
			addView(save_bottom);
		}
		
		// Both grids get this one adapter, so the child list loaded by the latest tap is what any
		// open panel shows.
		touch58Adapter = new Touch58Adapter(context);
		// save_bottom is only assigned in the two-row branch; save_top is assigned in both
		// branches.
		if (save_top != null) {
			gridView_top.setColumnWidth(SpotliveTabBarRootActivity.getScreenWidth() / 4);
			gridView_top.setAdapter(touch58Adapter);
			save_top.setVisibility(View.GONE);
			save_top.setBackgroundColor(getResources().getColor(ResourceIndex.getResourceId("R.color.touch58_gridview_bg")));
			
		}
		if (save_bottom != null) {
			gridView_bottom.setColumnWidth(SpotliveTabBarRootActivity.getScreenWidth() / 4);
			gridView_bottom.setAdapter(touch58Adapter);
			save_bottom.setVisibility(View.GONE);
			save_bottom.setBackgroundColor(getResources().getColor(ResourceIndex.getResourceId("R.color.touch58_gridview_bg")));
		}
		
		int size2 = touch58Images.size();
		for (int i = 0; i < size2; i++) {
			final Touch58Image currentImage=touch58Images.get(i);
			currentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The children are reloaded and the grid refreshed on every tap, whether the
					// tile is opening or closing.
					touch58Adapter.setShowItemsId(currentItems.get(currentImage.getIndex()).getItemId());
					touch58Adapter.notifyDataSetChanged();
					if (currentImage.isSelect) {
						//隐藏img_btn
						currentImage.hideImg_btn();
						
						// Indices 0 to 3 are the top row, so its panel is the one toggled; higher
						// indices belong to the bottom row.
						if (currentImage.getIndex()<4) {
							if (save_top != null) {
								hideView(save_top);
							}
						}else {
							if (save_bottom != null) {
								hideView(save_bottom);
							}
						}
					}else {
						//展开Touh58ItemView
						currentImage.showImg_btn();
						// Only one panel is open at a time: the one under the tapped row opens and
						// the other closes.
						if (currentImage.getIndex()<4) {
							if (save_top != null) {
								showView(save_top);
							}
							if (save_bottom != null) {
								hideView(save_bottom);
							}
						}else {
							if (save_top != null) {
								hideView(save_top);
							}
							if (save_bottom != null) {
								showView(save_bottom);
							}
						}
						// Clearing the other tiles' indicators keeps a single selected tile,
						// matching the single open panel.
						for (int j = 0; j < touch58Images.size(); j++) {
							if (!touch58Images.get(j).equals(currentImage)) {
								touch58Images.get(j).hideImg_btn();
							}
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * touch58的数据类型定义
	 * imageview
	 * textview
	 * imageview
	 */
	public static class Touch58Image extends LinearLayout{
		/**
		 * Kept in step with the indicator's visibility by showImg_btn and hideImg_btn; the row
		 * click listener reads it to choose between opening and closing.
		 */
		public boolean isSelect=false;
		Context context;
		TextView title;
		SpotliveImageView img_main;
		ImageView img_btn;
		int index;
		AfterClickListener afterClickListener;
		interface AfterClickListener{
			public void afterClick();
		}
		LinearLayout.LayoutParams mainImageParams;
		BitmapDisplaySize displaySize;
		public Touch58Image(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = context;
			initImagelayout();
		}
		public Touch58Image(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initImagelayout();
		}
		public Touch58Image(Context context) {
			super(context);
			this.context = context;
			initImagelayout();
		}
		
		/**
		 * Tiles are stacked vertically as image, title, then triangle indicator. The image is
		 * square, screen width / (cloumn + 2); for a 1080 px screen that is 1080 / 6 = 180 px per
		 * side, less than the 270 px tile width.
		 */
		private void initImagelayout() {
			int padding=(int) MousekeTools.getRightSize(4, 3, 5);
			int width = SpotliveTabBarRootActivity.getScreenWidth()/(Touch58LineView.cloumn+2);
			mainImageParams=new LinearLayout.LayoutParams(width, width);

			isSelect=false;
			setClickable(true);
			setEnabled(true);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setPadding(padding, padding, padding, 0);
			img_main = new SpotliveImageView(context);
			img_main.setLayoutParams(mainImageParams);
			img_main.setPadding(padding*2, padding*2, padding*2, padding*2);
			
			title = new TextView(context);
			title.setSingleLine();
			title.setTextSize(textSize);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextColor(ThemeColors.slateGray);
			
			img_btn = new ImageView(context);
			addView(img_main);
			addView(title);
			addView(img_btn);
			
			// Every tile starts unselected with its indicator hidden.
			hideImg_btn();
		}
		
		
		public int getIndex() {
			return index;
		}
		/**
		 * INVISIBLE rather than GONE keeps the indicator's space, so tile height does not change
		 * on selection.
		 */
		public void hideImg_btn(){
			img_btn.setVisibility(View.INVISIBLE);
			isSelect = false;
		}
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
		}
		
		public void setAfterClickListener(AfterClickListener afterClickListener) {
			this.afterClickListener = afterClickListener;
		}
		public void setBitmapDisplaySize(BitmapDisplaySize displaySize){
			this.displaySize=displaySize;
		}
		/**
		 * The title text and color both come from the item, replacing the default slate gray set
		 * in initImagelayout.
		 */
		public void setImageAndTitle(Item item){
			item.showImg(img_main,
					"explorer",null);
			title.setText(item.getTitle());
			title.setTextColor(item.getTitleColor());
			img_btn.setImageResource(ResourceIndex.getResourceId("R.drawable.sanjiao"));
		}
		
		public void setIndex(int indexInit) {
			this.index = indexInit;
		}
		
		public void showImg_btn(){
			img_btn.setVisibility(View.VISIBLE);
			isSelect =true;
		}
		
	}
	
	public void setItems(List<Item> items) {
		this.items = items;
	}
	
	class ViewHolder {
		AyButton ayButton;
	}

	/**
	 * Builds one button per child item of the most recently tapped tile; the list is empty until
	 * the first tap.
	 */
	class Touch58Adapter extends BaseAdapter {
		AbsListView.LayoutParams params;
		LinearLayout layout;
		Context context;
		long itemId;
		List<Item> showItems;
		
		public Touch58Adapter(Context context) {
			this.context = context;
			// Buttons are a third of the display width wide, while createView sets the grid
			// columns to a quarter of the screen width.
			int width2 = SpotliveTabBarRootActivity.dm.widthPixels / 3;
			params = new AbsListView.LayoutParams(width2, LayoutParams.WRAP_CONTENT);
			if (showItems == null)
				showItems = new ArrayList<Item>();
		}

		@Override
		public int getCount() {
			return showItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of the item, and getItemId always returns 0; getView
			// reads showItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;

			// Recycled views reuse their AyButton through the ViewHolder stored in the tag, and
			// only the text and click listener are set again.
			if (view == null) {
				holder = new ViewHolder();
				holder.ayButton = new AyButton(context);
				holder.ayButton.setLayoutParams(params);
				holder.ayButton.setSpecialBtnNoYuanjiao(context,Color.rgb(239, 242, 235), ThemeColors.white,ThemeColors.slateGray);
				holder.ayButton.setTextSize(textSize);
				view = holder.ayButton;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final Item item = showItems.get(position);
			holder.ayButton.setText(item.getTitle());
			holder.ayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps that AvoidDoubleClick rejects do nothing, so one quick double tap
					// triggers one call.
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					// Integer.parseInt throws NumberFormatException if the item's type is not a
					// decimal integer string.
					MousekeTools.displayNextUi(item.getItemId(),
							item.getParentId(),
							Integer.parseInt(item.getType()),item.getOption1(), item.getSpotLayout(),
							SpotLiveEngine.userInfo, context);
				}
			});
			return view;
		}

		/**
		 * The old list is cleared and then replaced by the list from MousekeTools.getShowItems;
		 * getView reads only the new list after notifyDataSetChanged.
		 */
		public void setShowItemsId(long itemId) {
			this.itemId = itemId;
			showItems.clear();
			showItems = MousekeTools.getShowItems(this.itemId,
					0, 1);
		}
	}
}
