/*
 * Shows a two-level drop-down picker in a PopupWindow: a left list of L1 keys and a right list
 * holding the L2 keys of the chosen L1, or only the right list after setL2List. Callers fill it
 * with setL1List or setL2List, which also size both lists, set a PopChooseListener and then call
 * showAsDropDown. Choosing an L2 row, or an L1 row that has no L2 entries, reports that entry's
 * action value, title and field together with the stored click layout, then dismisses. Both
 * adapters and both click handlers read the shared l1List and l2List fields, and an L1 click
 * repoints l2List at the chosen entry's own list.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL1;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL2;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class LoveCityPopWindow {
	private Context context;

	private PopupWindow popupWindow;

	private BaseListView leftListView;
	private BaseListView rightListView;

	private L1Adapter l1Adapter;
	private L2Adapter l2Adapter;

	private List<AyfoBoothKeysL1> l1List = new ArrayList<AyfoBoothKeysL1>();
	private List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();

	/**
	 * True after setL2List and false after setL1List; it picks a white rather than light gray
	 * background for the right list and its rows.
	 */
	private boolean singleList = false;

	private PopChooseListener chooseListener;

	/**
	 * Cap on how many rows tall the lists are made.
	 */
	private final static int maxLines = 7;

	/**
	 * Layout handed over by showAsDropDown and passed back unchanged to the listener.
	 */
	private LinearLayout clickLayout;

	public LoveCityPopWindow(Context context) {
		this.context = context;
		View menuView = LayoutInflater.from(context).inflate(
				ResourceIndex.getResourceId("R.layout.merchants_pop"), null);
		leftListView = (BaseListView) menuView
				.findViewById(ResourceIndex
						.getResourceId("R.id.merchants_left_list"));
		rightListView = (BaseListView) menuView
				.findViewById(ResourceIndex
						.getResourceId("R.id.merchants_right_list"));

		l1Adapter = new L1Adapter();
		l2Adapter = new L2Adapter();
		leftListView.setAdapter(l1Adapter);
		rightListView.setAdapter(l2Adapter);

		MousekeTools.setListViewHeightBasedOnChildren(leftListView);

		leftListView.setFocusableInTouchMode(true);
		leftListView.setFocusable(true);
		rightListView.setFocusableInTouchMode(true);
		rightListView.setFocusable(true);

		// A touch that reaches the root menu view closes the popup; returning false leaves the
		// event unconsumed.
		menuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});

		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		setListViewClick();
	}

	/**
	 * Marks only the item at position as chosen and clears the rest; a position outside the list
	 * clears every item.
	 */
	private void choosePositionForL1(List<AyfoBoothKeysL1> data, int position) {
		int length = data.size();
		for (int i = 0; i < length; i++) {
			AyfoBoothKeysL1 item = data.get(i);
			if (i == position) {
				item.isChoose = true;
			} else {
				item.isChoose = false;
			}
		}
	}

	/**
	 * Rows to show are the larger of the L1 count and the biggest L2 count, capped at maxLines;
	 * for 3 L1 items whose L2 lists hold 2, 9 and 4 entries, max(3, 9) = 9 is capped to 7.
	 */
	private int getShowLines(List<AyfoBoothKeysL1> data) {
		int length = data.size();
		int maxL2lines = 0;
		for (int i = 0; i < length; i++) {
			AyfoBoothKeysL1 boothl1 = data.get(i);
			int l2Count = boothl1.l2List.size();

			maxL2lines = l2Count > maxL2lines ? l2Count : maxL2lines;
		}
		int showLines = length > maxL2lines ? length : maxL2lines;
		showLines = showLines > maxLines ? maxLines : showLines;

		return showLines;
	}

	private int getShowLinesOnlyL2(List<AyfoBoothKeysL2> l2List) {
		int length = l2List.size();
		int showLines = length > maxLines ? maxLines : length;

		return showLines;
	}

	/**
	 * Inflates and measures every row unconstrained, adds one divider between each pair of rows,
	 * writes the sum into the list's own height and returns it; for 4 rows of 40px with a 1px
	 * divider it gives 160 + 3 = 163. Without an adapter it returns 0.
	 */
	private int getTotalHeightofListView(ListView listView) {
		int totalHeight = 0;
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View mView = adapter.getView(i, null, listView);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}

			LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			totalHeight = params.height;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
		return totalHeight;
	}

	private void setListViewClick() {
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight is updated first so that l1Adapter, refreshed at the end of both
				// branches, draws the new selection.
				choosePositionForL1(l1List, position);

				AyfoBoothKeysL1 keyl1 = l1List.get(position);
				l2List = keyl1.l2List;

				// An L1 entry with no children is itself the final choice and reports its noData
				// action value and field.
				if (l2List.size() == 0) {
					if (chooseListener != null)
						chooseListener.onChoose(keyl1.noDataActionValue,
								keyl1.showTitle, keyl1.noDataActionField,
								clickLayout);
					dismiss();
				} else {
					l2Adapter.notifyDataSetChanged();
				}

				l1Adapter.notifyDataSetChanged();
			}
		});

		rightListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes the current l2List, which is the list the right adapter is
				// showing.
				String actionValue = l2List.get(position).actionValue;

				if (chooseListener != null) {
					chooseListener.onChoose(actionValue, l2List.get(position).showTitle, l2List.get(position).actionField, clickLayout);
				}
				dismiss();
			}
		});
	}

	/**
	 * Gives both lists the same height, computed as the average row height times showLines; a
	 * measured total of 163 over 4 rows gives 40 by integer division, and with 7 lines that makes
	 * 280.
	 */
	private void updateListViewLayoutP(int leftWidth, int rightWidth,
			int showLines) {

		leftListView
				.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.menu_item_bg"));

		if (singleList) {
			rightListView.setBackgroundColor(ThemeColors.white);
		} else {
			rightListView.setBackgroundColor(ThemeColors.lightGray);
		}

		int totalHeightofListView = getTotalHeightofListView(leftListView);
		int itemCount = l1Adapter.getCount();
		// With no L1 rows, the row height is taken from the right list instead.
		if (itemCount == 0) {
			totalHeightofListView = getTotalHeightofListView(rightListView);
			itemCount = l2Adapter.getCount();
		}

		// height of one row times the number of rows to show
		int lHeight = itemCount == 0 ? 0
				: (totalHeightofListView / itemCount) * showLines;

		LayoutParams params1 = new LinearLayout.LayoutParams(leftWidth,
				lHeight);
		LayoutParams params2 = new LinearLayout.LayoutParams(rightWidth,
				lHeight);
		leftListView.setLayoutParams(params1);
		rightListView.setLayoutParams(params2);
	}

	/**
	 * Drops the popup's background drawable.
	 */
	public void clearViews() {
		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(null);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Storing the list and clearing singleList happen before the empty check, so an empty list
	 * leaves l2List, the selection and the sizes as they were.
	 */
	public void setL1List(List<AyfoBoothKeysL1> l1List) {
		this.l1List = l1List;
		singleList = false;

		final int itemCount = l1List.size();
		if (itemCount == 0)
			return;
		choosePositionForL1(l1List, 0);

		// The left list takes 4/9 of the screen width and the right list takes the rest; 1080px
		// splits into 480 and 600.
		int screenMinus49Width = SpotliveTabBarRootActivity.getScreenWidth();
		int leftWidth = screenMinus49Width * 4 / 9;
		int rightWidth = screenMinus49Width - leftWidth;
		if (itemCount > 0) {
			// The first L1 entry starts out chosen, so its L2 list fills the right side.
			this.l2List = l1List.get(0).l2List;
			l2Adapter.notifyDataSetChanged();
		}
		l1Adapter.notifyDataSetChanged();

		int showLines = getShowLines(l1List);

		updateListViewLayoutP(leftWidth, rightWidth, showLines);
	}

	/**
	 * Shows only the right list at full screen width; the left list gets a width of 0.
	 */
	public void setL2List(List<AyfoBoothKeysL2> l2List) {
		this.l2List = l2List;
		singleList = true;

		int screenMinus49Width = SpotliveTabBarRootActivity.getScreenWidth();
		int leftWidth = 0;
		int rightWidth = screenMinus49Width;

		l2Adapter.notifyDataSetChanged();

		int showLines = getShowLinesOnlyL2(l2List);
		updateListViewLayoutP(leftWidth, rightWidth, showLines);
	}

	public void setPopChooseListener(PopChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	/**
	 * The vertical offset comes from a dimension resource; focus and outside touch are set after
	 * showing, and update() applies them to the open popup.
	 */
	public void showAsDropDown(LinearLayout clickLayout, View parent) {
		this.clickLayout = clickLayout;
		popupWindow.showAsDropDown(parent, 0, context.getResources()
				.getDimensionPixelSize(
						ResourceIndex.getResourceId("R.dimen.popmenu_yoff")));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The dismiss listener is attached on each show and calls onDismiss however the popup
		// closes.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (chooseListener != null) {
					chooseListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Reads l1List each time it is called, so replacing that field and notifying is enough to
	 * change its contents.
	 */
	private final class L1Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return l1List.size();
		}

		@Override
		public Object getItem(int position) {
			return l1List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The background set on inflation is replaced below on every bind by a color that
			// follows isChoose.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIndex.getResourceId("R.layout.popmenu_city_item"),
						null);
				convertView
						.setBackgroundResource(ResourceIndex
								.getResourceId("R.drawable.menu_item_bg"));

				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(ThemeColors.mediumGray);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AyfoBoothKeysL1 item = l1List.get(position);
			holder.groupItem.setText(item.showTitle);

			if (item.isChoose) {
				holder.groupItem.setTextColor(ThemeColors.resolveThemeColor());
				convertView.setBackgroundColor(ThemeColors.lightGray);
			} else {
				holder.groupItem.setTextColor(ThemeColors.mediumGray);
				convertView.setBackgroundColor(ThemeColors.white);
			}
			return convertView;
		}
	}

	/**
	 * Reads the current l2List field each time, so repointing it and notifying switches the right
	 * list's contents.
	 */
	private final class L2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return l2List.size();
		}

		@Override
		public Object getItem(int position) {
			return l2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIndex.getResourceId("R.layout.popmenu_city_item"),
						null);

				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(ThemeColors.mediumGray);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AyfoBoothKeysL2 item = l2List.get(position);
			holder.groupItem.setText(item.showTitle);
			if (singleList) {
				convertView.setBackgroundColor(ThemeColors.white);
			} else {
				convertView.setBackgroundColor(ThemeColors.lightGray);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView groupItem;
	}

	/**
	 * onChoose receives an action value, a title and a field name, plus the layout given to
	 * showAsDropDown, which is null if that method was never called.
	 */
	public interface PopChooseListener {
		void onChoose(String itemId, String showText, String resField,
				LinearLayout l);

		void onDismiss();
	}
}
