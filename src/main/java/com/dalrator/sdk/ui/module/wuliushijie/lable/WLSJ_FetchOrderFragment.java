/*
 * Shows the user's order list with pull-to-refresh and paged loading, choosing one of two order
 * tasks by app role. Refresh and load-more both go through getOrders. It requests the page chosen
 * from the inherited currentState and merges the parsed orders into allResponseItems and
 * showResponseItems; the adapter displays showResponseItems. updateUiView reloads the list once
 * each time WLSJ_LableOnTitleModule flags a new order.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrdersTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieOrderListAdapter;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

// 订单主页
public class WLSJ_FetchOrderFragment extends SanjinxingBaseFragment {

	private WuliushijieOrderListAdapter myOrderAdapter;
	/**
	 * allResponseItems gathers every loaded page; showResponseItems is the copy handed to the
	 * adapter.
	 */
	private List<OrderResponseItem> allResponseItems, showResponseItems;

	private void init() {
		showResponseItems = new ArrayList<OrderResponseItem>();
		allResponseItems = new ArrayList<OrderResponseItem>();
	}

	private void notifyAdapter() {
		myOrderAdapter.setOrders(showResponseItems);
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * A refresh replaces both lists and sets nextPage to firstPage + 1. A load-more appends, and
	 * moves nextPage on and rebuilds showResponseItems only if the page had orders. So an empty
	 * page leaves the page number where it was, e.g. nextPage stays 3 and page 3 is asked for
	 * again.
	 */
	private void notifySuccessResult(String data) {
		List<OrderResponseItem> responseOrders = OrderResponseItem
				.getResponseOrders(data);
		switch (currentState) {
		case REFRESH:
			allResponseItems.clear();
			showResponseItems.clear();
			for (OrderResponseItem order : responseOrders) {
				showResponseItems.add(order);
				allResponseItems.add(order);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (OrderResponseItem donation : responseOrders) {
				allResponseItems.add(donation);
			}
			if (responseOrders.size() > 0) {
				nextPage++;
				showResponseItems.clear();
				for (OrderResponseItem donation : allResponseItems) {
					showResponseItems.add(donation);
				}
			}
		}
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * A failure keeps the loaded orders and only refreshes the adapter and the empty view.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * The empty-view text reads "No orders yet".
	 */
	private void checkForums() {
		if (showResponseItems != null && showResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout("暂无订单");
		}
	}

	private void afterOperationList(PullToRefreshLayout pull) {
		if (pull != null) {
			switch (currentState) {
			case REFRESH:
				pull.refreshFinish(0);
				break;
			case LoadMore:
				pull.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * A refresh asks for firstPage and a load-more for nextPage; any other state falls back to
	 * page 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		}
		return page;

	}

	public void getOrders(boolean hideDialog, final PullToRefreshLayout pull) {
		// This static flag on SuyunOrderListModule is shared with other screens. It is cleared
		// when the request starts and again on success.
		SuyunOrderListModule.Just_submit_an_order = false;
		// Drivers, by either check, load through SuyunOperationOrderTask with the "tasks"
		// argument, and all other users through SubsidyGetOrdersTask. Both send the same page
		// number and run the same success and failure steps.
		if (WuliushijieTools.isSijiOnWuliushijie()
				|| CurrentApp.currentAppIsSanjinxing_Driver()) {
			SuyunOperationOrderTask operationOrderTask = new SuyunOperationOrderTask(
					getActivity(), null, "tasks",
					null, getCurrentPage());
			operationOrderTask.hideDialog(hideDialog);
			operationOrderTask
					.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onFailed(String data) {
							notifyFailedResult();
							afterOperationList(pull);
						}

						@Override
						public void onSuccess(String success) {
							SuyunOrderListModule.Just_submit_an_order = false;
							notifySuccessResult(success);
							afterOperationList(pull);
						}
					});
			operationOrderTask.execute();
		} else {
			SubsidyGetOrdersTask subsidyTask = new SubsidyGetOrdersTask(
					getActivity(), getCurrentPage());
			subsidyTask.hideDialog(hideDialog);
			subsidyTask
					.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {

						@Override
						public void onSuccess(String success) {
							SuyunOrderListModule.Just_submit_an_order = false;
							notifySuccessResult(success);
							afterOperationList(pull);
						}

						@Override
						public void onFailed() {
							notifyFailedResult();
							afterOperationList(pull);
						}
					});
			subsidyTask.execute();
		}

	}

	@Override
	public void sendRefreshRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void sendLoadMoreRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

		// The adapter is handed showResponseItems directly, so init must have run first.
		myOrderAdapter = new WuliushijieOrderListAdapter(getActivity());
		myOrderAdapter.setOrders(showResponseItems);
		pullableListView.setAdapter(myOrderAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}

		if (WLSJ_LableOnTitleModule.hasNewOrder) {
			getOrders(true, null);
			WLSJ_LableOnTitleModule.hasNewOrder = false;
		}
	}

}
