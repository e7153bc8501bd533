/*
 * Keeps the goods list by reference and answers count, item and id from it, using the position as
 * id; getView is left to subclasses.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.widget.BaseAdapter;

import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the driver's goods (bids) for BaseProductsOfDriverListViewModule; subclasses supply the
 * rows.
 */
public abstract class BaseProductsOfDriverListViewAdapter extends BaseAdapter {

	/**
	 * Empty until setGoods is called, and a null list counts as 0 rows.
	 */
	private List<WuliushijieSijiGoods> goods = new ArrayList<WuliushijieSijiGoods>();

	public void setGoods(List<WuliushijieSijiGoods> goods) {
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
