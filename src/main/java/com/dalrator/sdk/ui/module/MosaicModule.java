/*
 * Shows a transaction's items in a three-column grid, with a slide view as a header row above it.
 * setAndStart loads the items, builds the grid, attaches the header and adapter, and wires the
 * click and scroll listeners; updateList later reloads the items and redraws. Images load lazily:
 * while the grid flings or is dragged, new cells get a default image, and when scrolling stops the
 * scroll listener loads images for the visible cells. hasDownload records the positions already
 * requested so that the idle pass skips them. The adapter decides the image height and which text
 * fields show, for every cell, from the first item only.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class MosaicModule extends SpotliveModule{
	
    /**
     * Replaced as a whole by initShowItems; the adapter and both listeners read it by index on
     * each call rather than keeping their own copy.
     */
    List<Item> showItems;
    HeaderGridView gridview;
    
    BluetwinsAdapter bluetwinsAdapter;
    
	/**
	 * Item positions whose image has been requested; cleared and set to null in clearChildMemery.
	 */
	List<Integer> hasDownload = new ArrayList<Integer>();
	
	/**
	 * Gap in pixels used as grid padding and as the spacing between cells; for a screen 1080 wide
	 * this is 13.
	 */
	int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	/**
	 * Cell width: four gaps (two outer paddings and two inner gaps between three columns) are
	 * removed and the rest split three ways; 1080 wide gives (1080 - 52) / 3 = 342.
	 */
	int gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - verticalSpacing * 4) / 3;
	
	public MosaicModule(Context context) {
		super(context);
		// The slide view is created here without padding or a bottom line, and setAndStart adds it
		// to the grid as the header.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList<Item>();
		}
		showItems.clear();
		// The list returned by getShowItems replaces the one just cleared.
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (gridview != null) {
			gridview = null;
		}
		if (hasDownload != null) {
			hasDownload.clear();
			hasDownload = null;
		}
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		
		initShowItems();
		showSlide(true);
		// Once the slide data has loaded, the grid is redrawn so the header takes its new size.
		slideViewModule.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {
			
			@Override
			public void showSlide() {
				bluetwinsAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void hideSlide() {
				
			}
		});
		gridview = (HeaderGridView) View.inflate(context, ResourceIndex.getResourceId("R.layout.mosaic_module"), null);
		gridview.setPadding(verticalSpacing , verticalSpacing, verticalSpacing, verticalSpacing);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setVerticalSpacing(verticalSpacing);
        gridview.setHorizontalSpacing(verticalSpacing);
        // The header fills a full row of three grid positions, which is why item indexes below are
        // offset by 3.
        gridview.addHeaderView(slideViewModule);
        
		currentLayout.addView(gridview, params);
		bluetwinsAdapter = new BluetwinsAdapter(context);
		// Runs after initShowItems because it reads the first loaded item, and before setAdapter
		// so the first cells get the right size and field visibility.
		bluetwinsAdapter.setShow();
		gridview.setAdapter(bluetwinsAdapter);
		
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Clicks that AvoidDoubleClick rejects are dropped.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// the header row takes the first three grid positions
				item = showItems.get(position - 3);
				// Tapping grid position 5, for example, opens showItems index 2.
				displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
			}
		});
        
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Fling and touch scroll both set the scrolling flag, so getView shows a
				// placeholder instead of starting a download.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// When scrolling stops, the flag is cleared and every visible cell whose image has
				// not been requested gets it loaded now.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					try {
						bluetwinsAdapter.setScrolling(false);
						int first = view.getFirstVisiblePosition();
						int count = view.getChildCount();
						for (int index = 0; index < count; index++) {
							Object object = view.getChildAt(index).getTag();
							// Only children carrying a holder tag are processed.
							if (object != null) {
								SingleItemModuleViewHolder holder = (SingleItemModuleViewHolder) object;
								// the header row takes the first three grid positions
								int picPosition = first + index - 3;
								// With first visible position 6, the child at index 2 maps to item
								// 5.
								if (!hasDownload.contains(picPosition)) {
									Item item = showItems.get(picPosition);
									holder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", 
											AppHelper.screenSizeKey, "slide");
									LoadImage.displayImage(MousekeTools
											.makeImageUrl(parentItem, item.getTime(), holder.pis),
											holder.spotliveImageView);
									// Recorded so that later idle passes skip this cell.
									hasDownload.add(picPosition);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
        
	}

	@Override
	public void updateList() {
		
		// The display flags and the image size are recomputed from the new first item before the
		// redraw.
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		
		super.updateList();
	}
	
	/**
	 * Builds the grid cells and, through isScroll, delays image loading while the grid moves.
	 */
	class BluetwinsAdapter extends BaseAdapter {

		Context context;
    	int count;
    	LinearLayout.LayoutParams layoutParams;
    	AbsListView.LayoutParams layoutParams_mainlayout;
    	int textSize;
    	boolean showTitle = false;
    	boolean showSubTitle = false;
    	boolean showPrice = false;
    	boolean showCurrentPrice = false;
    	boolean isScroll = false;
    	
    	public BluetwinsAdapter(Context context) {
			this.context = context;
			// Starting square cell size with a 1 px margin; setShow replaces it with a height
			// taken from the first item and no margin.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);
			// Base text size; the other text views are set a few points smaller than this.
			textSize = AppHelper.defaultSpacing - 3;
		}

		@Override
		public int getCount() {
        	// The count follows the current showItems list on every call.
        	count = showItems.size();
        	return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SingleItemModuleViewHolder holder= null;
			
	        // Size, styling and visibility are applied only when a cell is inflated, so recycled
	        // cells keep the settings from when they were made, and later setShow changes reach
	        // only new cells.
	        if (convertView == null) {
	        	holder = new SingleItemModuleViewHolder();
	        	
	        	convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"), null);
	        	
	        	holder.spotliveImageView = (SpotliveImageView) convertView
	        			.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_img"));
	        	holder.spotliveImageView.setLayoutParams(layoutParams);
	        	
	        	holder.layout = (RelativeLayout) convertView.findViewById(ResourceIndex
	        			.getResourceId("R.id.bluetwins_price_layout"));
	        	holder.txt_title = (TextView) convertView.findViewById(ResourceIndex
	        			.getResourceId("R.id.bluetwins_title"));
	        	holder.txt_subTitle = (TextView) convertView
	        			.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));
	        	holder.txt_price = (TextView) convertView.findViewById(ResourceIndex
	        			.getResourceId("R.id.bluetwins_price_original"));
	        	holder.txt_price_current = (TextView) convertView
	        			.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_discount"));
	        	
				// The original price is drawn struck through, beside the discounted price.
				holder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.txt_title.setLines(1);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setGravity(Gravity.CENTER);
				holder.txt_subTitle.setSingleLine();
				
				// Title uses the base size, subtitle and current price one point less, and the
				// original price three less.
				holder.txt_title.setTextSize(textSize);
				holder.txt_subTitle.setTextSize(textSize - 1);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);
				
				holder.txt_price_current.setTextColor(ThemeColors.scarletRed);
				
				holder.txt_title.setTextColor(ThemeColors.slateGray);
				holder.txt_subTitle.setTextColor(ThemeColors.slateGray);
				holder.txt_price.setTextColor(ThemeColors.slateGray);
				
				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else {
					holder.txt_title.setVisibility(View.GONE);
				}
				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.txt_subTitle.setVisibility(View.GONE);
				}
				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price.setVisibility(View.GONE);
				}
				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price_current.setVisibility(View.GONE);
				}
				if (showPrice || showCurrentPrice) {
					holder.layout.setVisibility(View.VISIBLE);
				} else {
					holder.layout.setVisibility(View.GONE);
				}
				
				convertView.setTag(holder);
				
	        } else {
	        	holder = (SingleItemModuleViewHolder) convertView.getTag();
	        }
	        
	        Item item = showItems.get(position);
			// The image loads when the grid is still, or during a scroll if this position was
			// already requested, which lets an item seen before reappear without a placeholder.
			if (!isScroll || hasDownload.contains(position)) {
				// Only loads made while the grid is still are recorded here; the idle scroll pass
				// records the rest.
				if (!isScroll) {
					hasDownload.add(position);
				}
				holder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", 
						AppHelper.screenSizeKey, "explorer");
				LoadImage.displayImage(MousekeTools
    					.makeImageUrl(parentItem, item.getTime(), holder.pis), 
    					holder.spotliveImageView);
			} else {
				// Placeholder until the idle pass in the scroll listener loads the real image.
				holder.spotliveImageView.setImageResource(AppHelper.defaultImageResId);
			}
			
			String title = item.getTitle();
    		holder.txt_title.setText(title);
    		
    		String subtitle = item.getSubtitle();
    		holder.txt_subTitle.setText(subtitle);
    		
    		String option5 = item.getOption5();
    		String option6 = item.getOption6();
    		
    		// Both prices get the currency prefix from ShoppingPeople.RMB.
    		holder.txt_price.setText(ShoppingPeople.RMB + option5);
    		
    		holder.txt_price_current.setText(ShoppingPeople.RMB + option6);
        
	        return convertView;
		}
		
		public void setScrolling(boolean isScroll) {
			this.isScroll = isScroll;
		}
		
		/**
		 * Uses the first item to choose the cell height and the visible fields for the whole grid;
		 * with an empty list, the earlier flags and layout are kept.
		 */
		public void setShow(){
			if (showItems.size() != 0) {
				Item item = showItems.get(0);
				if (item != null) {
					
					// The height comes from MousekeTools for the cell width, so it keeps the
					// item's image proportions.
					int imageHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(gridview_item_img_w, item).getHeight();
					layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, imageHeight);
					layoutParams.gravity = Gravity.CENTER;
					
					String subtitle = item.getSubtitle().trim();
					String price = item.getOption5().trim();
					String price_current = item.getOption6().trim();
					
					if (MousekeTools.hideTitle(item)) {
						showTitle = false;
					} else {
						showTitle = true;
					}
					// A field that is empty or holds the text "null" after trimming hides that
					// view in every cell.
					if (subtitle.equals("") || subtitle.equals("null")) {
						showSubTitle = false;
					} else {
						showSubTitle = true;
					}
					// Each price view is shown if its own field has a value, and holder.layout is
					// shown whenever either price is.
					if (price.equals("") || price.equals("null")) {
						showPrice = false;
					} else {
						showPrice = true;
					}
					if (price_current.equals("") || price_current.equals("null")) {
						showCurrentPrice = false;
					} else {
						showCurrentPrice = true;
					}
				}
			}
		}
	}
	
}
