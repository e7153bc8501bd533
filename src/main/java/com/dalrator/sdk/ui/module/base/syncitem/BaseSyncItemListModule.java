/*
 * Lists the items stored for the current transaction, read locally through
 * MousekeTools.getShowItems and narrowed to selectItemIDs, which the subclass fills in
 * initSelectItems. A pull-down calls syncData. A pull-up starts a LoadMoreDataTask from the last
 * stored item, with this module passed as its callback. updateList and afterLoadMoreData both
 * reload the same way: replace showItems, filter it, give it to the adapter and end whichever pull
 * currentState names. A tap opens the item's next module.
 */
package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器同步自定义模块数据(即item数据)通过item ID 显示列表 的 基本模块
 */

public abstract class BaseSyncItemListModule extends SpotliveModule implements
		UpdateAndLoadMoreInterface {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	public int currentState = REFRESH;

	protected PullableListView pullableListView;

	private BaseSyncItemAdapter listViewAdapter;

	private List<Item> showItems = new ArrayList<Item>();

	/**
	 * Layout of the latest pull, stored by the listener so afterOperationList can end it; null
	 * until the first pull.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private LoadMoreDataTask moreDataTask;

	/**
	 * 可以根据需要设置 初始化的筛选内容
	 */
	protected List<Long> selectItemIDs;

	public BaseSyncItemListModule(Context context) {
		super(context);
	}

	private void afterOperationList() {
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

	private void checkForums() {
		if (showItems == null || showItems.size() <= 0) {
			showNodataLayout();

			String tip = MousekeTools.getTextFromResId(context,
					"_ui_no_data_");
			setNodataDesc(tip);
		} else {
			hideNodataLayout();
		}
	}

	private void initItems() {
		// Replaces showItems with a new list, so each caller passes it to the adapter again.
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(),
				0, 1);
	}

	private void initRefreshListView() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.hideBottomLine();

		// The slide module goes into the list as a header further down, so its separate container
		// is hidden.
		showSlide();
		hasSlideLayout.setVisibility(View.GONE);

		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) View.inflate(
				context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				BaseSyncItemListModule.this.pullToRefreshLayout = pullToRefreshLayout;
				currentState = LoadMore;
				if (showItems == null) {
					afterOperationList();
				} else {
					int currentPages = showItems.size();
					// With nothing shown there is no item to continue from, so the pull is closed
					// at once.
					if (currentPages == 0) {
						afterOperationList();
					} else {
						// Load more goes on from the last loaded item, so this item is taken from
						// the full, unfiltered sequence.
						List<Item> allItems = transaction == null ? null
								: MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
						Item item = (allItems == null || allItems.isEmpty()) ? null
								: allItems.get(allItems.size() - 1);
						if (item == null || transaction == null) {
							afterOperationList();
						} else {
							// Passes the last item's id and parent id, the transaction's parent id
							// and the parent item's child-changed date, with this module as the
							// UpdateAndLoadMoreInterface callback.
							moreDataTask = new LoadMoreDataTask("", item.getItemId(),
									BaseSyncItemListModule.this, context,
									item.getParentId(),
									transaction.getParentId(),
									MousekeTools
											.getItemFromItemId(
													item.getParentId(),
													transaction.getParentId())
											.getChildChangedDate());
							moreDataTask.execute();
						}
					}
				}
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				BaseSyncItemListModule.this.pullToRefreshLayout = pullToRefreshLayout;
				currentState = REFRESH;
				// The dialog is hidden before syncData, so only the pull animation shows progress.
				hideDialog(true);
				syncData();
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));

		Drawable color = new ColorDrawable(Color.GRAY);
		// Gray at alpha 50 of 255 gives a faint one-pixel divider.
		color.setAlpha(50);
		pullableListView.setDivider(color);
		pullableListView.setDividerHeight(1);

		// The header takes list position 0, which the click handler subtracts.
		pullableListView.addHeaderView(slideViewModule);

		pullableListView.canPullLeft(false);

		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Example: with one header, a tap at position 3 opens showItems index 2.
					// Tapping the header gives -1, whose exception is caught, so the tap is
					// ignored.
					int index = position - pullableListView.getHeaderViewsCount();
					try {
						Item item = showItems.get(index);
						item.displayNextModule(context);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	protected abstract void initSelectItems();

	/**
	 * 从当前的showItems中选择合适的item
	 */
	private void selectFromShowItems() {
		// A null selectItemIDs keeps every item. Example: items 1, 2, 3 with selectItemIDs [3, 1]
		// keep 1 and 3 in their stored order, and the list is refilled in place.
		if (selectItemIDs != null) {
			List<Item> newItems = new ArrayList<Item>();
			for (Item item : showItems) {
				if (selectItemIDs.contains(item.getItemId())) {
					newItems.add(item);
				}
			}
			showItems.clear();
			for (Item item : newItems) {
				showItems.add(item);
			}
		}
	}
	
	@Override
	public void afterLoadMoreData() {
		initItems();

		selectFromShowItems();
		
		// initItems replaced showItems, so the adapter is given the new list before it is
		// notified.
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();

		afterOperationList();
	}
	
	@Override
	public void afterUpdateData() {
        
    }

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initSelectItems();
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initLoginUserInfo();
		initSelectItems();
		// Creates pullableListView, so any setListAdapter call must come after this.
		initRefreshListView();
	}

	public void setListAdapter(BaseSyncItemAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;

		// The adapter gets the current list at once; later reloads pass it the replaced one.
		this.listViewAdapter.setItems(showItems);

		pullableListView.setAdapter(listViewAdapter);
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Only when logged in and hasMountData is false does resuming re-read the user, the
		// selection and the data.
		if (DalratorLoginAdapter.hasLogin() && hasMountData == false) {
			initLoginUserInfo();
			initSelectItems();
			syncData();
		}
	}
	
	@Override
	public void updateList() {
		initItems();
		
		selectFromShowItems();
		
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();

		afterOperationList();

		// The superclass's updateList runs after the list and pull state are updated.
		super.updateList();
	}
}
