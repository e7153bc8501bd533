/*
 * Displays one shop category as a staggered waterfall grid of items; the category's ids arrive in
 * the fragment arguments. The first fragment for a category syncs its next level from the server,
 * reads the rows back and caches them in JDShopModule.cacheItems under the transaction id. Later
 * fragments for the same category fill from that cache instead. Scrolling to the last row starts a
 * LoadMoreDataTask, whose callback afterLoadMoreData appends only the rows beyond the previous
 * count. Tapping a row opens its next screen, and the add button puts the row's first type "27"
 * child into the shopping cart and refreshes the shared cart button.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class JDShopFragment extends Fragment implements UpdateAndLoadMoreInterface {

	/**
	 * The click handlers and paging index into this list by adapter position; it is replaced after
	 * a sync and after each load-more.
	 */
	private List<Item> mDatas;
	private JDShopWaterAdapter mStaggeredHomeAdapter;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private LinearLayout loadingLayout;
	private View mainView;
	private int waterfallColumn = 2;// 瀑布流列数
	private LoadMoreDataTask moreDataTask;
	private StaggeredGridLayoutManager gridLayoutManager;
	/**
	 * Set when a load-more task starts, and cleared in afterLoadMoreData or when starting the task
	 * throws. It keeps a second request from starting while one is pending.
	 */
	boolean isRequesting = false;
	private ShoppingCatButton shoppingCatButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Requires arguments like those JDShopModule.getFragment sets; with no arguments the
		// bundle is null and this line throws.
		fragment_transactionId = bundle.getLong("fragment_transactionId");
		fragment_parentId = bundle.getLong("fragment_parentId");
		mDatas = new ArrayList<Item>();
		// Inflated once here rather than in onCreateView, so a recreated view returns this same
		// view with its adapter and grid intact.
		mainView = View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.jdshop_fragment"), null);
		if (set2Column()) {
			waterfallColumn = 2;
		} else {
			waterfallColumn = 3;
		}
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment rebuilt for a category that was already shown reuses the cached list and does
		// not sync again; a recreated view keeps the rows its adapter already holds.
		if (JDShopModule.cacheItems.containsKey(fragment_transactionId)) {
			if (mStaggeredHomeAdapter.getItemCount() == 0) {
				mDatas = JDShopModule.cacheItems.get(fragment_transactionId);
				mStaggeredHomeAdapter.addDates(mDatas);
			}
		} else {
			syncData();
		}
		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private boolean set2Column() {
		boolean result = true;
		if (!CurrentApp.currentAppIsYuanfang()) {
			if (CurrentApp.currentAppIsShangchengshenghuo()) {
			}
		}
		return result;
	}

	private void initMainLayout() {
		loadingLayout = (LinearLayout) mainView.findViewById(ResourceIndex
				.getResourceId("R.id.loading_foot"));
		RecyclerView mRecyclerView = (RecyclerView) mainView
				.findViewById(ResourceIndex.getResourceId("R.id.jd_waterfall"));
		mStaggeredHomeAdapter = new JDShopWaterAdapter(getActivity());
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The grid gets three quarters of the screen width (1080 px gives 810), matching
		// JDShopModule's left list, which takes the other quarter.
		int layoutWidth = screenWidth * 3 / 4;
		mStaggeredHomeAdapter.setLayoutWidth(layoutWidth);
		mStaggeredHomeAdapter.setDatas(mDatas);
		mStaggeredHomeAdapter.setWaterfallColumn(waterfallColumn);
		gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn,
				StaggeredGridLayoutManager.VERTICAL);

		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setAdapter(mStaggeredHomeAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		initEvent();
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Passing null makes the layout manager allocate an array holding one last-visible
				// position per span.
				int[] into = gridLayoutManager.findLastVisibleItemPositions((int[]) null);
				// With two columns, e.g. last visible positions [8, 9], the result is 9. When that
				// equals getItemCount() - 1 and no request is pending, the next page is requested.
				int firstItemPosition = Math.max(
						Math.max(into[0], into[1]), into[1]);
				int lastItemPosition;
				if (set2Column()) {
					lastItemPosition = Math.max(firstItemPosition, into[1]);
				} else {
					lastItemPosition = Math.max(firstItemPosition, into[2]);
				}

				if (mStaggeredHomeAdapter.getItemCount() == 0)
					return;
				try {
					// 判断是否滚动到底部加载更多，并且不是在请求中。
					if (lastItemPosition == mStaggeredHomeAdapter
							.getItemCount() - 1 && !isRequesting) {
						loadingLayout.setVisibility(View.VISIBLE);
						// 执行加载
						isRequesting = true;
						// The last shown row's id and parent id are the paging anchor, and the
						// category item's childChangedDate is passed along with them.
						Item item = mDatas.get(lastItemPosition);

						moreDataTask = new LoadMoreDataTask("",
								item.getItemId(), JDShopFragment.this,
								getActivity(), item.getParentId(), fragment_parentId,
								MousekeTools.getItemFromItemId(fragment_transactionId , fragment_parentId).getChildChangedDate());
						moreDataTask.execute();
					}
				} catch (Exception e) {
					// A failure while starting the task, such as a missing item, resets the flag
					// and hides the footer so a later scroll can try again.
					isRequesting = false;
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}

	private void syncData() {
		Item item = MousekeTools.getItemFromItemId(fragment_transactionId, fragment_parentId);
		SyncNextLevelTask syncTask = new SyncNextLevelTask(getActivity(), item, 1);
		syncTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				// The synced rows are read back from local storage for this category rather than
				// parsed from the response.
				mDatas = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
				mStaggeredHomeAdapter.addDates(mDatas);
				// Caching lets later fragments for this category skip the sync in onCreateView.
				// After a failure nothing is cached, so the next fragment for the category syncs
				// again.
				JDShopModule.cacheItems.put(fragment_transactionId, mDatas);
			}

			@Override
			public void onFailed(String errMsg) {
			}

		});
		syncTask.execute();
	}

	private void initEvent() {
		mStaggeredHomeAdapter
				.setOnAddClickListener(new JDShopWaterAdapter.OnAddItemClickLitener() {

					@Override
					public void onAddItemLongClick(View view, int position) {
					}

					@Override
					public void onAddItemClick(View view, int position) {
						// Only the first child of type "27" is used; a row without one adds
						// nothing to the cart.
						List<Item> spotsItems = MousekeTools.getItemsFromType(mDatas.get(position).getItemId(), "27", 0);
						Item spotItem = null;
						if (spotsItems.size() > 0) {
							spotItem = spotsItems.get(0);
						}
						Goods goods = null;
						if (spotItem != null) {
							goods = ShoppingPeople.shoppingPeople
									.getGoodsNoAttrWithItem(spotItem);
							int goodsInventory = goods.getGoodsInventory();
							// When the stock is zero or less, a toast is shown and the count is
							// not set to 1.
							if (goodsInventory > 0) {
								goods.setGoodsNum(1);
							} else {
								MousekeTools.showToast("库存不足",
										getActivity());
							}
						}
						// The goods are added only when a child was found, its count is positive,
						// and a cart button was attached through setShoppingCatView.
						if (goods != null && goods.getGoodsNum() > 0
								&& shoppingCatButton != null) {
							ShoppingPeople.shoppingPeople
									.addGoodsToShoppingCart(goods.clone());
							shoppingCatButton.updateShoppingCatNum();
						}
					}

				});
		mStaggeredHomeAdapter
				.setOnItemClickLitener(new JDShopWaterAdapter.OnItemClickLitener() {

					@Override
					public void onItemLongClick(View view, int position) {
					}

					@SuppressLint("NewApi")
					@Override
					public void onItemClick(View view, int position) {
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}
						// A non-numeric type or a failing lookup is caught, and the tap then does
						// nothing.
						try {
							Item item = mDatas.get(position);
							MousekeTools.displayNextUi(item.getItemId(),
									item.getParentId(),
									Integer.parseInt(item.getType()),
									item.getOption1(), item.getSpotLayout(),
									SpotLiveEngine.userInfo, getActivity());
						} catch (Exception e) {
						}
					}

				});
	}

	@Override
	public void afterUpdateData() {
	}

	@Override
	public void afterLoadMoreData() {
		isRequesting = false;
		loadingLayout.setVisibility(View.GONE);
		// Example: with 20 rows before and 30 after the reload, rows 20 to 29 are appended. This
		// relies on the reloaded list starting with the rows already shown.
		int beforSize = mDatas.size();
		mDatas =  MousekeTools.getShowItems(fragment_transactionId, 0, 1);
		int afterSize = mDatas.size();
		List<Item> newItems = new ArrayList<Item>();
		for (int i = beforSize; i < afterSize; i++) {
			newItems.add(mDatas.get(i));
		}
		if (newItems.size() != 0) {
			mStaggeredHomeAdapter.addDates(newItems);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes the shared cart count when this page becomes the visible one, since items may
		// have been added from another page.
		if (isVisibleToUser && isVisible() && shoppingCatButton != null) {
			shoppingCatButton.updateShoppingCatNum();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void setShoppingCatView(ShoppingCatButton shoppingCatButton) {
		this.shoppingCatButton = shoppingCatButton;
	}

}
