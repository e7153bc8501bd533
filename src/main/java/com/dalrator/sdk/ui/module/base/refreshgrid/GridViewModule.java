/*
 * Pull-to-refresh grid module that pages a list of items of type T in two modes: a refresh that
 * reloads the first page, and a load-more that asks for the next one. Pull gestures set
 * currentState and call getDataByFilterAndSortWith, which calls the subclass's getData. The
 * subclass reports back through notifySuccessResult or notifyFailedResult, which merge results
 * into allList and showList, push showList to the adapter and toggle the no-data layout.
 * initMySelfView must run before setListAdapter or toTop, because only it creates the grid they
 * use.
 */
package com.dalrator.sdk.ui.module.base.refreshgrid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class GridViewModule<T> extends ControlByOption7Module {
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	/**
	 * Decides which page getCurrentPage requests and how notifySuccessResult merges the results.
	 */
	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * Page to request on the next load-more; it becomes firstPage + 1 after a successful refresh.
	 */
	public int nextPage = firstPage;
	protected ListAdapter listViewAdapter;
	private boolean canShowNodataLayout = true;

	private PullToRefreshLayout refreshLayout;
	private PullableHeaderGridView gridView;
	private int verticalSpacing = 0;
	protected int orizontalSpacing = 0;
	private boolean hasAddHeadView = false;
	private int gridview_item_img_w;

	/**
	 * showList is what the adapter displays; on load-more it is rebuilt as a copy of allList,
	 * which collects every page loaded so far.
	 */
	public List<T> showList = new ArrayList<T>();
	public List<T> allList = new ArrayList<T>();

	public GridViewModule(Context context) {
		super(context);
		// Two grid columns with three gaps: on a 720 px screen, spacing is 720 / 60 = 12 and the
		// image width is (720 - 3 * 12) / 2 = 342.
		verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		orizontalSpacing = verticalSpacing;
		gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - 3
				* orizontalSpacing) / 2;
		slideViewModule = new SlideViewModule(context);
	}

	private void initGridView() {
		// A colour-0 drawable is fully transparent, so pressed cells show no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(orizontalSpacing);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View
				.inflate(context, ResourceIndex
						.getResourceId("R.layout.bluetwins_pull_module"), null);

		refreshLayout.setOnRefreshListener(new MyListener());

		gridView = (PullableHeaderGridView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.content_view"));

		// The header is added only once; when the subclass supplies no header, the inherited
		// slideViewModule is used instead.
		if (!hasAddHeadView) {
			View head_view = initGridHeadView();
			if (head_view == null) {
				gridView.addHeaderView(slideViewModule, null, false);
				hasAddHeadView = true;
			} else {
				gridView.addHeaderView(head_view, null, false);
				hasAddHeadView = true;
			}
		}
		initGridView();
	}

	/**
	 * Both gestures pass compareWithLast = false, so they skip the keyword comparison and always
	 * fetch with the dialog hidden.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			currentState = LoadMore;
			getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
		}

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			currentState = REFRESH;
			getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
		}

	}

	@Override
	public View initMySelfView() {
		initRefreshListView();
		return refreshLayout;
	}

	protected View initGridHeadView() {
		return null;
	}

	/**
	 * Returns firstPage for a refresh, nextPage for a load-more, and 0 for any other state.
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

	@Override
	public void getDataByFilterAndSortWith(boolean hideDialog,
			boolean compareWithLast,
			final PullToRefreshLayout pullToRefreshLayout) {
		hasSyncSearchData = true;
		// When the filter, sort and distance all match the last request, nothing is fetched; any
		// change resets paging to the first page, empties both lists and requests again.
		if (compareWithLast) {
			String keywords = getFilter(needAddCityKeyword);
			String sortWith = getSortWith();
			if (keywords.equals(lastKeywords) && sortWith.equals(lastSortWith)
					&& distance.equals(lastDistance)) {
				move2topWithChangeKeyword = false;
			} else {
				nextPage = firstPage;
				currentState = REFRESH;
				refreshLayout.isTheEnd = false;
				allList.clear();
				showList.clear();
				move2topWithChangeKeyword = true;
				getData(hideDialog, pullToRefreshLayout);
				// The last-used values are stored only on this branch, so a repeat of the same
				// filter becomes a no-op.
				lastKeywords = keywords;
				lastSortWith = sortWith;
				lastDistance = distance;
			}
		} else {
			move2topWithChangeKeyword = false;
			getData(hideDialog, pullToRefreshLayout);
		}
	}

	protected void checkForums() {
		// With the no-data layout disabled it stays hidden; otherwise it appears, with the
		// localized empty text, only while showList is empty.
		if (!canShowNodataLayout) {
			hideNodataLayout();
		} else if (showList != null && showList.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			String nodataDesc = MousekeTools.getTextFromResId(context,
					"_ui_no_data_");
			setNodataDesc(nodataDesc);
		}
	}

	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// The spinner that is finished matches the current mode; a null layout only updates the
		// no-data state.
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
			default:
				break;
			}
		}
	}

	protected void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * 请求数据成功后,联网或者从缓存里获取的,添加到列表显示的数据源和展示列表的adapter刷新
	 * 
	 * @param list
	 */
	protected void notifySuccessResult(List<T> list) {
		// An empty page marks the end of the data, which stops further load-more.
		refreshLayout.isTheEnd = list.size() == 0;
		switch (currentState) {
		case REFRESH:
			// A refresh replaces both lists with the new page, and the next load-more asks for
			// page 2 when firstPage is 1.
			allList.clear();
			showList.clear();
			for (T st : list) {
				showList.add(st);
				allList.add(st);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Load-more results are merged only after a successful refresh has moved nextPage past
			// firstPage.
			if (nextPage != firstPage) {
				for (T st : list) {
					allList.add(st);
				}
				// The page counter advances only on a non-empty page. With 10 items already loaded
				// and nextPage 2, a page of 10 items gives 20 items and nextPage 3.
				if(list.size()>0){
					nextPage = nextPage + 1;
					showList.clear();
					for(T st : allList){
						showList.add(st);
					}
				}
			}
			break;

		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.setShow();
			listViewAdapter.notifyDataSetChanged();
			// The grid jumps to the top only after a filter change, and only when it has items.
			if (move2topWithChangeKeyword && listViewAdapter.getCount() > 0) {
				gridView.setSelection(0);
			}
		}
	}

	public abstract void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout);

	public void setCanShowNodataLayout(boolean canShowNodataLayout) {
		this.canShowNodataLayout = canShowNodataLayout;
	}

	/**
	 * gridView must already exist, so initMySelfView has to run first; the adapter also gets the
	 * two-column image width worked out in the constructor.
	 */
	protected void setListAdapter(ListAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		this.listViewAdapter.setImgWidth(gridview_item_img_w);
		this.listViewAdapter.setShow();
		gridView.setAdapter(listViewAdapter);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
	}

	@Override
	public void toTop() {
		// Adds a button that scrolls the grid back to its first position.
		addMove2TopBtn(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridView.setSelection(0);
			}
		});
	};
}
