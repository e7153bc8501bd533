/*
 * Builds a three-tab screen backed by a FragmentTabHost, with labels taken from M_ZZ_MyTudi.texts.
 * initMySelfView inflates the layout and binds the tab host to the child fragment manager and the
 * content container, then adds the tabs. Each tab gets a custom indicator view from getView and a
 * fragment class from fragmentArray at the same index. The tab host must be set up before addTabs
 * runs.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.fragment.base.BaseFragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute1Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute2Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.Tribute3Fragment;
import com.dalrator.sdk.ui.module.zizhuan.jingong.TributeFragment;
import com.dalrator.sdk.ui.module.zizhuan.mytudi.M_ZZ_MyTudi;

public class ZZ_JingongFragment extends BaseFragment {
	/**
	 * Root layout returned from initMySelfView; it holds the tab host.
	 */
	private LinearLayout main;
	// 底部导航栏
	private FragmentTabHost fragmentTabHost;
	// 底部fragment
	private TributeFragment[] fragmentArray;

	// 得到View
	private View getView(int i) {
		// Builds the indicator for tab i with its label from M_ZZ_MyTudi.texts[i]. The divider
		// line is hidden only when i is 2, the last of the three tabs, and shown on the others.
		LinearLayout view = (LinearLayout) View
				.inflate(getActivity(), ResourceIndex
						.getResourceId("R.layout.tribute_btn_layout"), null);
		TextView textView = (TextView) view.findViewById(ResourceIndex
				.getResourceId("R.id.tribute_btn_txt"));
		textView.setText(M_ZZ_MyTudi.texts[i]);

		if (i == 2) {
			view.findViewById(
					ResourceIndex.getResourceId("R.id.tribute_btn_line"))
					.setVisibility(View.GONE);
		} else {
			view.findViewById(
					ResourceIndex.getResourceId("R.id.tribute_btn_line"))
					.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void initFragmentArray() {
		// The array order must match the order of M_ZZ_MyTudi.texts, because addTabs pairs them by
		// index.
		fragmentArray = new TributeFragment[] { new Tribute1Fragment(),
				new Tribute2Fragment(), new Tribute3Fragment() };

	}

	private void addTabs() {
		initFragmentArray();

		// The loop is bounded by the texts length but also indexes fragmentArray, so texts can
		// hold at most three entries.
		for (int i = 0; i < M_ZZ_MyTudi.texts.length; i++) {
			TabHost.TabSpec specs;
			{
				specs = fragmentTabHost.newTabSpec(M_ZZ_MyTudi.texts[i])
						.setIndicator(getView(i)); // 名称与内容初始化

			}
			// FragmentTabHost takes a class and creates its own fragment, so the instances in
			// fragmentArray serve only to supply getClass.
			fragmentTabHost.addTab(specs, fragmentArray[i]
					.getClass(), null);
		}
	}

	@Override
	public View initCustomHeadView() {
		// Returning null means no custom header view is used.
		return null;
	}

	@Override
	public View initMySelfView() {
		main = (LinearLayout) View.inflate(getActivity(), ResourceIndex
				.getResourceId("R.layout.zizhuan_tribute"), null);
		fragmentTabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost); // 底部导航栏
		// setup binds the host to the child fragment manager and the maincontent container, and
		// must run before any tab is added.
		fragmentTabHost.setup(getActivity(),
				getChildFragmentManager(), ResourceIndex.getResourceId("R.id.maincontent")); // 绑定View
		addTabs();
		return main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
		}
	}

}
