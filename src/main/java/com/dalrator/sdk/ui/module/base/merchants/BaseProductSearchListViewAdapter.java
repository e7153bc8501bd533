/*
 * Keeps a product list by reference and answers count, item and id from it, using the position as
 * id. getView is left to subclasses, which also get the context and a text size.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the found products for BaseProductSearchListViewModule; subclasses supply the rows.
 */
public abstract class BaseProductSearchListViewAdapter extends BaseAdapter {

	protected Context context;
	protected int currentTxtSize = AppConfig.defaultSpacing - 3;
	/**
	 * Starts empty so the count is 0 before setProducts; a null list also counts as 0 rows.
	 */
	private List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

	public BaseProductSearchListViewAdapter(Context context) {
		this.context = context;
	}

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
