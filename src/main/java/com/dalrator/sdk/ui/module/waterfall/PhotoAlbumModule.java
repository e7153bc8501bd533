/*
 * Shows the current transaction's items as a staggered image grid that loads more as the user
 * scrolls. setAndStart builds the layout and the adapter, so it must run before updateList or
 * afterLoadMoreData use them. When the last item scrolls into view, a LoadMoreDataTask starts with
 * this module as its UpdateAndLoadMoreInterface. The isRequesting flag keeps a second task from
 * starting, and afterLoadMoreData clears it and appends the new items. Tapping an item stores its
 * index and opens the next level.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.photoalbum.PhotoAlbumPagerModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumModule extends SpotliveModule implements
		UpdateAndLoadMoreInterface {
	private LinearLayout waterfallLayout, loadingLayout;
	private RecyclerView mRecyclerView;
	private StaggeredHomeAdapter mStaggeredHomeAdapter;
	private StaggeredGridLayoutManager gridLayoutManager;

	/**
	 * The constructor fixes the column count: two for the apps listed in set2Column, three for all
	 * others. Both the adapter and the layout manager take this value.
	 */
	private int waterfallColumn = 2;
	/**
	 * Stays true while a load-more task is pending, so repeated scroll events do not start more
	 * tasks.
	 */
	boolean isRequesting = false;
	private LoadMoreDataTask moreDataTask;
	private List<Item> mDatas = new ArrayList<Item>();

	public PhotoAlbumModule(Context c) {
		super(c);
		if (set2Column()) {
			// 部分应用展示两列样式
			waterfallColumn = 2;
		} else {
			waterfallColumn = 3;
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Replaces the whole list with the transaction's items of type "6" and redraws the grid.
		// The adapter must already have been created by initMainLayout.
		mDatas = MousekeTools.getItemsFromType(transaction.getTransactionId(),
				"6", 0);
		mStaggeredHomeAdapter.setDatas(mDatas);
		mStaggeredHomeAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
	}

	private void initEvent() {
		mStaggeredHomeAdapter
				.setOnItemClickLitener(new StaggeredHomeAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
						// Stores the tapped position in a static field of PhotoAlbumPagerModule
						// before opening level 10007.
						PhotoAlbumPagerModule.showImage_index = position;
						displayNextLevel(transaction.getTransactionId(),
								transaction.getParentId(), "10007", "", null);
					}

					@Override
					public void onItemLongClick(View view, final int position) {
					}
				});
	}

	private void initMainLayout() {

		waterfallLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.waterfall"), null);
		loadingLayout = (LinearLayout) findViewById(waterfallLayout,
				ResourceIndex.getResourceId("R.id.loading_foot"));
		currentLayout.addView(waterfallLayout, params);

		mRecyclerView = (RecyclerView) findViewById(waterfallLayout,
				ResourceIndex.getResourceId("R.id.waterfall_recyclerview"));

		mStaggeredHomeAdapter = new StaggeredHomeAdapter(context);
		mStaggeredHomeAdapter.setDatas(mDatas);
		mStaggeredHomeAdapter.setWaterfallColumn(waterfallColumn);
		gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn,
				StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setAdapter(mStaggeredHomeAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		initEvent();

		mRecyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);

						// Passing null makes the layout manager allocate an array with one entry
						// per column. Index 2 therefore exists only in the three-column case,
						// which is the only branch that reads it.
						int[] lastItemPositions = gridLayoutManager
								.findLastVisibleItemPositions((int[]) null);

						int lastChildPosition = Math.max(lastItemPositions[0],
								lastItemPositions[1]);
						lastChildPosition = Math.max(lastChildPosition,
								lastItemPositions[1]);

						if (set2Column()) {

							lastChildPosition = Math.max(lastChildPosition,
									lastItemPositions[1]);
						} else {
							lastChildPosition = Math.max(lastChildPosition,
									lastItemPositions[2]);
						}

						// For example, with an adapter count of 20, loading starts once position
						// 19 is visible and no request is pending.
						if (lastChildPosition == mStaggeredHomeAdapter
								.getItemCount() - 1 && !isRequesting) {
							AyLog.d("setOnScrollListener", "滑到底了");
							// 显示加载中布局，然后请求更多数据
							loadingLayout.setVisibility(View.VISIBLE);
							isRequesting = true;
							// The last visible item's id, its parent id and the parent item's
							// child-changed date are passed to the task.
							Item itemFromId = mDatas.get(lastChildPosition);
							moreDataTask = new LoadMoreDataTask("", itemFromId
									.getItemId(), PhotoAlbumModule.this,
									context, itemFromId.getParentId(),
									transaction.getParentId(),
									MousekeTools.getItemFromItemId(
											itemFromId.getParentId(),
											transaction.getParentId())
											.getChildChangedDate());
							moreDataTask.execute();

						}
					}
				});
	}

	/**
	 * 部分应用展示的图片使用两列样式
	 * 
	 * @return 是否使用两列
	 */
	private boolean set2Column() {

		return CurrentApp.currentAppIsBihuashijie()
				|| CurrentApp.currentAppIsShigewanlixing()
				|| CurrentApp.currentAppIsSuperMarket();
	}

	@Override
	public void afterUpdateData() {

	}

	@Override
	public void afterLoadMoreData() {
		// Clears the guard and hides the footer first, so that later scrolling can trigger the
		// next load.
		isRequesting = false;
		loadingLayout.setVisibility(View.GONE);
		int originSize = mDatas.size();
		// This reloads the full list rather than only the new page, which is why the loop below
		// skips the part already shown.
		mDatas = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		int updateSize = mDatas.size();

		List<Item> afterLoadMoreList = new ArrayList<Item>();

		// Only positions past the old size count as new. If the list grew from 20 to 30, items 20
		// to 29 are appended; if it did not grow, nothing is appended.
		for (int i = originSize; i < updateSize; i++) {
			afterLoadMoreList.add(mDatas.get(i));
		}
		if (afterLoadMoreList.size() != 0) {
			mStaggeredHomeAdapter.addDates(afterLoadMoreList);
		}
	}
}
