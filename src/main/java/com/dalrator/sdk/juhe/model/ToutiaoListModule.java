/*
 * Loads Toutiao news over HTTP and feeds it to a pull-to-refresh list shown through
 * ToutiaoAdapter. setAndStart configures the list, reads the key, type and host from the
 * transaction's item, then calls getData. getData builds the request URL from those fields and
 * runs a JSON task. On success, result.data is parsed into Toutiao objects and passed to
 * notifySuccessResult; request failures and JSONExceptions go to notifyFailedResult. Load-more is
 * turned off.
 */
package com.dalrator.sdk.juhe.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.juhe.JuheT;
import com.dalrator.sdk.juhe.adapter.ToutiaoAdapter;
import com.dalrator.sdk.juhe.entity.Toutiao;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoListModule extends ListViewModule<Toutiao> {

	private String key;
	/**
	 * Default host, replaced when the item's JSON carries hostURL.
	 */
	private String hostUrl = JuheT.host_toutiao;
	private String type;
	private String pageKey;

	public ToutiaoListModule(Context context) {
		super(context);
	}

	private void getToutiaoList(boolean hide,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity juheHouTask = new Task_Body_JsonEntity(context);
		juheHouTask.setRequestUrl(
				JuheT.getToutiaoUrl(hostUrl, type, key), null);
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
							// If result or data is absent, neither notifySuccessResult nor
							// notifyFailedResult is called for this request.
							if (jsonBody.has("result")) {
								JSONObject resultObj = jsonBody
										.getJSONObject("result");
								if (resultObj.has("data")) {
									String listStr = resultObj.getString("data");
									// The data array is turned back into a string and parsed by
									// fastjson, which maps each object onto Toutiao's fields.
									List<Toutiao> tempList = JSON.parseArray(
											listStr,
											Toutiao.class);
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

	/**
	 * Reads key and type from "bodyDict", and hostURL and pageKey from the top level; any missing
	 * key leaves its field as it was (the host stays JuheT's).
	 */
	private void init(Item cn) {
		if (cn == null) {
			return;
		}
		String body = cn.getOption7().trim();
		// Option text that is not JSON leaves every field at its default.
		if (MousekeTools.isJsonString(body)) {
			try {
				JSONObject jsonBody = new JSONObject(body);
				if (jsonBody.has("bodyDict")) {
					JSONObject bodyDict = jsonBody.getJSONObject("bodyDict");
					if (bodyDict.has("key")) {
						this.key = bodyDict.getString("key");
					}
					if (bodyDict.has("type")) {
						this.type = bodyDict.getString("type");
					}
				}
				if (jsonBody.has("hostURL")) {
					this.hostUrl = jsonBody.getString("hostURL");
				}
				if (jsonBody.has("pageKey")) {
					this.pageKey = jsonBody.getString("pageKey");
				}
			} catch (JSONException e) {
				// A JSONException stops the reading; fields read before it keep their new values.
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
		setCanLoadMore(false);
		setCanRefresh(true);
		// Must run before getData, because the request URL is built from the key, type and hostUrl
		// that init sets.
		init(MousekeTools.getItemWithTransaction(ayTransaction));
		// The adapter wraps showList before any result arrives, so loaded items appear through it.
		setListAdapter(new ToutiaoAdapter(showList));
		// The first load passes a null layout because no pull gesture started it, and hideDialog
		// false keeps the dialog shown.
		getData(false, null);
	}

	@Override
	public void getData(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Every load goes through getToutiaoList, whose URL has no page argument, so each request
		// uses the same URL.
		getToutiaoList(hideDialog, pullToRefreshLayout);
	}

}
