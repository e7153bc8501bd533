package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the synced items of a BaseSyncItemListModule; getItem gives an Item. Subclasses
 * write getView.
 */
public abstract class BaseSyncItemAdapter extends BaseAdapter {

	protected Context context;
	private List<Item> items = new ArrayList<Item>();

	public BaseSyncItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept, not copied, so in-place changes show after notifyDataSetChanged.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// setItems may pass null; the adapter then reports no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id changes when the list is reordered.
		return position;
	}

}
