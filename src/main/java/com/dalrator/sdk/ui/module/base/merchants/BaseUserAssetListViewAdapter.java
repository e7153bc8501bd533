/*
 * Keeps the product list by reference and answers count, item and id from it, using the position
 * as id; subclasses write getView.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.widget.BaseAdapter;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's asset products for BaseUserAssetListViewModule and
 * BaseMobinauteAssetListViewModule; subclasses supply the rows.
 */
public abstract class BaseUserAssetListViewAdapter extends BaseAdapter {

	private List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

	/**
	 * The list is not copied, so later changes made by the caller show after notifyDataSetChanged;
	 * null gives 0 rows.
	 */
	public void setProducts(List<MerchantsProduct> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
