package com.dalrator.sdk.ui.module.base.refreshlist;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list the caller owns (the module's showList): setProducts hands it the list again
 * and changes show after notifyDataSetChanged. Subclasses write getView; grid adapters also get
 * the cell image width and decide in setShow what their cells show for the current data.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	/**
	 * May be null, which getCount treats as empty. It is the caller's own list, so its changes
	 * show after notifyDataSetChanged.
	 */
	protected List<T> data;
	/** width of a grid cell's image in pixels, set by GridViewModule */
	protected int imgWidth;
	/** for subclasses that inflate their rows; they set it from the parent's context */
	protected LayoutInflater inflater;

	public ListAdapter(List<T> data) {
		this.data = data;
	}

	/**
	 * Does not notify. The caller calls setShow and then notifyDataSetChanged.
	 */
	public void setProducts(List<T> data) {
		this.data = data;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	/**
	 * Called after new data arrived, before the list is redrawn. Rows shown the same way whatever
	 * the data need nothing here; adapters whose cells depend on the data (which texts and prices
	 * to show, image heights) work it out from the first items.
	 */
	public void setShow() {
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		// Only called for positions below getCount, so not while data is null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with an item when the data changes.
		return position;
	}

}
