package com.dalrator.sdk.ui.module.quanminmianfei;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * Lists the cover items of a life-insurance product, one line each, as split from the product's
 * P_ABLIGATIONS attribute. A null list shows no rows.
 */
public class ShouxianDescAdapter extends ListAdapter<String> {

	public ShouxianDescAdapter(List<String> descList) {
		super(descList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		// Styling is set only on a new view; a recycled TextView keeps its padding and color.
		if (textView == null) {
			textView = new TextView(parent.getContext());
			// 5dp in pixels, e.g. 10px at density 2; the sides get twice that.
			int pad = DensityUtil.dip2px(parent.getContext(), 5);
			textView.setPadding(pad * 2, pad, pad * 2, pad);
			textView.setTextColor(ThemeColors.normalTextColor);
		}
		textView.setText(getItem(position));
		return textView;
	}

}
