/*
 * Builds a vertical list in which each row shows one top-level item of the transaction as a group.
 * The row's first child item is a full-width square image and the remaining children sit in a
 * horizontal strip. setAndStart registers the module as the transaction's macro listener, and both
 * updateList and notifyMacro reload the top-level items through notifyListAdapter. The row adapter
 * and each row's strip adapter are created once and then refreshed with notifyDataSetChanged. Taps
 * on the main image or on a strip cell open the next screen for that child.
 */
package com.dalrator.sdk.ui.module;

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
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class StreamWayModule extends SpotliveModule implements
		NotifyMacroDataInterface {

	/**
	 * The list and its slide header are created here, before setAndStart adds them to
	 * currentLayout.
	 */
	public StreamWayModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	@Override
	public void updateList() {
		super.updateList();
		notifyListAdapter();
	}

	/**
	 * The module is set as macro interface and the transaction's macro mode is set to "3" before
	 * the base setup runs. The list must be in the layout before the slide module is added as its
	 * header.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		showSlide();
		hideSlidelayout();
		transaction.setMacroInterface(this);
		transaction.setUseAsMacro("3");
		this.transaction = transaction;
		super.setAndStart(this.transaction);
		currentLayout.addView(listView, params);
		listView.addHeaderView(slideViewModule);

	}

	boolean hasMountUseAsMacro = false;

	@Override
	public void notifyMacro() {
		notifyListAdapter();
	}

	Macro2MainAdapter macro2MainAdapter;

	private void notifyListAdapter() {
		// The outer field is replaced on each call, and the adapter reads this field in getCount
		// and getView, so notifyDataSetChanged alone lets it see the new list.
		showBrooklynItems = MousekeTools.getShowItems(
				transaction.getTransactionId(), 0, 1);
		AyLog.d("MacroBrookly", "size --> " + showBrooklynItems.size());
		// The adapter is created only once; on later notifications it is told the list changed.
		if (macro2MainAdapter == null) {
			macro2MainAdapter = new Macro2MainAdapter(showBrooklynItems);
			listView.setAdapter(macro2MainAdapter);
		} else {
			macro2MainAdapter.notifyDataSetChanged();
		}
	}

	List<Item> showBrooklynItems;

	class Macro2MainAdapter extends BaseAdapter {

		/**
		 * Main images are square at full screen width, for example 1080 x 1080 pixels on a
		 * 1080-pixel-wide screen.
		 */
		int image_w = SpotliveTabBarRootActivity.dm.widthPixels;
		int image_h = image_w;
		LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(
				image_w, image_h);
		LinearLayout.LayoutParams params_horizontalListView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		public Macro2MainAdapter(List<Item> showBrooklynItems) {
			params_horizontalListView.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			params_layout.bottomMargin = 1;

			titleSize = (int) MousekeTools.getRightSize(15, 12, 18);

			StreamWayModule.this.showBrooklynItems = showBrooklynItems;
		}

		@Override
		public int getCount() {
			return showBrooklynItems == null ? 0 : showBrooklynItems.size();
		}

		/**
		 * getItem returns the position and getItemId always returns 0; click handlers read items
		 * from their own lists instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		int titleSize;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder sh = null;
			// Rows are inflated once and reused through the view holder in their tag; titles are
			// hidden on inflation and this adapter never shows them.
			if (convertView == null) {
				sh = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.macro2_item_layout"), null);

				sh.txt_title = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.macro2_item_title"));
				sh.txt_subTitle = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.macro2_item_subTitle"));
				sh.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.macro2_item_main_img"));
				sh.spotliveImageView.setLayoutParams(params_layout);
				sh.horizontalListView = (HorizontalListView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.macro2_item_other_img_list"));
				sh.horizontalListView.setLayoutParams(params_horizontalListView);

				sh.txt_title.setVisibility(View.GONE);
				sh.txt_subTitle.setVisibility(View.GONE);

				convertView.setTag(sh);
			} else {
				sh = (SingleItemModuleViewHolder) convertView.getTag();
			}

			final Item note1 = showBrooklynItems.get(position);

			// Children of this row's item are queried on every bind. hItems.get(0) must be read
			// before setItems below, because setItems removes that element from this same list.
			final List<Item> hItems = MousekeTools.getShowItems(
					note1.getItemId(), 0, 1);
			// With no sub-items, the main image is hidden and its click listener removed.
			if (hItems.size() > 0) {
				sh.spotliveImageView.setVisibility(View.VISIBLE);
				final Item note11 = hItems.get(0);
				AyLog.d("notifyListAdapter", "note1-->" + note11.getTitle());

				sh.pis = MousekeTools.getImagePis(note11.getItemSid() + "",
						"0", AppHelper.imagePisParam,
						"wallpaper");
				BitmapDisplaySize size = new BitmapDisplaySize();
				size.setWidth(image_w);
				size.setHeight(image_h);
				String imgUrl = MousekeTools.makeImageUrl(parentItem,
						note11.getTime(), sh.pis);
				LoadImage.displayImage(imgUrl, sh.spotliveImageView);

				sh.spotliveImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AvoidDoubleClick.clickAble())
							return;
						displayNextLevel(note11.getItemId(), note11.getParentId(),
								note11.getType(), note11.getOption1(),
								note11.getSpotLayout());
					}
				});
			} else {
				sh.spotliveImageView.setVisibility(View.INVISIBLE);
				sh.spotliveImageView.setOnClickListener(null);
			}

			// A reused row keeps its strip adapter and only swaps in the new child list, so
			// scrolling does not rebuild adapters.
			if (sh.baseAdapter == null) {
				sh.baseAdapter = new Macro2ItemAdapter();
				((Macro2ItemAdapter) sh.baseAdapter).setItems(hItems);
				sh.horizontalListView.setAdapter(sh.baseAdapter);
			} else {
				((Macro2ItemAdapter) sh.baseAdapter).setItems(hItems);
				((Macro2ItemAdapter) sh.baseAdapter).notifyDataSetChanged();
			}
			// The listener is replaced on every bind. Because setItems shortened hItems in place,
			// position indexes the same list the strip shows: with 4 children, tapping cell 0
			// opens the second child.
			sh.horizontalListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (!AvoidDoubleClick.clickAble())
								return;
							Item item = hItems.get(position);
							item.displayNextModule(context);
						}
					});

			return convertView;
		}
	}

	class Macro2ItemAdapter extends BaseAdapter {
		List<Item> items = new ArrayList<Item>();
		Long itemId;
		/**
		 * Strip cells are a third of the screen width, for example 360 pixels on a 1080-pixel-wide
		 * screen.
		 */
		int w = SpotliveTabBarRootActivity.dm.widthPixels / 3;

		FrameLayout.LayoutParams params_item = new FrameLayout.LayoutParams(w,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		public Macro2ItemAdapter() {

		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
			SingleItemModuleViewHolder sh = null;
			if (convertView == null) {
				sh = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.macro2_h_listview_item"), null);
				sh.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.macro2_h_list_item_img"));
				convertView.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				// params_item is applied only when a cell is inflated, so a recycled cell keeps
				// the size it was given when created.
				convertView.setLayoutParams(params_item);

				convertView.setTag(sh);
			} else {
				sh = (SingleItemModuleViewHolder) convertView.getTag();
			}

			Item note = items.get(position);

			sh.pis = MousekeTools.getImagePis(note.getItemSid(),
					"1", AppHelper.imagePisParam,
					"mosaic");

			BitmapDisplaySize size = new BitmapDisplaySize();
			size.setWidth(w);
			size.setHeight(0);
			String imgUrl = MousekeTools
					.makeImageUrl(parentItem, note.getTime(), sh.pis);

			AyLog.d("水平List", "imageUrl-->" + imgUrl);
			LoadImage.displayImage(imgUrl, sh.spotliveImageView);

			return convertView;
		}

		/**
		 * Keeps the caller's list rather than a copy, so removing its first element also shortens
		 * the caller's list. The cell height comes from the first remaining item at width w. With
		 * one child or none the strip is empty and params_item stays unchanged.
		 */
		public void setItems(List<Item> items) {
			this.items = items;
			// The first item is already shown as the main image
			if (items.size() > 0) {
				items.remove(0);
			}

			if (this.items.size() > 0) {
				Item note1 = this.items.get(0);
				BitmapDisplaySize wh = MousekeTools
						.getBitmapDisplaySizeFromItemAndWidth(w, note1);
				int h = wh.getHeight();
				params_item = new FrameLayout.LayoutParams(w, h);
			}

		}
	}

}
