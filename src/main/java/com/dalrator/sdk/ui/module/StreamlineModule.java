/*
 * Shows a module's items as a vertical list of picture cards with optional title and subtitle
 * lines. setAndStart must run first: after the base list setup it installs a StreamlineAdapter and
 * turns off left pulling. The adapter binds each row from getItem and sizes the picture to the
 * screen width minus a padding margin on both sides.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class StreamlineModule extends BaseSyncItemListModule {
	/**
	 * Created in setAndStart, so it is null until the module has started.
	 */
	private StreamlineAdapter streamlineAdapter ;
	
	public StreamlineModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		streamlineAdapter = new StreamlineAdapter(context);
		setListAdapter(streamlineAdapter);
		pullableListView.canPullLeft(false);
	}

	class StreamlineAdapter extends BaseSyncItemAdapter {
		/**
		 * Padding in pixels, applied on every side of the row layout and subtracted twice from the
		 * picture width; it is 1/45 of the screen width, e.g. 1080 / 45 = 24.
		 */
		private int pad = 0;
		public StreamlineAdapter(Context context) {
			super(context);
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 45;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			SingleItemModuleViewHolder holder = null;
			// A recycled row already carries its view holder in the tag, so inflating and view
			// lookups happen once per row view.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(StreamlineModule.this.context, ResourceIndex.getResourceId("R.layout.streamline_listview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.stream_listview_item_img"));
				holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.stream_listview_item_title"));
				holder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.stream_listview_item_subtitle"));
				convertView.findViewById(ResourceIndex.getResourceId("R.id.stream_layout")).setPadding(pad, pad, pad, pad);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// The width passed in is the screen width less both side paddings, e.g. 1080 - 2 * 24
			// = 1032; the returned size sets both dimensions of the picture.
			BitmapDisplaySize imgSize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(SpotliveTabBarRootActivity.getScreenWidth() - pad * 2, item);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight());
			holder.spotliveImageView.setLayoutParams(params);
			// Visibility is set in both branches because a recycled row may still show the state
			// of the item it held before.
			if (MousekeTools.hideTitle(item)) {
				holder.txt_title.setVisibility(View.GONE);
			} else {
				holder.txt_title.setVisibility(View.VISIBLE);
				holder.txt_title.setText(item.getTitle());
			}
			// An empty subtitle hides its line; the subtitle must not be null, since equals is
			// called on it.
			if (item.getSubtitle().equals("")) {
				holder.txt_subTitle.setVisibility(View.GONE);
			} else {
				holder.txt_subTitle.setVisibility(View.VISIBLE);
					holder.txt_subTitle.setText(item.getSubtitle());
			}
			item.showImg(holder.spotliveImageView, "streamline", StreamlineModule.this.parentItem);
			return convertView;
		}

	}

	@Override
	protected void initSelectItems() {
	}
}
