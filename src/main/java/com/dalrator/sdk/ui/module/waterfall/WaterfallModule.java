/*
 * Shows a transaction's items as a vertical staggered grid and loads more when the user scrolls to
 * the end. setAndStart runs the base setup, then builds the layout and hands the module's item
 * list to a StaggeredHomeAdapter by reference. Reaching the last item starts one LoadMoreDataTask
 * at a time, guarded by isRequesting, and its afterLoadMoreData callback reloads the full list and
 * appends only the items beyond the previous count. Tapping a tile opens the next level for that
 * item, and updateList replaces all rows with a fresh load.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import java.util.ArrayList;
import java.util.List;

public class WaterfallModule extends SpotliveModule implements
		UpdateAndLoadMoreInterface {

	private LinearLayout waterfallLayout;

	private RecyclerView mRecyclerView;
	private StaggeredHomeAdapter mStaggeredHomeAdapter;
	private int waterfallColumn = 2;
	private StaggeredGridLayoutManager gridLayoutManager;

	private LoadMoreDataTask moreDataTask;
	/**
	 * True from the start of a load-more task until afterLoadMoreData, so scrolling at the bottom
	 * starts only one task.
	 */
	boolean isRequesting = false;
	private LinearLayout loadingLayout;

	/**
	 * Starts empty and is handed to the adapter, which keeps it by reference.
	 */
	private List<Item> mDatas = new ArrayList<Item>();

	public WaterfallModule(Context context) {
		super(context);
	}

	private void initEvent() {
		mStaggeredHomeAdapter
				.setOnItemClickLitener(new StaggeredHomeAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						// Taps are ignored unless AvoidDoubleClick.clickAble() returns true.
						if (AvoidDoubleClick.clickAble()) {
							try {
								// Stores into the inherited item field; any exception from the
								// lookup or displayNextLevel is swallowed, so such a tap does
								// nothing.
								item = mDatas.get(position);

								displayNextLevel(item.getItemId(),
										item.getParentId(), item.getType(),
										item.getOption1(),
										item.getSpotLayout());
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onItemLongClick(View view, int position) {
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
		// The adapter computes heights here with its own default of two columns; the
		// setWaterfallColumn call below affects only items added later.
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
				// Passing null makes the manager allocate an array with one last-visible position
				// per span; with two columns, indexes 0 and 1 cover both.
				int[] lastPositions = gridLayoutManager.findLastVisibleItemPositions((int[]) null);
				int lastItem = Math.max(
						Math.max(lastPositions[0], lastPositions[1]),
						lastPositions[1]);

				AyLog.d("setOnScrollListener", "lastItem=>" + lastItem);
				// With 20 rows, a last visible position of 19 while no request is pending triggers
				// a load.
				if (lastItem == (mStaggeredHomeAdapter.getItemCount() - 1)
						&& !isRequesting) {
					AyLog.d("setOnScrollListener", "滑到底了");

					loadingLayout.setVisibility(View.VISIBLE);
					isRequesting = true;
					// The task is built from the last item's id and parent id, the transaction's
					// parent id and the parent item's child-changed date.
					Item curItem = mDatas.get(lastItem);
					moreDataTask = new LoadMoreDataTask("", curItem.getItemId(),
							WaterfallModule.this, context,
							curItem.getParentId(),
							transaction.getParentId(),
							MousekeTools.getItemFromItemId(
									curItem.getParentId(),
									transaction.getParentId())
									.getChildChangedDate());
					moreDataTask.execute();
				}

			}
		});
	}

	@Override
	public void afterLoadMoreData() {
		isRequesting = false;
		loadingLayout.setVisibility(View.GONE);

		// With 20 items before and 30 after the reload, items 20 to 29 go to addDates; if the
		// reload is no longer, nothing is appended.
		int oldSize = mDatas.size();
		mDatas = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		int newSize = mDatas.size();
		List<Item> datas = new ArrayList<Item>();
		for (int i = oldSize; i < newSize; i++) {
			datas.add(mDatas.get(i));
		}

		if (datas.size() != 0) {
			mStaggeredHomeAdapter.addDates(datas);
		}

	}

	@Override
	public void afterUpdateData() {
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Base setup must run first, since initMainLayout uses the inherited context and layout
		// and later loads read transaction.
		super.setAndStart(transaction);
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();

		mDatas = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		// Replaces the adapter's rows with the whole reloaded list.
		mStaggeredHomeAdapter.setDatas(mDatas);
		// setDatas sends no change notice itself, so a full refresh is requested here.
		mStaggeredHomeAdapter.notifyDataSetChanged();
	}

}
