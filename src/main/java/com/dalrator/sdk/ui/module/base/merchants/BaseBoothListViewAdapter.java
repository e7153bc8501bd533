/*
 * Base list adapter over a booth list. Count and items come from the list given to setItems, while
 * getView returns null, so subclasses supply the rows.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;

import java.util.ArrayList;
import java.util.List;

public class BaseBoothListViewAdapter extends BaseAdapter {

	private List<Merchants> booths;

	public Context mContext;

	public BaseBoothListViewAdapter(Context context) {
		this.mContext = context;
		booths = new ArrayList<Merchants>();
	}

	@Override
	public int getCount() {
		return booths.size();
	}

	@Override
	public Object getItem(int position) {
		return booths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	protected int txtSize = AppConfig.defaultSpacing - 3;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;

	}

	/**
	 * Stores the given list itself without copying it or notifying the view; a null list makes
	 * getCount throw.
	 */
	public void setItems(List<Merchants> items) {
		this.booths = items;
	}
}
