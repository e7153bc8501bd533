/*
 * Supplies the view side of the keyword product search: a pull-to-refresh list whose gestures
 * drive the paging in BaseProductSearchModule. setAndStart builds the view tree. A subclass must
 * then call setProductSearchListAdapter. After that, each response from the base class reaches the
 * adapter through notifyAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductSearchListViewModule extends BaseProductSearchModule {

	private BaseProductSearchListViewAdapter searchListViewAdapter;
	protected PullableListView	pullableListView;
	public PullToRefreshLayout refreshLayout;
	private RelativeLayout mainLayout;
	public LinearLayout topLayout;
	
	public BaseProductSearchListViewModule(Context context) {
		super(context);
	}
	
	private void initRefreshListView(){
		// The inflated root is cast to PullToRefreshLayout, so the layout's root must be one. The
		// list inside it is found by id further down.
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
		mainLayout = new RelativeLayout(context);
		mainLayout.addView(refreshLayout, params);
		
		topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		// topLayout starts hidden. It is added to the same RelativeLayout after refreshLayout, so
		// it draws over the list once it is shown.
		topLayout.setVisibility(View.GONE);
		topLayout.setLayoutParams(params);
		mainLayout.addView(topLayout, params);
		
		currentLayout.addView(mainLayout, params);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The state is set before the request because getProducts reads it to choose the
				// page and the way the result is merged.
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}
		});
		
		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
		ColorDrawable line = new ColorDrawable(Color.GRAY);
		line.setAlpha(50);
		pullableListView.setDivider(line);
		// The gray divider gets zero height here, so no line shows until setListViewDividerHeight
		// is called.
		pullableListView.setDividerHeight(0);
	}
	
	public void setListViewDividerHeight(int height){
		pullableListView.setDividerHeight(height);
	}
	
	public void setProductSearchListAdapter(BaseProductSearchListViewAdapter adapter){
		searchListViewAdapter = adapter;
		pullableListView.setAdapter(searchListViewAdapter);
	}
	
	@Override
	public void notifyAdapter() {
		searchListViewAdapter.setProducts(showProducts);
		searchListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// The list view is created only here, so the adapter and divider setters work only after
		// setAndStart.
		initRefreshListView();
	}
	
}
