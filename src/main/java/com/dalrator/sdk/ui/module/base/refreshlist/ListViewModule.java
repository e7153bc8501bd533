/*
 * Base for screens that show a pull-to-refresh list of T, built on the filter and sort module it
 * extends. initMySelfView inflates the pull layout and its list. A pull calls
 * getDataByFilterAndSortWith, which calls the subclass's getData, and the subclass reports back
 * through notifySuccessResult or notifyFailedResult. Those merge the page into allList and
 * showList, let filterShowList trim showList, push it to the adapter, toggle the no-data layout
 * and end the pull animation. currentState, firstPage and nextPage link the request side
 * (getCurrentPage) with the result side, which advances nextPage.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用有刷新和加载更多List的模块 继承了ControlByOption7Module 用来进行筛选排序的基础
 */
public abstract class ListViewModule<T> extends ControlByOption7Module {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	/**
	 * Which pull is in progress. It picks the page in getCurrentPage, how notifySuccessResult
	 * merges rows and which animation afterOperationList ends.
	 */
	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * Page the next load-more asks for. It is reset to firstPage on a new query and set to
	 * firstPage + 1 after a successful refresh.
	 */
	public int nextPage = firstPage;

	private boolean canRefresh = true;
	private boolean canLoadMore = true;

	boolean canDeleteByPull = false;
	boolean mustHideNodataLayout = false;

	/**
	 * showList is what the adapter shows; allList keeps every loaded row so showList can be
	 * rebuilt from it after a load-more.
	 */
	public List<T> showList = new ArrayList<T>();
	public List<T> allList = new ArrayList<T>();

	protected PullToRefreshLayout refreshLayout;
	protected PullableListView pullableListView;

	protected ListAdapter listViewAdapter;

	public ListViewModule(Context context) {
		super(context);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// When load-more is disabled the pull must still be closed, so it is finished at
				// once without a request.
				if (canLoadMore) {
					currentState = ListViewModule.LoadMore;
					// needClearAllDatas is false, so this always fetches and keeps the current
					// query and lists.
					getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (canRefresh) {
					currentState = ListViewModule.REFRESH;
					getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.refreshFinish(0);
				}
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
	}

	/**
	 * Called after each result, success or failure. A null layout, as on a first load not started
	 * by a pull, only updates the no-data view.
	 */
	protected void afterOperationList(
			PullToRefreshLayout pullToRefreshLayout) {
		checkForums();

		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * mustHideNodataLayout wins over an empty list; otherwise a null or empty showList shows the
	 * no-data layout with the localized tip.
	 */
	protected void checkForums() {
		if (mustHideNodataLayout) {
			hideNodataLayout();
		} else {
			if (showList == null || showList.size() <= 0) {
				showNodataLayout();

				String tip = MousekeTools.getTextFromResId(context,
						"_ui_no_data_");
				setNodataDesc(tip);
			} else {
				hideNodataLayout();
			}
		}
	}

	protected abstract void filterShowList();

	/**
	 * Example with firstPage 1: a refresh asks for page 1; after it succeeds nextPage is 2, so a
	 * load-more asks for page 2. Any other state gives 0.
	 */
	protected int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	public abstract void getData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	@Override
	public void getDataByFilterAndSortWith(boolean hideDialog,
			boolean needClearAllDatas, PullToRefreshLayout pullToRefreshLayout) {
		hasSyncSearchData = true;
		if (needClearAllDatas) {
			String keywords = getFilter(needAddCityKeyword);
			String sortWith = getSortWith();
			// With needClearAllDatas, nothing is fetched when keywords, sort and distance all
			// equal the last ones. Only a change resets paging, clears both lists and fetches page
			// firstPage.
			if (keywords.equals(lastKeywords) && sortWith.equals(lastSortWith)
					&& distance.equals(lastDistance)) {
				move2topWithChangeKeyword = false;
			} else {
				nextPage = firstPage;
				currentState = REFRESH;
				// Cleared so the end-of-data flag set by an empty page does not carry over to the
				// new query.
				refreshLayout.isTheEnd = false;
				allList.clear();
				showList.clear();
				move2topWithChangeKeyword = true;
				getData(hideDialog, pullToRefreshLayout);
				// Stored after the request starts, so the next call compares against this query.
				lastKeywords = keywords;
				lastSortWith = sortWith;
				lastDistance = distance;
			}
		} else {
			move2topWithChangeKeyword = false;
			getData(hideDialog, pullToRefreshLayout);
		}
	}

	@Override
	public View initMySelfView() {
		initRefreshListView();
		return refreshLayout;
	}

	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.notifyDataSetChanged();

			// Jumps to the top only when the query changed, so a load-more keeps the scroll
			// position.
			if (move2topWithChangeKeyword && listViewAdapter.getCount() > 0) {
				pullableListView.setSelection(0);
			}

			checkForums();
		}
	}

	protected void notifyFailedResult(
			PullToRefreshLayout pullToRefreshLayout) {
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}

	protected void notifySuccessResult(List<T> lists,
			PullToRefreshLayout pullToRefreshLayout) {
		// An empty page marks the end of the data for the pull layout.
		refreshLayout.isTheEnd = lists.size() == 0;
		switch (currentState) {
		case REFRESH:
			allList.clear();
			showList.clear();
			for (T list : lists) {
				showList.add(list);
				allList.add(list);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// A load-more result is merged only once nextPage has moved past firstPage, that is
			// after a refresh has succeeded; otherwise its rows are dropped.
			if (nextPage != firstPage) {
				for (T list : lists) {
					allList.add(list);
				}
				// nextPage advances only on a non-empty page, and showList is rebuilt as a copy of
				// allList. Example: nextPage 2 and 10 rows arrive, so allList grows by 10 and
				// nextPage becomes 3.
				if (lists.size() > 0) {
					nextPage = nextPage + 1;
					showList.clear();
					for (T list : allList) {
						showList.add(list);
					}
				}
			}
			break;
		}
		// Runs before the adapter sees the list, so subclasses may trim showList here.
		filterShowList();
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
	}

	protected void setCanDeleteByPull(boolean canDeleteByPull) {
		this.canDeleteByPull = canDeleteByPull;
	}

	protected void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	protected void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * 设置 listView的适配器
	 * 
	 * @param listViewAdapter
	 */
	protected void setListAdapter(ListAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		// Needs pullableListView, so call this only after initMySelfView. canDeleteByPull must be
		// set before this call to take effect.
		pullableListView.setAdapter(listViewAdapter);
		pullableListView.canPullLeft(canDeleteByPull);
	}

	protected void setListViewDividerHeight(int height) {
		pullableListView.setDivider(new ColorDrawable(ThemeColors.warmWhite));
		pullableListView.setDividerHeight(height);
	}

	protected void setMustHideNodataLayout(boolean mustHideNodataLayout) {
		this.mustHideNodataLayout = mustHideNodataLayout;
	}

	@Override
	public void toTop() {
		addMove2TopBtn(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pullableListView.setSelection(0);
			}
		});
	}
}
