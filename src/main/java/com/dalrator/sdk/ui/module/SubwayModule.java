/*
 * Shows a module's items as a three-column picture grid added to the layout after a slide view,
 * and opens the next level when a cell is tapped. setAndStart builds the grid and attaches a
 * MosaicAdapter that asks the engine's model handler for the count and items of the current
 * transaction on each call. updateList makes that adapter refresh, so new data reaches the grid
 * through fresh getCount and getView calls.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

public class SubwayModule extends SpotliveModule {
	public SubwayModule(Context context) {
		super(context);
		// The slide view is made here so that setAndStart can add it to the layout.
		slideViewModule = new SlideViewModule(context);
	}

	@Override
	public void ayRecycle() {

	}

	DalratorGridView gridview;

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (gridview != null) {
			gridview = null;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		showSlide();
		gridview = (DalratorGridView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.mosaic_gridview"), null);
		// Three columns share the screen width less 70 dp; e.g. 1080 px at density 3 gives (1080 -
		// 210) / 3 = 290 px per column.
		gridview.setColumnWidth((SpotliveTabBarRootActivity.getScreenWidth() - DensityUtil
				.dip2px(context, 70)) / 3);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		hasSlideCurrentLayout.addView(slideViewModule,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		// Added after the slide view, so the grid comes later in the container's child order; it
		// uses the inherited layout params.
		hasSlideCurrentLayout.addView(gridview, params);
		adapter = new MosaicAdapter(context);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Taps that come too soon after the last one are dropped; the item is looked up by
				// grid position, and its id, parent id, type, option and layout go to
				// displayNextLevel.
				if (AvoidDoubleClick.clickAble()) {
					item = SpotLiveEngine.spotliveModelHandler
							.getItemAtPosition(SubwayModule.this.transaction, position);
					displayNextLevel(item.getItemId(), item.getParentId(),
							item.getType(), item.getOption1(),
							item.getSpotLayout());
				}
			}
		});
	}

	MosaicAdapter adapter;

	class MosaicAdapter extends BaseAdapter {
		Context context;

		public MosaicAdapter(Context context) {
			this.context = context;
		}

		int count;

		@Override
		public int getCount() {
			// The size is read anew on every call, so notifyDataSetChanged picks up added or
			// removed items.
			count = SpotLiveEngine.spotliveModelHandler
					.getItemIdListSize(transaction);
			return count;
		}

		@Override
		public Object getItem(int position) {
			// The position stands in for the item; getView fetches the real item from the model
			// handler.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			if (view == null) {
				holder = new SingleItemModuleViewHolder();
				view = View.inflate(context, ResourceIndex.getResourceId("R.layout.mosaic_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.ItemImage"));
				holder.txt_title = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.ItemText"));
				// The title is hidden when the cell is made and nothing here shows it again, so
				// cells show only pictures.
				holder.txt_title.setVisibility(View.GONE);
				view.setTag(holder);
			} else
				holder = (SingleItemModuleViewHolder) view.getTag();
			Item item = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(transaction, position);
			// The image is requested only when the position equals the number of children the grid
			// holds at that moment.
			if (parent.getChildCount() == position) {
				holder.pis = MousekeTools.getImagePis(item.getItemSid(), "1",
						ServerConfig.screenSizeKey, "mosaic");
				LoadImage.displayImage(MousekeTools.makeImageUrl(parentItem,
						item.getTime(), holder.pis), holder.spotliveImageView);
			}
			return view;
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// The adapter is null until setAndStart has run, so an earlier update runs only the base
		// update.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
