/*
 * Builds a home screen with a slide view and a horizontal bar of function buttons on top and a
 * two-column staggered grid of items below. setAndStart assembles the views in order, fills the
 * bar through initScrollLayout and wires the grid through init. updateList later reloads both,
 * swapping in fresh items and resizing the grid to the adapter's total height. The items list is
 * shared by the adapter and the click handler, so a tap at position n opens the n-th item the grid
 * shows. initScrollLayout must run after railwayFunctionLayout is looked up, and init after
 * mRecyclerView exists.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.screen_title_function.DalratorFunctionInterface;
import com.dalrator.sdk.screen_title_function.DazibaoFunction;
import com.dalrator.sdk.screen_title_function.ScannerFunction;
import com.dalrator.sdk.screen_title_function.SearchFunction;
import com.dalrator.sdk.screen_title_function.ShareFunction;
import com.dalrator.sdk.screen_title_function.UserInfoFunction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.waterfall.RailWayAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class RailwayModule extends SpotliveModule {

	private LinearLayout functionLayout;

	private List<Item> items;
    private RecyclerView mRecyclerView;
    private RailWayAdapter mStaggeredHomeAdapter;
    private StaggeredGridLayoutManager gridLayoutManager;
    private LinearLayout headLayout;

	RelativeLayout waterfallLayout;
	/**
	 * Span count used by both the adapter and the StaggeredGridLayoutManager in init; both read
	 * this one field, so the adapter's column setting and the grid's spans stay in step.
	 */
	private int waterfallColumn = 2;

	/**
	 * Rebuilt on every initScrollLayout call and emptied by ayRecycle; each entry contributes one
	 * button view to railwayFunctionLayout.
	 */
	private List<DalratorFunctionInterface> functions;
	private HorizontalScrollView railwayFunctionScrollView;
	private LinearLayout railwayFunctionLayout;

	public RailwayModule(Context context) {
		super(context);
        
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setBottomPadding(1);

		railwayFunctionScrollView = (HorizontalScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.theme8_scroll_layout"), null);
        headLayout = new LinearLayout(context);
        headLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts empty so the adapter created in init has a non-null list before updateList loads
        // real rows.
        items = new ArrayList<Item>();
	}

    private void init(){
        mStaggeredHomeAdapter = new RailWayAdapter(context);
        mStaggeredHomeAdapter.setDatas(items);
        mStaggeredHomeAdapter.setWaterfallColumn(waterfallColumn);
        gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mStaggeredHomeAdapter);

        // The grid's height is pinned to the adapter's computed total instead of wrapping its
        // content, so it has to be set again whenever the data changes.
        int totalHeight = mStaggeredHomeAdapter.getTotalHeight();
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        initEvent();
    }

    private void initEvent(){
        mStaggeredHomeAdapter.setOnItemClickLitener(new RailWayAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (AvoidDoubleClick.clickAble()) {
                    // Looks up the row in the field list, which updateList keeps identical to the
                    // adapter's data, and stores it in the inherited item field before opening the
                    // next level with its ids, type, option and layout.
                    item = items.get(position);
                    displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }
	
	private void initScrollLayout() {
		Long transationId = transaction.getTransactionId();
		if (transationId == AppHelper.defaultUserId) {// fall back to the first item's id
			// The fallback takes element 0 of the returned list and keeps the original id if that list is empty.
			List<Item> allItems = MousekeTools.getAllItems(transaction.getTransactionId());
			if (!allItems.isEmpty()) {
				transationId = allItems.get(0).getItemId();
			}
		}	
		// Removing the old views and clearing the list first lets updateList call this repeatedly
		// without stacking duplicate buttons.
		railwayFunctionLayout.removeAllViews();

		if (functions != null) {
			functions.clear();
		} else {
			functions = new ArrayList<DalratorFunctionInterface>();
		}

		ScannerFunction scannerFunction = new ScannerFunction(context, getResources().getString(
				ResourceIndex.getResourceId("R.string.railway_scanner")), ResourceIndex
				.getResourceId("R.drawable.railway_qrcode"));
		UserInfoFunction userInfoFunction = new UserInfoFunction(context, getResources().getString(
				ResourceIndex.getResourceId("R.string.railway_userinfo")), ResourceIndex
				.getResourceId("R.drawable.railway_profile"));

		if (hasDazibao) {
			DazibaoFunction dazibaoFunction = new DazibaoFunction(context, getResources().getString(
					ResourceIndex.getResourceId("R.string.railway_dazibao")), ResourceIndex
					.getResourceId("R.drawable.railway_fatie"), transationId, transaction.getParentId(), 0l);
			functions.add(dazibaoFunction);
		}

		if (hasSearch) {
			SearchFunction searchFunction = new SearchFunction(context, getResources().getString(
					ResourceIndex.getResourceId("R.string.railway_search")), ResourceIndex
					.getResourceId("R.drawable.railway_search"), transaction);
			functions.add(searchFunction);
		}

		if (hasShare) {
			ShareFunction shareFunction = new ShareFunction(context, getResources()
					.getString(ResourceIndex.getResourceId("R.string.railway_share")), ResourceIndex
					.getResourceId("R.drawable.railway_share"));
			functions.add(shareFunction);
		}
		// Scanner and user-info are added unconditionally after the optional dazibao, search and
		// share entries, so the bar has between two and five buttons, in that order.
		functions.add(scannerFunction);
		functions.add(userInfoFunction);

		int size = functions.size();

		if(size == 0){
			return ;
		} 
		int layoutWidth ;
		// Each button gets a third of the screen once there are three or more, otherwise an equal
		// share: on a 1080-pixel screen two buttons are 540 wide, while four are 360 each, 1440 in
		// total, which is wider than the screen inside the horizontal scroll view.
		if(size >= 3){
			layoutWidth = SpotliveTabBarRootActivity.getScreenWidth() / 3;
		} else {
			layoutWidth = SpotliveTabBarRootActivity.getScreenWidth() / size;
		}
		for(int i = 0 ; i < size ; i++){
			railwayFunctionLayout.addView(functions.get(i).getFunctionLayout(), new FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Every function is given the resolved id, which is the first item's id when the
			// transaction id matched AppHelper.defaultUserId, plus the transaction's parent id.
			functions.get(i).setOnClickListener(transationId, transaction.getParentId());
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (functions != null)
			functions.clear();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Adds the bar's views to the inherited allViewsInLayout collection after the superclass
		// step has run.
		allViewsInLayout.add(functionLayout);
		allViewsInLayout.add(railwayFunctionScrollView);
		allViewsInLayout.add(railwayFunctionLayout);
	}

	@Override
	public void setAndStart(final AyTransaction transaction) {
		super.setAndStart(transaction);
		showSlide(false);
    // The RecyclerView must exist before init below, which sets its layout manager, adapter and
    // layout parameters.
    mRecyclerView = new RecyclerView(context);
        headLayout.addView(slideViewModule, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
        // The function bar is attached only when SpotLiveEngine.SecretKey differs from this
        // literal; the bar's buttons are still built below either way.
        if(!SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
            headLayout.addView(railwayFunctionScrollView);
        }
        // headLayout is added before the grid so the slide view and the bar sit above the items.
        hasSlideCurrentLayout.addView(headLayout, params);
        hasSlideCurrentLayout.addView(mRecyclerView, params);

		// Must be resolved before initScrollLayout, which adds the buttons to this layout.
		railwayFunctionLayout = (LinearLayout) railwayFunctionScrollView.findViewById(ResourceIndex
				.getResourceId("R.id.theme8_scrolllayout"));
		initScrollLayout();
        init();
	}
	
	@Override
	public void updateList() {
		super.updateList();
		initScrollLayout();
		// Replaces the field with a fresh list, and the adapter's rows with it, so the click handler
		// reads the same items the grid shows.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
        AyLog.d("RailWayModule", "items =>" + items.size());
        mStaggeredHomeAdapter.setDatas(items);
        mStaggeredHomeAdapter.notifyDataSetChanged();
        // Recomputed after the new rows are handed to the adapter, because the grid's height is
        // fixed to this total rather than measured.
        int totalHeight = mStaggeredHomeAdapter.getTotalHeight();
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
	}
}
