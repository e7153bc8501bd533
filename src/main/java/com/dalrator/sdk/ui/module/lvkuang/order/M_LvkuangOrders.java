/*
 * Shows a pull-to-refresh list of orders and loads them from one of two endpoints, chosen by
 * whether the current app role counts as vehicle owner. setAndStart, loginSuccess and
 * spotliveOnResume all lead to getOrders through getData, which posts the request for the current
 * page. The request's response listener hands sorted results or a failure to the base list module
 * together with the refresh layout. The hasSyncOrder flag is shared between getOrders and resume:
 * after one request has gone out, resuming only redraws the adapter instead of fetching again.
 */
package com.dalrator.sdk.ui.module.lvkuang.order;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class M_LvkuangOrders extends ListViewModule<OrderResponseItem> {

	SuyunOrderListAdapter listAdapter;

	/**
	 * Set when a request is sent, not when it succeeds, so a failed first load is not retried on
	 * resume.
	 */
	private boolean hasSyncOrder = false;

	public M_LvkuangOrders(Context c) {
		super(c);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getData(false, null);
	}

	@Override
	public void setAndStart(AyTransaction ayt) {
		syncDate(false);
		super.setAndStart(ayt);

		// The adapter wraps the base module's showList and stays null until this runs, which is
		// why resume checks it.
		listAdapter = new SuyunOrderListAdapter(showList);
		setListAdapter(listAdapter);

		// Without a login no fetch is made here; loginSuccess triggers it later.
		if (DalratorLoginAdapter.hasLogin()) {
			getData(false, null);
		}
	}

	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout layout) {
		getOrders(hideDialog, layout);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			if (!hasSyncOrder) {
				getData(false, null);
			} else {
				// The flag is already set, so resume repaints the existing rows without a network
				// call.
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		} else {
			showLoginUi();
		}
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	private void getOrders(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// Marked before the branch, so both request kinds count as the sync.
		hasSyncOrder = true;
		// Owner roles request driver tasks from carrierUrl with a body of page, operation "tasks"
		// and isDriver true; other roles use fetchOrdersUrl.
		if (isChezhu()) {
			// 车主：按司机身份获取运单
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject jb = new JSONObject();
			try {
				jb.put("page", getCurrentPage());
				jb.put("operation", "tasks");
				jb.put("isDriver", true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			task.setRequestUrl(ServerConfig.carrierUrl, jb);
			// On pull refresh and load-more the progress dialog is hidden, since the pull-to-refresh layout already
			// shows progress.
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String msg) {
					notifyFailedResult(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String result) {
					// The owner response is parsed with getOldResponseOrders, then ordered by
					// creation time before reaching the list.
					List<OrderResponseItem> items = OrderResponseItem.insertOrderByCreatTime(OrderResponseItem.getOldResponseOrders(result), true);
					notifySuccessResult(items, pullToRefreshLayout);
				}
			});
			task.execute();
		} else {
			// 非车主：获取订单列表
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			task.setRequestUrl(ServerConfig.fetchOrdersUrl, TaskJsonBody.makeNewOrderJson(true, getCurrentPage(), 0, "1434758400"));
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String msg) {
					notifyFailedResult(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String result) {
					// Cleared only on a successful fetch; a failure leaves the flag as it was.
					SuyunOrderListModule.Just_submit_an_order = false;
					List<OrderResponseItem> items = OrderResponseItem.getResponseOrders(result);
					List<OrderResponseItem> orders = OrderResponseItem.insertOrderByCreatTime(items, true);
					notifySuccessResult(orders, pullToRefreshLayout);
				}
			});
			// Unlike the owner branch, which calls execute, this request is dispatched through
			// executeFirst keyed by the module's taskTag.
			task.executeFirst(taskTag);
		}

	}

	private boolean isChezhu() {
		// Either role check alone selects the owner request branch.
		return CurrentApp.cAisLvkuangcz() || CurrentApp.cAIsShunfengche_chezhu();
	}

	@Override
	protected void filterShowList() {

	}

}
