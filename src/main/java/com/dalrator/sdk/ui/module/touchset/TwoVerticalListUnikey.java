/*
 * Builds a touch-set module: a titled block with two side-by-side vertical lists of child items,
 * each row showing a title, a two-line subtitle and a thumbnail. getView builds the view tree once
 * and returns that same tree on every call. initView needs that tree, so it runs after getView; it
 * loads the current item's children, sets the title and calls setPart3Adapter. That method trims
 * the children to itemCount and deals them alternately into a left and a right list. Each list has
 * its own TwoVerticalListAdapter and a click listener that opens the tapped item's next screen.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class TwoVerticalListUnikey extends TouchParent implements TouchSetItemInterface {

	private TextView part3Title;
	private LinearLayout twoVerticalLayout;
	private RelativeLayout part3TitleLayout;
	private LinearLayout fengexianLayout_part3;
	private LinearLayout fengexianLayout_part3_bottom;
	private AyListView part3_listview_left;
	private AyListView part3_listview_right;
	/**
	 * Shared MATCH_PARENT params, used when adding the title block and the list row to
	 * twoVerticalLayout.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Each adapter is created on the first non-empty setPart3Adapter call and reused afterwards,
	 * with notifyDataSetChanged for new data.
	 */
	private TwoVerticalListAdapter macroPart3LeftAdapter;
	private TwoVerticalListAdapter macroPart3RightAdapter;

	private LinearLayout listLayout;
	private LinearLayout ver;
	private List<Item> showItems;

	public TwoVerticalListUnikey(Context mContext) {
		super(mContext);
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		// This branch sets the inherited itemCount cap to 20; setPart3Adapter uses that cap to
		// trim the list.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			itemCount = 20;
		}
	}

	/**
	 * Adapter for one column; rows are built by hand with a view holder and rebound on every
	 * getView call.
	 */
	class TwoVerticalListAdapter extends BaseAdapter {
		List<Item> part3Items;
		int textSize = 14;
		/**
		 * Thumbnail side in pixels, two thirds of AppHelper.thumbnailBase with integer division: a
		 * base of 100 gives 66.
		 */
		int imgSize = AppHelper.thumbnailBase * 2 / 3;
		/**
		 * Width left for the text column: half the screen minus the thumbnail and five paddings;
		 * with a 1080-pixel screen, imgSize 180 and padding 10, that is 540 - 180 - 50 = 310.
		 */
		int textWidth = SpotliveTabBarRootActivity.dm.widthPixels / 2
				- imgSize - pad_total_layout * 5;
		/**
		 * Scratch fields, overwritten each time a new row is built; a row is later reached through
		 * the holder stored in its tag, not through these fields.
		 */
		LinearLayout layout;
		LinearLayout reLayout;
		Context context;

		public TwoVerticalListAdapter(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Clears the list this adapter held before taking the new one, unless it is the same list.
		 * A caller must not keep using the old one, because it is emptied here.
		 */
		public void setPart3Items(List<Item> part3Items) {
			if (this.part3Items != null && this.part3Items != part3Items) {
				this.part3Items.clear();
				this.part3Items = null;
			}
			this.part3Items = part3Items;
		}

		@Override
		public int getCount() {
			// Needs setPart3Items to have run first; setPart3Adapter calls it before setAdapter.
			return part3Items.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the Item; the click handlers look items up in their
			// own lists instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			SingleItemModuleViewHolder thumbnailHolder;

			// A row is built only when the list offers no recycled view; a recycled row keeps its
			// holder in the tag.
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(pad_total_layout, pad_total_layout, pad_total_layout, pad_total_layout);

				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(textWidth, imgSize));
				reLayout.setOrientation(LinearLayout.VERTICAL);

				thumbnailHolder = new SingleItemModuleViewHolder();
				thumbnailHolder.spotliveImageView = new SpotliveImageView(context);
				thumbnailHolder.txt_title = new TextView(context);
				thumbnailHolder.txt_subTitle = new TextView(context);
				thumbnailHolder.txt_title.setPadding(0, 0, pad_total_layout,0);
				thumbnailHolder.txt_subTitle.setPadding(0, 0, pad_total_layout,0);
				 
				thumbnailHolder.txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				thumbnailHolder.txt_subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
				

				// Title and subtitle each take half the thumbnail height, so the text block is as
				// tall as the image beside it.
				reLayout.addView(thumbnailHolder.txt_title, new FrameLayout.LayoutParams(textWidth, imgSize/2));
				reLayout.addView(thumbnailHolder.txt_subTitle, new FrameLayout.LayoutParams(textWidth, imgSize/2));
				thumbnailHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				thumbnailHolder.txt_subTitle.setGravity(Gravity.CENTER_VERTICAL);

                layout.addView(reLayout);
				layout.addView(thumbnailHolder.spotliveImageView,
						new FrameLayout.LayoutParams(imgSize, imgSize));
				layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(thumbnailHolder);
			} else {
				thumbnailHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			Item item = part3Items.get(position);
			// Colors, line limits and ellipsizing are set on every bind, not only at creation, so
			// a recycled row never keeps another item's styling.
			thumbnailHolder.txt_title.setTextColor(item.getTitleColor());
			thumbnailHolder.txt_subTitle.setTextColor(item.getSubTitleColor());
            thumbnailHolder.txt_title.setSingleLine();
			thumbnailHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			
			thumbnailHolder.txt_subTitle.setLines(2);
			thumbnailHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);

			thumbnailHolder.txt_title.setText(item.getTitle());
			thumbnailHolder.txt_subTitle.setText(item.getSubtitle());

			// Image loading uses the outer module's parentItem, which initView sets to the current
			// item before the adapters are filled.
			item.showImg(thumbnailHolder.spotliveImageView, "explorer", parentItem);

			return convertView;
		}
	}

	/**
	 * Builds, from top to bottom: the inflated title block, a 1-pixel divider, a horizontal row
	 * holding the two lists split by a 1-pixel line, and a bottom divider.
	 */
	private void initPart3Layout(Context mContext) {

		// One translucent gray drawable (alpha 60 of 255) is shared by both horizontal dividers.
		Drawable backgroundDrawable = new ColorDrawable(0xFF888888);
		backgroundDrawable.setAlpha(60);
		twoVerticalLayout = (LinearLayout) View.inflate(mContext,
				ResourceIndex.getResourceId("R.layout.macro_bottom_layout"), null);
		 
		twoVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		twoVerticalLayout.setLayoutParams(mParams);

		fengexianLayout_part3 = new LinearLayout(mContext);
		fengexianLayout_part3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part3.setBackgroundDrawable(backgroundDrawable);

		listLayout = new LinearLayout(mContext);
		listLayout.setOrientation(LinearLayout.HORIZONTAL);

		part3_listview_left = new AyListView(mContext);
		part3_listview_right = new AyListView(mContext);

		ver = new LinearLayout(mContext);
		ver.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		ver.setBackgroundColor(mContext.getResources().getColor(
				ResourceIndex.getResourceId("R.color.login_gray")));

		// Each list is half the screen width less two paddings, which matches the row's
		// two-padding inset on each side.
		listLayout.addView(
				part3_listview_left,
				new FrameLayout.LayoutParams(SpotliveTabBarRootActivity.dm.widthPixels / 2
						- pad_total_layout * 2,
						FrameLayout.LayoutParams.WRAP_CONTENT));
		listLayout.addView(ver, new FrameLayout.LayoutParams(1,
				FrameLayout.LayoutParams.MATCH_PARENT));
		listLayout.addView(
				part3_listview_right,
				new FrameLayout.LayoutParams(SpotliveTabBarRootActivity.dm.widthPixels / 2
						- pad_total_layout * 2,
						FrameLayout.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(pad_total_layout * 2, 0, pad_total_layout * 2, 0);

		fengexianLayout_part3_bottom = new LinearLayout(mContext);
		fengexianLayout_part3_bottom
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part3_bottom.setBackgroundDrawable(backgroundDrawable);

		part3TitleLayout = (RelativeLayout) View.inflate(mContext,
				ResourceIndex.getResourceId("R.layout.macro_more_layout"), null);
		part3Title = (TextView) part3TitleLayout
				.findViewById(ResourceIndex.getResourceId("R.id.macro_more_title"));
		part3Title.setTextColor(ThemeColors.slateGray);

		twoVerticalLayout.addView(part3TitleLayout, params);
		twoVerticalLayout.addView(fengexianLayout_part3);
		twoVerticalLayout.addView(listLayout, params);
		twoVerticalLayout.addView(fengexianLayout_part3_bottom);

	}

	/**
	 * Trims showItems to itemCount and deals the result out by index: with 5 items, indices 0, 2
	 * and 4 go left and 1 and 3 go right, so the left column holds the extra item when the count
	 * is odd.
	 */
	private void setPart3Adapter(Item item) {

		final List<Item> itemLeft = new ArrayList<Item>();
		final List<Item> itemRight = new ArrayList<Item>();

		List<Item> tempItems = new ArrayList<Item>();
		int size = showItems.size();
		if (size <= itemCount) {
			// No copy is made here, but only the fresh itemLeft and itemRight lists reach the
			// adapters, so setPart3Items clearing an old list never empties showItems.
			tempItems = showItems;
		} else {
			for (int i = 0; i < itemCount; i++) {
				tempItems.add(showItems.get(i));
			}
		}
		// With no items nothing changes: the adapters and listeners keep whatever an earlier call
		// gave them.
		if (size != 0) {
			int len = tempItems.size();
			for (int i = 0; i < len; i++) {
				if (i % 2 == 0) {
					itemLeft.add(tempItems.get(i));
				} else {
					itemRight.add(tempItems.get(i));
				}
			}
			if (macroPart3LeftAdapter == null) {
				macroPart3LeftAdapter = new TwoVerticalListAdapter(mContext);
				macroPart3LeftAdapter.setPart3Items(itemLeft);
				part3_listview_left.setAdapter(macroPart3LeftAdapter);
			} else {
				macroPart3LeftAdapter.setPart3Items(itemLeft);
				macroPart3LeftAdapter.notifyDataSetChanged();
			}

			if (macroPart3RightAdapter == null) {
				macroPart3RightAdapter = new TwoVerticalListAdapter(mContext);
				macroPart3RightAdapter.setPart3Items(itemRight);
				part3_listview_right.setAdapter(macroPart3RightAdapter);
			} else {
				macroPart3RightAdapter.setPart3Items(itemRight);
				macroPart3RightAdapter.notifyDataSetChanged();
			}

			// The listeners are replaced on each call and capture this call's lists, so click
			// positions match what the adapters show; a non-numeric item type makes
			// Integer.parseInt throw.
			part3_listview_left
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (AvoidDoubleClick.clickAble()) {
								Item item_left = itemLeft.get(position);
								MousekeTools.displayNextUi(item_left.getItemId(), item_left.getParentId(), 
										Integer.parseInt(item_left.getType()), item_left.getOption1(),
										item_left.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
							}
						}
					});

			part3_listview_right
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (AvoidDoubleClick.clickAble()) {
								Item item_right = itemRight.get(position);
								MousekeTools.displayNextUi(item_right.getItemId(), item_right.getParentId(), 
										Integer.parseInt(item_right.getType()), item_right.getOption1(),
										item_right.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
							}
						}
					});
		}
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	/**
	 * Stores the item and builds the view tree only on the first call; later calls return the same
	 * layout, so initView must follow to refresh its contents.
	 */
	@Override
	public View getView(Item item) {
		this.item = item;
		if (twoVerticalLayout == null) {
			initPart3Layout(mContext);
		}
		return twoVerticalLayout;
	}

	/**
	 * Must run after getView, because it uses part3TitleLayout and part3Title built there; it also
	 * sets parentItem, which row image loading reads.
	 */
	@Override
	public void initView() {
		parentItem = item;
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		part3TitleLayout.setPadding(pad_total_layout, pad_total_layout,
					pad_total_layout, pad_total_layout);

		if (MousekeTools.hideTitle(item)) {
			part3TitleLayout.setVisibility(View.GONE);
		} else {
			part3TitleLayout.setVisibility(View.VISIBLE);
		}
		part3Title.setText(item.getTitle());
		setPart3Adapter(item);
	}
}
