/*
 * Builds a popup menu whose content is a ListView filled by the inner adapter, which reads the
 * functions field on every call, so setFunctions only has to swap that field and notify. The item
 * click listener goes straight to the ListView, so it receives the tapped row's position in the
 * functions list.
 */
package com.dalrator.sdk.ui.view.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of functions (share, favorite...), one row per Function with its icon and
 * name. A tap on a row goes to the OnPopItemClickListener with the row's position; tapping outside
 * closes the menu.
 */
public class FunctionPopWindow extends PopupWindow {

	private Context context;
	private List<Function> functions = new ArrayList<Function>();
	private FunctionAdapter adapter;
	private ListView listView;

	public FunctionPopWindow(Context context) {
		super(context);
		this.context = context;
		// 140 dp converted to pixels with the display density; at density 2 the menu is 280 px
		// wide.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
				context.getResources().getDisplayMetrics());
		listView = new ListView(context);
		listView.setBackgroundColor(Color.argb(230, 50, 50, 50));
		listView.setDivider(new ColorDrawable(Color.argb(80, 255, 255, 255)));
		listView.setDividerHeight(1);
		adapter = new FunctionAdapter();
		listView.setAdapter(adapter);
		setContentView(listView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The list is kept, not copied; call again after changing an entry to redraw the rows.
	 */
	public void setFunctions(List<Function> functions) {
		this.functions = functions;
		adapter.notifyDataSetChanged();
	}

	public void setOnPopItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	private class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list from setFunctions shows as zero rows, so getItem and getView are not
			// asked for any position.
			return functions == null ? 0 : functions.size();
		}

		@Override
		public Object getItem(int position) {
			return functions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Padding of 10 dp; the icon is a square of twice this, 20 dp.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			LinearLayout row;
			ImageView icon;
			TextView name;
			// Recycled rows find their views by child index (icon at 0, name at 1), so the order
			// of the addView calls below must stay.
			if (convertView == null) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				icon = new ImageView(context);
				row.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
				name = new TextView(context);
				name.setTextColor(Color.WHITE);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				name.setPadding(pad, 0, 0, 0);
				row.addView(name);
			} else {
				row = (LinearLayout) convertView;
				icon = (ImageView) row.getChildAt(0);
				name = (TextView) row.getChildAt(1);
			}
			Function function = functions.get(position);
			// An imgRes of 0 means no icon. GONE lets the name move left, and VISIBLE must be set
			// again because a recycled row may arrive with its icon hidden.
			if (function.imgRes != 0) {
				icon.setImageResource(function.imgRes);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			name.setText(function.name);
			return row;
		}
	}
}
