/*
 * Backs a left-hand menu of Item titles, drawing one selected row in the primary color on a
 * selected background. setMenuList supplies the list that getCount and getView read directly, so
 * it has to be set before the list view asks for rows. setSelectPosition records the chosen row
 * and redraws.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.List;

public class FastOrderMenuAdapter extends BaseAdapter {

	Context context;
	List<Item> menuList;
	/**
	 * Starts at 0, so the first row is highlighted until another is chosen.
	 */
	int currentPosition = 0;
	LinearLayout layout;

	public FastOrderMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();
			layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.fast_order_menu_item"), null);
			vh.title = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.fast_order_menu_item_title"));
			vh.title.setGravity(Gravity.CENTER);
			vh.title.setSingleLine();
			vh.title.setEllipsize(TextUtils.TruncateAt.END);
			vh.title.setTextSize(AppHelper.defaultSpacing - 4);
			
			layout.setTag(vh);
			convertView = layout;
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.title.setText(menuList.get(position).getTitle());
		
		// Both branches set background and color so a recycled row never keeps the old highlight.
		if(currentPosition == position) {
			vh.title.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_select"));
			vh.title.setTextColor(ThemeColors.getPrimaryColor());
		}else {
			vh.title.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_unselect"));
			vh.title.setTextColor(ThemeColors.textColor);
		}

		return convertView;
	}

	/**
	 * 设置列表数据
	 * 
	 * @param menuList
	 */
	public void setMenuList(List<Item> menuList) {
		// Only the reference is stored and nothing is notified; a caller that swaps the list after
		// attaching must call notifyDataSetChanged.
		this.menuList = menuList;
	}

	/**
	 * 记录用户选中的左侧菜单以刷新列表右侧的数据
	 * 
	 * @param position
	 */
	public void setSelectPosition(int position) {
		currentPosition = position;
		// Redraws every visible row so the previous selection loses its highlight.
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView title;
	}
}
