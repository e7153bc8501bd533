/*
 * One page of the consumption pager. It inflates a list layout, fills the three header cells with
 * fixed column titles for phone number, name and amount, attaches a new YXConsumeAdapter to the
 * list, and colors the three bottom rule texts with the theme color. It reads no arguments, so
 * each page it builds looks the same.
 */
package com.dalrator.sdk.ui.module.yixiang.consume;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.view.BaseListView;

public class YXConsumeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(ResourceIndex.getResourceId("R.layout.yx_recommend"), container,false);
		initHead(rootView);
		initList(rootView);
		initBottom(rootView);
		return rootView;
	}
	private void initBottom(View rootView) {
		TextView rule_1=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_1"));
		TextView rule_2=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_2"));
		TextView rule_3=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_3"));
		rule_1.setTextColor(ThemeColors.resolveThemeColor());
		rule_2.setTextColor(ThemeColors.resolveThemeColor());
		rule_3.setTextColor(ThemeColors.resolveThemeColor());
	}
	private void initList(View rootView) {
		BaseListView listView=(BaseListView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_list"));
		// A new adapter is made on each view creation, and it receives no data from this fragment.
		YXConsumeAdapter adapter=new YXConsumeAdapter();
		listView.setAdapter(adapter);
	}
	private void initHead(View rootView) {
		TextView phone=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_phone"));
		TextView name=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_name"));
		TextView money=(TextView)rootView.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_money"));
		phone.setText("手机号");
		name.setText("姓名");
		money.setText("金额");
	}
}
