package com.dalrator.sdk.ui.view.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its items.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * @param convertView a view of an earlier item to reuse, or null
	 * @return the item's view, or null when index is out of range
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
