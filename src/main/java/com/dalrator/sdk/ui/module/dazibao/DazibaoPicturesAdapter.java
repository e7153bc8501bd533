package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.ShowBigPicture;

/**
 * Grid adapter for the picture of a dazibao post (the post item's own image) in one cell of the
 * size the row computed; a tap opens it full screen.
 */
public class DazibaoPicturesAdapter extends BaseAdapter {
	private Context context;
	private Item item;
	private int gridViewSpace;
	private AbsListView.LayoutParams imgP;

	public DazibaoPicturesAdapter(Context context) {
		this.context = context;
	}

	public void setGridViewSpace(int gridViewSpace) {
		this.gridViewSpace = gridViewSpace;
	}

	public void setItem(Item item) {
		this.item = item;
		notifyDataSetChanged();
	}

	public void setImageItemSize(int width, int height) {
		imgP = new AbsListView.LayoutParams(width, height);
	}

	@Override
	public int getCount() {
		// At most one cell: the post's own image.
		return item == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpotliveImageView imageView;
		if (convertView == null) {
			imageView = new SpotliveImageView(context);
			// CENTER_CROP fills the cell and cuts the edges instead of leaving bars.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Half the space on each side puts the full space between cells: 10 gives 5px per
			// side. Only new cells get it, so later setGridViewSpace calls miss recycled ones.
			imageView.setPadding(gridViewSpace / 2, gridViewSpace / 2, gridViewSpace / 2, gridViewSpace / 2);
			convertView = imageView;
		} else {
			imageView = (SpotliveImageView) convertView;
		}
		// The size is set on every bind, as a recycled cell may belong to a post of another size.
		if (imgP != null)
			imageView.setLayoutParams(imgP);
		// Captured for the listener, so a tap opens the item this cell was bound to.
		final Item showItem = item;
		showItem.showImg(imageView, "explorer", null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops quick repeat taps so the picture is not opened twice.
				if (!AvoidDoubleClick.clickAble())
					return;
				Intent intent = new Intent(context, ShowBigPicture.class);
				intent.putExtra(ShowBigPicture.bigPictureIdKey, String.valueOf(showItem.getItemId()));
				intent.putExtra(ShowBigPicture.bigPictureTimeKey, showItem.getTime());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
