/*
 * Shows the items under the current transaction as a tappable list inside a padded, bordered box
 * whose height is three fifths of the screen. setAndStart loads the items, nests the list inside
 * two layouts and attaches an adapter that reads showItems. Tapping a row opens that item's
 * module. updateList reloads showItems and redraws, so the adapter reflects the last load.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class VanillaModule extends SpotliveModule {

	private VanillaAdapter vanillaAdapter;
	private LinearLayout vanilla_linearLayout;
	private RelativeLayout z_layout;
	/**
	 * Fixed height of the box and the list, e.g. 1920 * 3 / 5 = 1152 pixels on a 1920 pixel tall
	 * screen. Multiplying before dividing means only one rounding happens.
	 */
	private int vanilla_hight;
	private List<Item> showItems;
	private BaseListView ayListView;

	public VanillaModule(Context context) {
		super(context);
		vanilla_linearLayout = new LinearLayout(context);
		z_layout = new RelativeLayout(context);
		vanilla_hight = SpotliveTabBarRootActivity.getScreenHeight() * 3 / 5;
		ayListView = new BaseListView(context);

	}

	/**
	 * The field is replaced by the list MousekeTools returns, so the adapter, which reads the
	 * field, sees the new items once notified.
	 */
	private void initShowItems() {
		if (null == showItems) {
			showItems = new ArrayList<Item>();
		}
		showItems.clear();
		showItems = MousekeTools.getShowItems(
				transaction.getTransactionId(), 0, 1);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(vanilla_linearLayout);
		allViewsInLayout.add(z_layout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initShowItems();
		int screenwidth = SpotliveTabBarRootActivity.getScreenWidth();
		// One percent of the screen width, e.g. 10 pixels at 1080, used as padding on the list and
		// the inner box; the outer layout doubles it left and right.
		int margin = screenwidth / 100;
		ayListView.setPadding(margin, margin, margin, margin);
		vanilla_linearLayout
				.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.shape_bottom_corner_no_top_line"));
		vanilla_linearLayout.setOrientation(LinearLayout.VERTICAL);
		vanilla_linearLayout.addView(ayListView, new FrameLayout.LayoutParams(
				-1, vanilla_hight));
		vanilla_linearLayout.setPadding(margin, margin, margin, margin);
		z_layout.addView(vanilla_linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				vanilla_hight));
		z_layout.setGravity(Gravity.CENTER);
		z_layout.setPadding(margin * 2, margin, margin * 2, margin);
		currentLayout.addView(z_layout, params);

		vanillaAdapter = new VanillaAdapter();
		ayListView.setAdapter(vanillaAdapter);
		ayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Positions from the listener count header views, so those are subtracted
					// before indexing showItems. The result is stored in the inherited item field
					// before its module opens.
					int headersSize = ayListView.getHeaderViewsCount();
					int numberSub = position - headersSize;
					item = showItems.get(numberSub);
					item.displayNextModule(context);
				}
			}
		});
	}

	@Override
	public void updateList() {
		initShowItems();
		// The adapter exists only after setAndStart, so an earlier updateList just reloads the
		// items.
		if (null != vanillaAdapter) {
			vanillaAdapter.notifyDataSetChanged();
		}
		super.updateList();
	}

	class VanillaAdapter extends BaseAdapter {

		public VanillaAdapter() {
		}

		@Override
		public int getCount() {
			return showItems.size();
		}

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
			// Title and image views are looked up once per inflated row and kept in the tag for
			// reuse.
			SingleItemModuleViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(), ResourceIndex
						.getResourceId("R.layout.pomenu_item"), null);
				viewHolder = new SingleItemModuleViewHolder();
				viewHolder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.popmenu_item_img"));
				viewHolder.txt_login_title = (TextView_Login) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.popmenu_item_txt"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = showItems.get(position);
			viewHolder.txt_login_title.setText(item.getTitle());
			String image = item.getImage();
			// images are hidden for one specific app key
			boolean show_img = SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY_PLACEHOLDER") ? false
					: true;
			// The image view is shown only when the item's image value is the string true and
			// images are allowed for this app. Otherwise it is removed from the layout, so the
			// title takes its space.
			if (null != image && "true".equals(image) && show_img) {
				viewHolder.spotliveImageView.setVisibility(View.VISIBLE);
				item.showImg(viewHolder.spotliveImageView, "vanilla",
						parentItem);
			} else {
				viewHolder.spotliveImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
