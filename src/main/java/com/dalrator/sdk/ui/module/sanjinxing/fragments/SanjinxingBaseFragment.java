/*
 * Builds, in onCreate, a layout that holds a pull-to-refresh list view and a no-data label, and
 * keeps the paging state that subclasses read. The pull listener sets currentState to REFRESH or
 * LoadMore before it calls the matching abstract request method, and subclasses use that state to
 * pick the page and decide how to merge results. The first automatic load happens in
 * setUserVisibleHint once mainLayout exists. After that, hasSync stops the load from repeating
 * unless AppHelper.featureFlagOne is set.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class SanjinxingBaseFragment extends Fragment {

	/**
	 * Values for currentState; the pull listener sets the value before each request so subclasses
	 * know whether to replace or append.
	 */
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	public int nextPage;
	protected RelativeLayout mainLayout;
	protected PullToRefreshLayout refreshLayout;
	protected PullableListView pullableListView;
	private TextView nodata;
	private int currentTag;
	/**
	 * Text size for the no-data label and for subclass rows, three less than
	 * AppHelper.defaultSpacing.
	 */
	protected int currentTxtSize = AppHelper.defaultSpacing - 3;
	/**
	 * Becomes true through syncOver after the first automatic refresh.
	 */
	protected boolean hasSync = false;

	public SanjinxingBaseFragment() {
		// Field initializers run before the constructor body, so nextPage starts at firstPage,
		// which is 1.
		nextPage = firstPage;
	}

	/**
	 * initRefreshListView must run before refreshLayout is added to the main view, and nodata must
	 * be found before hideNodataLayout uses it.
	 */
	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.sanjinxing_base_fragment"), null);
		initRefreshListView();
		nodata = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.sjx_base_fragment_nodata"));
		LinearLayout mainView = (LinearLayout) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.sjx_base_fragment_main"));
		mainView.addView(refreshLayout);
		hideNodataLayout();

		nodata.setTextSize(currentTxtSize);
		nodata.setTextColor(ThemeColors.slateGray);

	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						currentState = REFRESH;
						sendRefreshRequest(true, pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						sendLoadMoreRequest(true, pullToRefreshLayout);
					}
				});
		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndex.getResourceId("R.id.personal_space_listview"));
		ColorDrawable divider = new ColorDrawable(ThemeColors.paleGray);
		pullableListView.setDivider(divider);
		// Dividers are 1 px tall unless CurrentApp.currentAppIsWuliushijie() is true; in that case
		// they are one thirtieth of the screen width, for example 36 px on a 1080 px wide screen.
		int dividerHeight = 1;
		if (CurrentApp.currentAppIsWuliushijie()) {
			dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		}
		pullableListView.setDividerHeight(dividerHeight);
	}

	protected void hideNodataLayout() {
		nodata.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the fragment was marked visible before its layout existed, replaying the hint here
		// starts the deferred first load.
		if (getUserVisibleHint() && !hasSync) {
			setUserVisibleHint(true);
		}
		return mainLayout;
	}

	public abstract void sendLoadMoreRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	public abstract void sendRefreshRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	public void setFragmentTag(int tag) {
		this.currentTag = tag;
	}

	/**
	 * This may be called before onCreate; the refresh then waits until the view is created.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Load once when first shown, or again whenever the shared flag asks for it
		if (mainLayout != null && ((getUserVisibleHint() && !hasSync) || AppHelper.featureFlagOne)) {
			// The load passes a null layout, so no pull animation is finished, and clearing the
			// flag afterwards makes it trigger only once.
			sendRefreshRequest(false, null);
			syncOver();
			AppHelper.featureFlagOne = false;
		}
	}

	protected void showNodataLayout(String hintStr) {
		nodata.setVisibility(View.VISIBLE);
		// A null or empty hint falls back to the standard no-data text.
		if (hintStr != null && !hintStr.equals("")) {
			nodata.setText(hintStr);
		} else {
			nodata.setText(MousekeTools.getTextFromResId(getActivity(),
					"_ui_no_data_"));
		}
	}

	public void syncOver() {
		hasSync = true;
	}

	/**
	 * Empty hook that subclasses override to redraw their views.
	 */
	public void updateUiView() {
	}
}
