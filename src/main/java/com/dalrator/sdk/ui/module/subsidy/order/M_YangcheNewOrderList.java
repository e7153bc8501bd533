/*
 * Shows a pull-to-refresh list of orders fetched one page per request. getData hands off to
 * getOrders, which posts a JSON body for the current page and routes the reply to
 * notifySuccessResult or notifyFailedResult. Both end in afterOperationList, which closes the
 * refresh or load-more gesture that matches currentState. allList keeps every loaded item,
 * showList is what the adapter shows, and nextPage counts pages loaded past firstPage.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class M_YangcheNewOrderList extends ListViewModule<OrderResponseItem> {

	public M_YangcheNewOrderList(Context context) {
		super(context);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		syncDate(false);
		super.setAndStart(trans);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getOrders(hideDialog, pullToRefreshLayout);
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			// currentState 1 is a refresh and 2 a load-more, the same two cases
			// notifySuccessResult handles; any other state leaves the layout untouched.
			switch (currentState) {
			case 1:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case 2:
				pullToRefreshLayout.loadmoreFinish(0);
			default:
				break;
			}
		}
	}

	private void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppHelper.fetchOrdersUrl, TaskJsonBody.makeNewOrderJson(true, getCurrentPage(), 1, "1434758400"));
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				// A successful fetch resets the shared Just_submit_an_order flag on
				// SuyunOrderListModule before the list is updated.
				SuyunOrderListModule.Just_submit_an_order = false;
				List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(content);
				notifySuccessResult(responseOrders, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String content) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	protected void notifySuccessResult(List<OrderResponseItem> contentList, PullToRefreshLayout pullToRefreshLayout) {
		// An empty page marks the list as ended in every state, including a refresh.
		refreshLayout.isTheEnd = contentList.size() == 0;
		switch (currentState) {
		// A refresh replaces both lists with this page and sets nextPage one past firstPage, e.g.
		// 2 when firstPage is 1.
		case 1:
			allList.clear();
			showList.clear();
			for (OrderResponseItem forum : contentList) {
				showList.add(forum);
				allList.add(forum);
			}
			nextPage = firstPage + 1;
			break;
		// A load-more is dropped while nextPage still equals firstPage; otherwise the page is
		// appended to allList, and only a non-empty page advances nextPage and rebuilds showList
		// from allList, so with firstPage 1 a refresh followed by two non-empty load-mores leaves
		// nextPage at 4.
		case 2:
			if (nextPage == firstPage)
				break;
			for (OrderResponseItem forum : contentList)
				allList.add(forum);
			if (contentList.size() > 0) {
				nextPage++;
				showList.clear();
				for (OrderResponseItem forum : allList) {
					showList.add(forum);
				}
			}
			break;
		default:
		}
		filterShowList();
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}

	@Override
	protected void notifyFailedResult(PullToRefreshLayout pullToRefreshLayout) {
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}
}
