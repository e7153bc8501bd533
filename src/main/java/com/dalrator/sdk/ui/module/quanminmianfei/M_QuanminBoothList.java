/*
 * Paged booth list built on ListViewModule. setAndStart binds an adapter to the shared showList
 * and asks for the first page. getData sends every load to getBooths, which picks one of two
 * backend requests depending on searchByFilterAndDistance. Both paths return their results or
 * failures through notifySuccessResult or notifyFailedResult, together with the pull-to-refresh
 * layout that started the load (null for the first load).
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class M_QuanminBoothList extends ListViewModule<Merchants> {

	public M_QuanminBoothList(Context context) {
		super(context);
	}

	/**
	 * The keyword comes from getFilter(true), and the page comes from getCurrentPage. A distance
	 * search posts to searchUrl and parses with getMerchants. Otherwise a MerchantsTask with the
	 * transaction id and type 4 is used, and its reply is parsed with getMerchantsInOptions. Both
	 * requests are tagged with taskTag and started with executeFirst.
	 */
	private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		String keyword = getFilter(true);
		if (searchByFilterAndDistance) {
			Task_Body_JsonEntity tksEntity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, keyword, getCurrentPage());
			tksEntity.setRequestUrl(AppHelper.searchUrl, jsonObject);
			tksEntity.hideDialog(hideDialog);
			tksEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String jsonString) {
					List<Merchants> moba = Merchants.getMerchants(jsonString);
					notifySuccessResult(moba, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String reason) {
					notifyFailedResult(pullToRefreshLayout);
				}
			});
			tksEntity.executeFirst(taskTag);
			
		} else {
			MerchantsTask merchantsTask = new MerchantsTask(transaction.getTransactionId() + "", 4, keyword, getCurrentPage(), context);
			merchantsTask.setTag(taskTag);
			merchantsTask.hideDialog(hideDialog);
			merchantsTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String jsonString) {
					List<Merchants> merchants1 = Merchants.getMerchantsInOptions(jsonString,false);
					notifySuccessResult(merchants1, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String reason) {
					notifyFailedResult(pullToRefreshLayout);
				}
			});
			merchantsTask.executeFirst(taskTag);
		}
	}

	@Override
	public View initCustomHeadView() {
		// This list has no header view.
		return null;
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public void setAndStart(AyTransaction item) {
		syncDate(false);
		super.setAndStart(item);
		// The adapter wraps showList before the first load, so results that land in showList reach
		// the screen. Passing null means no refresh layout needs closing.
		setListAdapter(new QuanminBoothAdapter(showList));
		getData(false, null);
	}

	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshTool) {
		getBooths(hideDialog, pullToRefreshTool);
	}
}
