/*
 * Shows the current transaction's items in a two-column grid under a slide banner header, with
 * each cell's image, title, subtitle and two point prices. setAndStart loads showItems, builds the
 * grid and adapter, and sends taps to displayNextLevel; updateList reloads the items and refreshes
 * the adapter. Images load lazily: during a fling or drag, cells not yet in hasDownload get a
 * placeholder, and when scrolling stops the scroll listener loads the visible cells and records
 * their indexes.
 */
package com.dalrator.sdk.ui.module.yxbb;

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
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class YXBBMallModule extends SpotliveModule {

	private HeaderGridView gridview;
	private List<Item> showItems;
	private BluetwinsAdapter bluetwinsAdapter;
	/**
	 * Indexes into showItems whose image has been requested, shared by getView and the idle scroll
	 * handler.
	 */
	private List<Integer> hasDownload = new ArrayList<Integer>();
	/**
	 * Gap and grid padding are each a sixtieth of the screen width, for example 18 px on a 1080 px
	 * screen.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	/**
	 * Cell width leaves room for three gaps (left padding, middle spacing, right padding): with
	 * 1080 and 18 this is (1080 - 54) / 2 = 513.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - verticalSpacing * 3) / 2;

	public YXBBMallModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	private void initShowItems() {
		if (showItems == null)
			showItems = new ArrayList<Item>();
		// The old list is emptied and then replaced by a fresh query result; the adapter reads the
		// field on each call, so it sees the new list.
		showItems.clear();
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

		// Items must be loaded before the adapter is built, since setShow and getCount read
		// showItems.
		initShowItems();
		showSlide(true);

		getBackGroundViewModule().setBackgroundColor(ThemeColors.paleGray);

		// The callback reads bluetwinsAdapter when it fires, so it relies on the adapter created
		// below already existing by then.
		slideViewModule.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {

			@Override
			public void showSlide() {
				bluetwinsAdapter.notifyDataSetChanged();
			}

			@Override
			public void hideSlide() {

			}
		});

		gridview = (HeaderGridView) View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_gridview"), null);

		gridview.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setVerticalSpacing(verticalSpacing);
		gridview.setHorizontalSpacing(verticalSpacing);

		// The slide module becomes the grid header, which is why the click and scroll handlers
		// shift grid positions by two against showItems.
		gridview.addHeaderView(slideViewModule);

		currentLayout.addView(gridview, params);

		bluetwinsAdapter = new BluetwinsAdapter(context);

		// setShow runs before setAdapter so that the first getView calls already use its image
		// height and visibility flags.
		bluetwinsAdapter.setShow();

		gridview.setAdapter(bluetwinsAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Inside the double-click guard, the tapped item's next level opens; with the
				// header offset, grid position 5 opens showItems entry 3.
				if (AvoidDoubleClick.clickAble()) {
					// the header row takes the first two grid positions
					item = showItems.get(index - 2);
					displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
				}
			}
		});

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				switch (scrollState) {
				// On stop, each visible child that carries a view holder gets its image unless its
				// index is already in hasDownload; children without a tag are skipped.
				case SCROLL_STATE_IDLE:
					try {
						bluetwinsAdapter.setScrolling(false);

						int firstVisiblePosition = listView.getFirstVisiblePosition();
						int count = listView.getChildCount();
						// One try block encloses the whole loop, so an exception on one child,
						// such as an out-of-range index, skips the remaining children.
						for (int i = 0; i < count; i++) {
							View view = listView.getChildAt(i);
							Object obj = view.getTag();
							if (obj != null) {
								SingleItemModuleViewHolder viewHolder = (SingleItemModuleViewHolder) obj;

								// Maps a grid child back to showItems: first visible position 4
								// and child 1 give index 3.
								int index = firstVisiblePosition + i - 2;
								if (!hasDownload.contains(index)) {
									Item item = showItems.get(index);
									// Idle reload uses the same "explorer" size and getItemSid as
									// getView, so the image after a scroll stop matches the grid cell.
									viewHolder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", AppHelper.screenSizeKey, "explorer");
									String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), viewHolder.pis);

									LoadImage.displayImage(url, viewHolder.spotliveImageView);

									hasDownload.add(index);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SCROLL_STATE_FLING:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void updateList() {
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		super.updateList();
	}

	/**
	 * Binds showItems entries to grid cells; setShow takes the image height and which text views
	 * show once, from the first item, for every cell.
	 */
	class BluetwinsAdapter extends BaseAdapter {
		int count;
		Context context;
		LinearLayout.LayoutParams layoutParams;
		android.widget.AbsListView.LayoutParams layoutParams_mainlayout;

		int textSize;

		boolean showTitle = false;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;

		@Override
		public int getCount() {
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public BluetwinsAdapter(Context context) {
			this.context = context;

			// Square cells until setShow replaces these params with the first item's image height.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);

			// Other text sizes derive from this: with a defaultSpacing of 15, the title is 12, the
			// subtitle and current price 11, and the original price 9.
			textSize = AppHelper.defaultSpacing - 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder viewHolder = null;
			if (convertView == null) {
				// Layout params and visibility are applied only when a cell is inflated, so flags
				// changed by a later setShow reach only newly inflated cells, while recycled ones
				// keep their setup.
				viewHolder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"), null);
				viewHolder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.bluetwins_img"));
				viewHolder.spotliveImageView.setLayoutParams(layoutParams);

				viewHolder.layout = (RelativeLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_layout"));

				viewHolder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_title"));

				viewHolder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));

				viewHolder.txt_price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_original"));
				viewHolder.txt_price_current = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.bluetwins_price_discount"));
				// setFlags replaces the paint's flags, so anti-aliasing is set together with the
				// strike-through that marks the original price.
				viewHolder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.txt_title.setLines(2);
				viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder.txt_subTitle.setSingleLine();

				viewHolder.txt_title.setTextSize(textSize);
				viewHolder.txt_subTitle.setTextSize(textSize - 1);
				viewHolder.txt_price.setTextSize(textSize - 3);
				viewHolder.txt_price_current.setTextSize(textSize - 1);

				viewHolder.txt_price_current.setTextColor(ThemeColors.scarletRed);
				viewHolder.txt_title.setTextColor(ThemeColors.slateGray);
				viewHolder.txt_subTitle.setTextColor(ThemeColors.slateGray);
				viewHolder.txt_price.setTextColor(ThemeColors.slateGray);

				if (showTitle) {
					viewHolder.txt_title.setVisibility(View.VISIBLE);
				} else {
					viewHolder.txt_title.setVisibility(View.GONE);
				}
				if (showSubTitle) {
					viewHolder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					viewHolder.txt_subTitle.setVisibility(View.GONE);
				}
				if (showPrice) {
					viewHolder.txt_price.setVisibility(View.VISIBLE);
				} else {
					viewHolder.txt_price.setVisibility(View.GONE);
				}
				if (showCurrentPrice) {
					viewHolder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					viewHolder.txt_price_current.setVisibility(View.GONE);
				}
				if (!showPrice && !showCurrentPrice) {
					viewHolder.layout.setVisibility(View.GONE);
				} else {
					viewHolder.layout.setVisibility(View.VISIBLE);
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			Item item = showItems.get(position);
			// While scrolling, a cell not loaded before shows the placeholder; a cell already in
			// hasDownload is loaded again from its URL.
			if (isScroll && !hasDownload.contains(position)) {
				viewHolder.spotliveImageView.setImageResource(AppHelper.noImageResId);
			} else {
				if (!isScroll) {
					// Recording the position lets later scrolling load this cell's image instead
					// of showing a placeholder.
					hasDownload.add(position);
				}
				viewHolder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", AppHelper.screenSizeKey, "explorer");
				String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), viewHolder.pis);

				LoadImage.displayImage(url, viewHolder.spotliveImageView);
			}

			String title = item.getTitle();
			viewHolder.txt_title.setText(title);

			String subtitle = item.getSubtitle();

			viewHolder.txt_subTitle.setText(subtitle);

			String price = item.getOption5();
			String price_current = item.getOption6();

			viewHolder.txt_price.setText("积分：" + price);
			viewHolder.txt_price_current.setText("积分：" + price_current);

			return convertView;
		}

		/**
		 * Set by the scroll listener: true during a fling or touch scroll, false once idle.
		 */
		private boolean isScroll = false;

		public void setScrolling(boolean isScroll) {
			this.isScroll = isScroll;
		}

		/**
		 * With an empty list nothing changes, so the square params and any earlier flags stay.
		 */
		public void setShow() {
			int imgHeight = 0;
			if (showItems.size() != 0) {
				Item item = showItems.get(0);
				if (item != null) {
					// Height comes from MousekeTools for the cell width and this first item; every
					// cell then uses it.
					imgHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(gridview_item_img_w, item).getHeight();
					layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, imgHeight);

					String subtitle = item.getSubtitle().trim();
					String price = item.getOption5().trim();
					String price_current = item.getOption6().trim();

					if (MousekeTools.hideTitle(item)) {
						showTitle = false;
					} else {
						showTitle = true;
					}
					// A blank value and the literal text "null" both count as absent.
					if (subtitle.equals("") || subtitle.equals("null")) {
						showSubTitle = false;
					} else {
						showSubTitle = true;
					}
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
