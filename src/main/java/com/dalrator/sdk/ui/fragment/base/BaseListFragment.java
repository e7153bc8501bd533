/*
 * Provides a generic paged pull-to-refresh list that subclasses feed with data. The list layout
 * becomes the BaseFragment's own view. Pull gestures set currentState and call the subclass's
 * getData. notifySuccessResult merges results into allList and showList according to currentState,
 * lets the subclass filter showList, pushes it to the adapter and ends the pull indicator. The
 * first load comes from setUserVisibleHint through firstGetData.
 */
package com.dalrator.sdk.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseListFragment<T> extends BaseFragment {

	@Override
	public View initCustomHeadView() {
		return null;
	}

	/**
	 * This is called from BaseFragment.onCreate, before this class's onCreate creates the lists.
	 */
	public View initMySelfView() {
		initRefreshListView();
		return mainLayout;
	}

	protected ListAdapter listViewAdapter;
	RelativeLayout mainLayout;
	private TextView noDate;
	private PullToRefreshLayout refreshLayout;
	protected PullableListView pullableListView;

	protected abstract void filterShowList();

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	public static final int REFRESH = 0x001;
	public static final int LoadMore = 0x002;

	public List<T> allList;
	public List<T> showList;

	/**
	 * Selects the page that getCurrentPage returns and the branch the result handlers take.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The page to request on the next load more; each refresh resets it to firstPage + 1.
	 */
	public int nextPage = firstPage;

	private boolean canRefresh = true;
	private boolean canLoadMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList = new ArrayList<T>();
		allList = new ArrayList<T>();
	}

	private void initRefreshListView() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(), ResourceIndex
				.getResourceId("R.layout.pull_list_fragment"), null);
		noDate = (TextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pull_list_fragment_nodate"));

		refreshLayout = (PullToRefreshLayout) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.personal_space"));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// When loading more, or in the branch below refreshing, is turned off, the
				// indicator ends at once and no request is made.
				if (canLoadMore) {
					currentState = LoadMore;
					getData(true, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (canRefresh) {
					currentState = REFRESH;
					getData(true, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.refreshFinish(0);
				}
			}
		});

		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.personal_space_listview"));
	}

	protected void checkForums() {
		if (showList != null && showList.size() > 0) {
			noDate.setVisibility(View.GONE);
		} else {
			noDate.setVisibility(View.VISIBLE);
		}
	}

	public abstract void getData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	public abstract void firstGetData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	protected void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	protected void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	protected void setContralVisibleHint(boolean contralVisibleHint) {
		this.contralVisibleHint = contralVisibleHint;
	}

	/**
	 * REFRESH gives firstPage and LoadMore gives nextPage; any other state gives 0.
	 */
	protected int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;

		default:
			break;
		}
		return page;
	}

	protected void setListAdapter(ListAdapter adapter) {
		listViewAdapter = adapter;
		pullableListView.setAdapter(adapter);
	}

	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.notifyDataSetChanged();
		}
	}

	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout
						.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * Redraws the unchanged showList and ends the indicator.
	 */
	protected void notifyFailedResult(PullToRefreshLayout pullToRefreshLayout) {
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}

	protected void notifySuccessResult(List<T> result, PullToRefreshLayout pullToRefreshLayout) {
		if (result != null) {
			if (result.size() == 0) {
				// An empty page marks the end on the pull layout, and a non-empty one clears that
				// mark.
				refreshLayout.isTheEnd = true;
			} else {
				refreshLayout.isTheEnd = false;
			}
			switch (currentState) {
			case REFRESH:
				allList.clear();
				showList.clear();
				for (T item : result) {
					showList.add(item);
					allList.add(item);
				}
				// With firstPage 1, a refresh leaves nextPage at 2.
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				// A load more arriving before any refresh has moved nextPage past firstPage drops
				// its result.
				if (nextPage == firstPage) {
					break;
				}
				for (T item : result) {
					allList.add(item);
				}
				// Example: after a refresh nextPage is 2; a load more with 10 items makes it 3,
				// while a later empty page leaves it at 3.
				if (result.size() > 0) {
					nextPage++;
					// showList is rebuilt from the full allList, replacing any earlier filtering,
					// and filterShowList then filters it again.
					showList.clear();
					for (T item : allList) {
						showList.add(item);
					}
				}
				break;
			}
			filterShowList();
			notifyAdapter();
		}
		afterOperationList(pullToRefreshLayout);
	}

	protected boolean hasSync = false;
	private boolean contralVisibleHint = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (contralVisibleHint) {
			// Loads once when the fragment first becomes visible, or whenever
			// AppHelper.featureFlagOne is set, which is then cleared; setContralVisibleHint(false)
			// turns this off.
			if ((getUserVisibleHint() && !hasSync) || AppHelper.featureFlagOne) {
				firstGetData(false, null);
				syncOver();
				AppHelper.featureFlagOne = false;
			}
		}
	}

	public void syncOver() {
		hasSync = true;
	}
}
