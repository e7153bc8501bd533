/*
 * Loads a paged order list from the server and keeps it in two lists that a subclass shows through
 * notifyAdapter. getOrders builds one of three requests by mode: logistics, isSijiOnWuliushijie,
 * or buyer/seller. Its listener passes the reply to notifySuccessResult or notifyFailedResult,
 * then to afterOperationList. currentState decides both which page getCurrentPage asks for and
 * whether a reply replaces or extends the lists, so callers set it before calling getOrders. The
 * static SuyunOrderListModule.Just_submit_an_order flag is cleared on each fetch; when it is set
 * elsewhere, spotliveOnResume fetches again.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFetchOrderModule extends SpotliveModule {
	/**
	 * Set to REFRESH or LoadMore before calling getOrders. Nothing in this class changes it, so
	 * the first fetch from setAndStart asks for page 1.
	 */
	public int currentState = REFRESH;
	public static final int REFRESH = 1, LoadMore = 2;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * Pages count from 1. nextPage is the page the next LoadMore asks for, and only
	 * notifySuccessResult advances it.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;
	private boolean isBuyer = true;
	private boolean logistics = false;
	public static final String defaultIssueAfter = "1434758400"; // 2015-06-20
	protected String buyerPhone;
	/**
	 * Null unless setIssueAfter is called; it is passed as-is to makeNewOrderJson in the
	 * buyer/seller branch of getOrders.
	 */
	private String issueAfter;
	protected PullableListView pullableListView;
	/**
	 * showResponseItems is what the adapter displays and what checkForums tests; allResponseItems
	 * gathers every page loaded since the last refresh.
	 */
	public List<OrderResponseItem> showResponseItems = new ArrayList<OrderResponseItem>();
	protected List<OrderResponseItem> allResponseItems = new ArrayList<OrderResponseItem>();

	public BaseFetchOrderModule(Context context) {
		super(context);
	}

	public abstract void notifyAdapter();

	/**
	 * Updates the empty-state view first. If a pull layout was given, it then ends that layout's
	 * refresh or load-more animation to match currentState; callers pass null to update only the
	 * empty view.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		this.checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * REFRESH always asks for firstPage and LoadMore for nextPage; any other state yields page 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		default:
			break;
		}

		return currentPage;
	}

	/**
	 * Extra search conditions, mapping each key to a string value, that addMap2Json copies into
	 * the seek object of the logistics request.
	 */
	public Map<String, String> queryMap = new HashMap<String, String>();

	/**
	 * 将 queryMap 中的条件写入 json，值能解析为 JSONArray 时写数组，否则写字符串
	 */
	private void addMap2Json(JSONObject json) {
		// Null or empty values are skipped. Example: "[3,5]" parses and goes in as a two-element
		// array, while "abc" fails to parse and goes in as the string "abc".
		if (queryMap != null) {
			for (String key : queryMap.keySet()) {
				String temp = queryMap.get(key);
				if (temp == null || "".equals(temp))
					continue;
				try {
					JSONArray array = new JSONArray(temp);
					json.put(key, array);
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						json.put(key, temp);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * hideDialog is handed to the task. pullToRefreshLayout may be null, as from setAndStart,
	 * loginSuccess and spotliveOnResume, and then no pull animation is finished. Each of the three
	 * branches starts its task with executeFirst under taskTag and uses the same listener logic.
	 */
	public void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		SuyunOrderListModule.Just_submit_an_order = false;
		if (logistics) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject requestBody = null;
			// When currentAppIsLanzhuanggui_logistics is true the search body is used; otherwise
			// the wuliu body is used with defaultIssueAfter as its time argument.
			if(CurrentApp.currentAppIsLanzhuanggui_logistics()) {
				requestBody = TaskJsonBody.lazyBossSearchOrders(getCurrentPage());
			} else {
				requestBody = TaskJsonBody.lazyBossWuliuOrders(getCurrentPage(), 0, defaultIssueAfter);
			}
			
			JSONObject seek = new JSONObject();
			UserInfo userinfo = DalratorLoginAdapter.getUserInfoFromLocal();
			// The seek object is added only when local user info exists; otherwise the request
			// goes out without seek. It holds deliverymanPhone from the local user, any queryMap
			// conditions, and buyerPhone when that is non-empty.
			if(userinfo != null) {
				try {
					seek.put("deliverymanPhone", userinfo.getPhone());
					addMap2Json(seek);
					if (buyerPhone != null && !"".equals(buyerPhone)) {
						seek.put("buyerPhone", buyerPhone);
					}
					requestBody.put("seek", seek);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			task.setRequestUrl(AppHelper.fetchOrdersUrl, requestBody);
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String response_raw_result) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String response_raw_result) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response_raw_result);
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.executeFirst(taskTag);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			// This task takes the "tasks" argument and the current page in its constructor instead
			// of a JSON body.
			SuyunOperationOrderTask task = new SuyunOperationOrderTask(context, null, "tasks", null, this.getCurrentPage());
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String response_raw_result) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String response_raw_result) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response_raw_result);
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.executeFirst(taskTag);
		} else {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			// The body is built from isBuyer (set by setOrderIsWho), the current page and
			// issueAfter.
			JSONObject requestBody = TaskJsonBody.makeNewOrderJson(isBuyer, getCurrentPage(), 0, issueAfter);
			task.setRequestUrl(AppHelper.fetchOrdersUrl, requestBody);
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String response_raw_result) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String response_raw_result) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response_raw_result);
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.executeFirst(taskTag);
		}
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Parses the reply into temp, then merges it according to currentState. Example: after a
	 * refresh nextPage is 2. A LoadMore reply with 10 items appends them to allResponseItems, sets
	 * nextPage to 3 and copies all items into showResponseItems. An empty LoadMore reply leaves
	 * nextPage and showResponseItems unchanged.
	 */
	private void notifySuccessResult(String response_raw_result) {
		List<OrderResponseItem> temp = new ArrayList<OrderResponseItem>();
		// Logistics replies wrap the orders in a "data" field. If that field is absent or the
		// reply is not a JSON object, temp stays empty.
		if (logistics) {
			try {
				JSONObject jo = new JSONObject(response_raw_result);
				temp = jo.has("data") ? OrderResponseItem.getResponseOrders(jo.getString("data")) : temp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			temp = OrderResponseItem.getResponseOrders(response_raw_result);
		}
		// Any empty page marks the end of the list, so the subclass must set refreshLayout before
		// a reply arrives.
		refreshLayout.isTheEnd = temp.size() == 0;
		switch (currentState) {
		case REFRESH:
			allResponseItems.clear();
			showResponseItems.clear();
			for (OrderResponseItem t : temp) {
				showResponseItems.add(t);
				allResponseItems.add(t);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (OrderResponseItem t : temp) {
				allResponseItems.add(t);
			}
			if (temp.size() > 0) {
				nextPage += 1;
				showResponseItems.clear();
				for (OrderResponseItem t : allResponseItems) {
					showResponseItems.add(t);
				}
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Shows the no-data layout with its text when showResponseItems is empty, and hides it
	 * otherwise.
	 */
	public void checkForums() {
		if (showResponseItems != null && showResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// mustLogin is forced to true before super.setAndStart and before the login check below,
		// which receives it.
		syncDate(false);
		mustLogin = true;
		super.setAndStart(transaction);
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		hideNodataLayout();
		// Without a login, the login UI is shown and UserInfoModule.isLogining is set, and
		// loginSuccess later triggers the fetch. Otherwise the first page is fetched at once.
		if (DalratorLoginAdapter.needLogin(transaction, null, mustLogin)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getOrders(false, null);
		}
	}

	@Override
	public void spotliveOnResume() {
		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			showLoginUi();
		} else {
			hideLoginUi();
			// Refetches only when the shared Just_submit_an_order flag is set; getOrders clears
			// that flag.
			if (SuyunOrderListModule.Just_submit_an_order)
				getOrders(false, null);
		}
	}

	protected void setIssueAfter(String issueAfter) {
		this.issueAfter = issueAfter;
	}

	/**
	 * Also turns logistics mode off, so calling this after iamLogistics cancels that mode.
	 */
	public void setOrderIsWho(boolean buyerOrder) {
		this.isBuyer = buyerOrder;
		this.logistics = false;
	}

	public void iamLogistics() {
		this.logistics = true;
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getOrders(false, null);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

}
