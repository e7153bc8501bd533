/*
 * Shows the booth search results of BaseBoothSearchModule in a pull-to-refresh list. After
 * super.setAndStart, it inflates the layout and wires refresh and load-more gestures to getBooths
 * with the matching state. Tapping a row opens booth details in a way chosen by the running app.
 * notifyAdapter pushes showBooths into the ListAdapter supplied through setListAdapter, which must
 * be set before the first results arrive.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSearchListViewModule extends BaseBoothSearchModule {
	public BaseBoothSearchListViewModule(Context context) {
		super(context);
	}

	private ListAdapter listViewAdapter;

	private PullableListView pullableListView;

	private PullToRefreshLayout refreshLayout;

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View
				.inflate(context,
						ResourceIndex.getResourceId("R.layout.personal_space"),
						null);
		currentLayout.addView(refreshLayout, params);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The state is set first because getBooths and afterOperationList read it to pick
				// the page and the matching finish call.
				currentState = REFRESH;
				getBooths(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getBooths(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		// Gray divider at alpha 50 of 255.
		Drawable d = new ColorDrawable(Color.GRAY);
		d.setAlpha(50);
		int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
		pullableListView.setDivider(d);
		pullableListView.setDividerHeight(dividerHeight);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Position indexes showBooths, which matches the rows because notifyAdapter
					// feeds that same list to the adapter.
					Merchants merchants = showBooths.get(position);
					if (CurrentApp.currentAppIsQuanminmianfei()) {
						Merchants.showQipeiBoothDetails(context, merchants);
					} else if (CurrentApp.currentAppIsLanzhuanggui()
							|| CurrentApp.currentAppIsLanzhuanggui_booth()) {
						// In these apps a booth with no categories gets a message instead of a
						// details screen.
						int size = merchants.getCategories().size();
						if (size == 0) {
							AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
						} else {
							Merchants.showBoothDetails(context, merchants);
						}
					} else
						merchants.showBoothDetailsBySpotlayout(context);
				}
			}
		});

	}

	/**
	 * Needs initRefreshListView to have run, which happens in setAndStart.
	 */
	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	/**
	 * Needs the list view created in setAndStart; the adapter is also kept for notifyAdapter.
	 */
	public void setListAdapter(ListAdapter adapter) {
		this.listViewAdapter = adapter;
		pullableListView.setAdapter(adapter);
	}

	@Override
	public void notifyAdapter() {
		listViewAdapter.setProducts(this.showBooths);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initRefreshListView();
	}

}
