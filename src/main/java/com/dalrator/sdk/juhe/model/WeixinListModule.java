/*
 * Loads pages of Weixin articles over HTTP into a pull-to-refresh list shown through
 * WeixinAdapter. setAndStart turns on refresh and load-more, reads the key, page size, host and
 * pageKey from the transaction's item, then calls getData. Each request URL combines those fields
 * with the base class's current page. On success, result.list is parsed with fastjson and passed
 * to notifySuccessResult; request failures and JSONExceptions go to notifyFailedResult.
 */
package com.dalrator.sdk.juhe.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.juhe.JuheT;
import com.dalrator.sdk.juhe.adapter.WeixinAdapter;
import com.dalrator.sdk.juhe.entity.Weixin;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinListModule extends ListViewModule<Weixin> {

	private String key;
	private String hostUrl = JuheT.host_weixin;
	private String pageKey;
	// page size, may be overridden by "ps" in bodyDict
	private int ps = 20;

	public WeixinListModule(Context context) {
		super(context);
	}

	private void getWeixinList(boolean hide,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity juheHouTask = new Task_Body_JsonEntity(context);
		// Unlike the Toutiao list, the URL carries ps, pageKey and getCurrentPage(), so load-more
		// requests can ask for later pages.
		juheHouTask.setRequestUrl(
				JuheT.getWeixinUrl(hostUrl, key, ps, pageKey, getCurrentPage()),
				null);
		juheHouTask.hideDialog(hide);
		juheHouTask
				.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onFailed(String failedMsg) {
						notifyFailedResult(pullToRefreshLayout);
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonBody = new JSONObject(response);
							if (jsonBody.has("result")) {
								JSONObject resultObj = jsonBody
										.getJSONObject("result");
								// A response without result or list reports neither success nor
								// failure for this request.
								if (resultObj.has("list")) {
									String listStr = resultObj.getString("list");
									List<Weixin> tempList = JSON
											.parseArray(listStr, Weixin.class);
									notifySuccessResult(tempList,
											pullToRefreshLayout);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							notifyFailedResult(pullToRefreshLayout);
						}
					}
				});
		juheHouTask.execute();
	}

	private void init(Item cn) {
		if (cn == null) {
			return;
		}
		// Only the option7 text is read; if it is not JSON, key, ps, hostUrl and pageKey keep
		// their defaults.
		String body = cn.getOption7().trim();
		if (MousekeTools.isJsonString(body)) {
			try {
				JSONObject jsonBody = new JSONObject(body);
				if (jsonBody.has("bodyDict")) {
					JSONObject bodyDict = jsonBody.getJSONObject("bodyDict");
					if (bodyDict.has("key")) {
						this.key = bodyDict.getString("key");
					}
					if (bodyDict.has("ps")) {
						// getInt also accepts a numeric string, so "ps": "10" and "ps": 10 both
						// give 10 rows per page.
						this.ps = bodyDict.getInt("ps");
					}
				}
				if (jsonBody.has("hostURL")) {
					this.hostUrl = jsonBody.getString("hostURL");
				}
				if (jsonBody.has("pageKey")) {
					this.pageKey = jsonBody.getString("pageKey");
				}
			} catch (JSONException e) {
				// A JSONException stops the reading; fields read earlier keep their values, so key
				// stays set if ps is not numeric.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		setCanLoadMore(true);
		setCanRefresh(true);
		// Must come before getData, since the first URL is built from the fields init sets.
		init(MousekeTools.getItemWithTransaction(ayTransaction));
		setListAdapter(new WeixinAdapter(showList));
		// The first load passes no pull layout and shows the dialog because hideDialog is false.
		getData(false, null);
	}

	@Override
	public void getData(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getWeixinList(hideDialog, pullToRefreshLayout);
	}

}
