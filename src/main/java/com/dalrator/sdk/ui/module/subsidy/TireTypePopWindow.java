/*
 * Shows a list of strings as a drop-down popup. The constructor inflates the popmenu layout,
 * connects PopAdapter to itemList and wraps the view in a full-screen PopupWindow that closes when
 * its root view is touched. Callers fill the list with the add methods, set a click listener on
 * the ListView, and call showAsDropDown, which sizes the list to at most half the screen height
 * before showing it. Only clearViews notifies the adapter of data changes.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * popwindow
 *
 */
public class TireTypePopWindow {
	private PopupWindow popupWindow;
	private ListView listView;
	private Context context;
	private List<String> itemList;
	PopAdapter popAdapter;

	public TireTypePopWindow(Context context) {
		this.context = context;
		itemList = new ArrayList<String>();
		View view = LayoutInflater.from(context).inflate(ResourceIndex.getResourceId("R.layout.popmenu"), null);
		
		listView = (ListView) view.findViewById(ResourceIndex.getResourceId("R.id.popmenuListView"));
		popAdapter=new PopAdapter();
		listView.setAdapter(popAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(listView);//设置列表高度
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		applyHeightCap();
		// Returns false so the touch still reaches the views below after the popup is dismissed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 // A non-null background is what lets PopupWindow handle outside touches and the back key
		 // on older platform versions.
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Measures the list from its children; if it is shorter than half the screen it wraps content,
	 * otherwise it is fixed at half, which is 960 pixels on a 1920-pixel-high screen.
	 */
	private void applyHeightCap() {
		MousekeTools.setListViewHeightBasedOnChildren(listView);
		if(listView.getLayoutParams().height<SpotliveTabBarRootActivity.getScreenHeight()/2){
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SpotliveTabBarRootActivity.getScreenHeight()/2));
		}
	}

	public void addItem(String item) {
		this.itemList.add(item);
	}
	
	/**
	 * Inserts at index positions from the end, with 0 treated as 3, and skips strings already
	 * present; with 5 items, index 2 inserts at position 3, and an index above the size makes add
	 * throw.
	 */
	public void addItemFromIndex(String item, int index) {
		if(index == 0){
			index = 3;
		}
		int size = itemList.size();
		boolean flag=false;
		for (int i = 0; i < size; i++) {
			if(itemList.get(i).equals(item)){
				flag=true;
				break;
			}
		}
		if(!flag){
			itemList.add(size - index, item);
		}
	}

	/**
	 * Replaces the contents without notifying the adapter.
	 */
	public void addItems(List<String> items) {
		if (itemList != null) {
			itemList.clear();
		}
		for (String string : items) {
			itemList.add(string);
		}
	}
	

	/**
	 * Empties the list and refreshes the adapter, then removes the popup background.
	 */
	public void clearViews() {
		if (itemList != null) {
			itemList.clear();
		}
		popAdapter.notifyDataSetChanged();
		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(null);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public int getSize() {
		return itemList != null ? itemList.size() : 0;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * The height is recomputed on each show so it reflects the current items; the vertical offset
	 * comes from the popmenu_yoff dimension, and update applies the focus and outside-touch
	 * settings made after showing.
	 */
	public void showAsDropDown(View parent) {
		applyHeightCap();
		popupWindow.showAsDropDown(parent, 0, context.getResources()
				.getDimensionPixelSize(ResourceIndex.getResourceId("R.dimen.popmenu_yoff")));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Reads the outer itemList directly, so changes to that list show up only after the adapter is
	 * notified.
	 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(ResourceIndex.getResourceId("R.layout.pomenu_item"), null);
				convertView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.menu_item_bg"));
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.popmenu_item_txt"));
				holder.img_right = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.popmenu_item_right_img"));
				holder.groupItem.setTextColor(ThemeColors.mediumGray);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.groupItem.setText(itemList.get(position));
			holder.img_right.setImageResource(ResourceIndex.getResourceId("R.drawable.right_jiantou_popmenu"));
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
			ImageView img_right;
		}
	}
}
