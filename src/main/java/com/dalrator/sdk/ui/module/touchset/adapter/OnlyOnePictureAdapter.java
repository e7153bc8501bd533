/*
 * Supplies a list with one picture row per Item in showItems, each row sized to that picture's
 * display size for the available width. The width starts at the screen width, and setLayoutPad
 * narrows it by both paddings on each side, so setLayoutPad has to be called before rows are built
 * for the padding to count. getView inflates or reuses a row, pads the icon, sizes the row from
 * MousekeTools.getBitmapDisplaySizeFromItemAndWidth, and has the Item load its image into the
 * icon.
 */
package com.dalrator.sdk.ui.module.touchset.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class OnlyOnePictureAdapter extends BaseAdapter {

	public OnlyOnePictureAdapter(List<Item> showItems, Item parentItem) {
		super();
		this.showItems = showItems;
		list_w = SpotliveTabBarRootActivity.getScreenWidth();
		this.parentItem = parentItem;
	}

    // Whether convert views are reused
    private boolean fuyong = true;

    /**
     * When false, getView ignores convertView and inflates a fresh row on every call.
     */
    public void fuyongItem(boolean fuyong) {
        this.fuyong = fuyong;
    }

	List<Item> showItems;

	Item parentItem;

	int pad_total_layout = 0;
	int parentPad = 0;

	public void setLayoutPad(int pad_total_layout, int parentPad) {
		this.pad_total_layout = pad_total_layout;
		this.parentPad = parentPad;
		// Subtracts from the current list_w, so each call narrows it again; for example, screen
		// width 720 with pads 10 and 5 gives 720 - (10 + 5) * 2 = 690.
		list_w = list_w - (pad_total_layout + parentPad) * 2;
	}

	int list_w;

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
		ViewHolder holder;
		if (fuyong) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(parent.getContext(), ResourceIndex
						.getResourceId("R.layout.touch_onlyonepicture_item"),
						null);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.touch_onepicture_icon"));
				holder.icon.setPadding(pad_total_layout, pad_total_layout,
						pad_total_layout, pad_total_layout);
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.touch_onlyonepicture_item"), null);
			holder.icon = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.touch_onepicture_icon"));
			holder.icon.setPadding(pad_total_layout, pad_total_layout,
					pad_total_layout, pad_total_layout);
			convertView.setBackgroundColor(Color.WHITE);
			convertView.setTag(holder);
		}
		Item dataItem = showItems.get(position);
		BitmapDisplaySize sourceBitmap = MousekeTools
				.getBitmapDisplaySizeFromItemAndWidth(list_w, dataItem);
		// The row is the picture size plus the icon padding on both sides, so a 690 by 400 picture
		// with pad_total_layout 10 gives a 710 by 420 row.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				sourceBitmap.getWidth() + pad_total_layout * 2,
				sourceBitmap.getHeight() + pad_total_layout * 2);
		convertView.setLayoutParams(layoutParams);

		dataItem.showImg(holder.icon, "flyer", parentItem);

		return convertView;
	}

	private class ViewHolder {

		SpotliveImageView icon;

	}

}
