/*
 * Renders the list for this module by plugging its own StreamlineAdapter into
 * BaseSyncItemListModule once the base class has been started. Each row shows the item's image
 * sized to the screen width, plus its title unless the item asks to hide it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ThemeBigtripModule extends BaseSyncItemListModule {

	public ThemeBigtripModule(Context context) {
		super(context);

	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		// The adapter is created after super.setAndStart, so the base module is set up before the
		// list receives it.
		streamlineAdapter = new StreamlineAdapter(context);
		setListAdapter(streamlineAdapter);
	}

	private StreamlineAdapter streamlineAdapter;

	class StreamlineAdapter extends BaseSyncItemAdapter {

		public StreamlineAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			SingleItemModuleViewHolder holder = null;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(ThemeBigtripModule.this.context,
						ResourceIndex.getResId("R.layout.bigtrip_list_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex.getResId("R.id.bigtrip_item_img"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceIndex.getResId("R.id.bigtrip_item_title"));
				holder.txt_title.setTextSize(AppHelper.baseTextSize - 1);
				holder.txt_title.setTextColor(ThemeColors.slateGray);
				//去除线条
				if(SpotLiveEngine.SecretKey.equals("5513719eb971e") || CurrentApp.currentAppIsHigpa()){
					convertView.findViewById(ResourceIndex.getResId("R.id.bigtrip_item_line")).setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// The image size comes from the screen width and the item. It is set on every bind
			// because recycled rows can hold a different item.
			BitmapDisplaySize displaySize = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(
							SpotliveTabBarRootActivity.getScreenWidth(), item);
			holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(displaySize.getWidth(), displaySize.getHeight()));
			// Only "1" hides the title. Any other value shows it, and the explicit VISIBLE resets
			// a recycled row that was hidden.
			if (item.getHideTitle().equals("1")) {
				holder.txt_title.setVisibility(View.GONE);
			} else {
				holder.txt_title.setVisibility(View.VISIBLE);
				holder.txt_title.setText(item.getTitle());
			}
			// The image type is "slide", or "wallpaper" when currentAppIsHigpa() is true.
			String resURL = "slide";
			if (CurrentApp.currentAppIsHigpa()) {
				resURL = "wallpaper";
			}
			item.showImg(holder.spotliveImageView, resURL, ThemeBigtripModule.this.parentItem);
			return convertView;
		}

	}

	/**
	 * Left empty, so this module adds no selection items of its own.
	 */
	@Override
	protected void initSelectItems() {
	}
}
