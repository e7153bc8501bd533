/*
 * Builds one page of the recommendation pager. It inflates a layout looked up by name through
 * ResourceIndex, writes fixed column headings, attaches a list adapter and tints three bottom
 * labels with the theme colour. onCreateView runs the three init steps in order over the same
 * inflated view, and none of them stores anything in fields, so every page this class builds
 * starts out the same.
 */
package com.dalrator.sdk.ui.module.yixiang.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.view.BaseListView;

public class YXRecommendFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the returned view to its container
        // itself.
        View view = inflater.inflate(ResourceIndex.getResourceId("R.layout.yx_recommend"), container, false);

        initHead(view);
        initList(view);
        initBottom(view);
        return view;
    }

    private void initHead(View view) {
        TextView item_phone = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_phone"));
        TextView item_name = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_name"));
        TextView item_money = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_item_money"));

        // The header captions are fixed strings (phone number, name, amount), not read from
        // resources.
        item_phone.setText("手机号");
        item_name.setText("姓名");
        item_money.setText("金额");
    }

    private void initList(View view) {

        BaseListView mListView = (BaseListView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_list"));
        // A new adapter instance is attached each time the view is created.
        mListView.setAdapter(new YXSimpleAdapter());
    }

    private void initBottom(View view) {
        LinearLayout buttomView = (LinearLayout) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_layout"));
        // The bottom bar is made visible here whatever visibility the layout declares.
        buttomView.setVisibility(View.VISIBLE);
        TextView btm_1 = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_1"));
        TextView btm_2 = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_2"));
        TextView btm_3 = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.yx_recommend_btm_3"));
        btm_1.setTextColor(ThemeColors.resolveThemeColor());
        btm_2.setTextColor(ThemeColors.resolveThemeColor());
        btm_3.setTextColor(ThemeColors.resolveThemeColor());
    }

}
