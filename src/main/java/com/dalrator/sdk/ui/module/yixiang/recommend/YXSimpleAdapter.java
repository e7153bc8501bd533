package com.dalrator.sdk.ui.module.yixiang.recommend;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

/**
 * Rows under the page's header of phone, name and amount: each row is a String[] of those three
 * cells, in that order, shown in three equal columns like the header. It starts with no rows
 * (getCount gives 0 for a null list); rows are handed over with setProducts.
 */
public class YXSimpleAdapter extends ListAdapter<String[]> {

	public YXSimpleAdapter() {
		super(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built only here, so a recycled view is always one of these three-cell rows.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			Context context = parent.getContext();
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			int pad = DensityUtil.dip2px(context, 8);
			row.setPadding(0, pad, 0, pad);
			for (int i = 0; i < 3; i++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextColor(ThemeColors.normalTextColor);
				// Width 0 with weight 1 splits the row into three equal columns.
				row.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// A null entry would throw on length; every row must be an array.
		String[] cells = getItem(position);
		// A short row leaves its missing cells blank rather than showing a recycled value.
		for (int i = 0; i < 3; i++) {
			((TextView) row.getChildAt(i)).setText(i < cells.length ? cells[i] : "");
		}
		return row;
	}

}
