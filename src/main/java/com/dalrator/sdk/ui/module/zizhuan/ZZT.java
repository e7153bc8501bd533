/*
 * Holds shared static state for these screens and wraps the balance and share requests.
 * specialDataDict is read by the pay list for its category and default ids, and publishSids
 * records share ids for later lookup. The balance response is cached raw in preferences under
 * "zz_my_plan". getTaocanFromLocal reads it back through the BaseNetBean envelope, and
 * saveTaoCanClass2Local writes a Taocan in that same envelope, so a server response and a saved
 * object read back alike.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.dalrator.sdk.ui.module.zizhuan.entity.Taocan;

import java.util.ArrayList;
import java.util.List;

public class ZZT {
	public static SpecialDataDict specialDataDict;
	/**
	 * Share ids kept in insertion order; duplicates are allowed, and saveSid recreates the list if
	 * it was set to null.
	 */
	public static List<String> publishSids=new ArrayList<String>();

	/**
	 * Requests the balance and hands the raw response to the caller's listener without caching it;
	 * callers such as the payment screen save it themselves.
	 */
	public static void getMyTaocan(Context context, boolean dialog,
			BaseTask.ResponseListener responseListener) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.setRequestUrl(ServerConfig.myBalanceUrl, null);
		task_Body_JsonEntity.hideDialog(dialog);
		task_Body_JsonEntity.setResponseListener(responseListener);
		task_Body_JsonEntity.execute();
	}

	public static void saveSid(String sid) {
		if (publishSids == null) {
			publishSids = new ArrayList<String>();
		}
		publishSids.add(sid);
	}

	public static void clearSids() {
		if (publishSids != null)
			publishSids.clear();
	}

	/**
	 * Linear search; an empty or null sid returns false without scanning.
	 */
	public static boolean hasThisSid(String sid) {
		if (!TextUtils.isEmpty(sid) && publishSids != null) {
			for (String string : publishSids) {
				if (string.equals(sid))
					return true;
			}
		}
		return false;
	}

	/**
	 * Posts to the story publish address with the sid as the last path segment. A null or empty
	 * sid sends nothing, and the listener is never called.
	 */
	public static void sendShareCallBackRequest(String sid, Context context,
			boolean dialog, BaseTask.ResponseListener responseListener) {
		if (sid != null && !"".equals(sid)) {
			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
					context);
			task_Body_JsonEntity.hideDialog(true);
			task_Body_JsonEntity
					.setRequestUrl(ServerConfig.forumPublishStoryUrl + "/" + sid,
							null);
			task_Body_JsonEntity.hideDialog(dialog);
			task_Body_JsonEntity.setResponseListener(responseListener);
			task_Body_JsonEntity.execute();
		}
	}

	public static void saveMyTaocan2Local(Context context, String result) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("zz_my_plan", result);
	}

	/**
	 * Refreshes the cache only when logged in and CurrentApp.cAisZizhuan() is true; a failed
	 * request keeps the cached value.
	 */
	public static void getMyTaocanAndSaveLocal(final Context context,
			boolean dialog) {
		if (!DalratorLoginAdapter.hasLogin())
			return;
		if (CurrentApp.cAisZizhuan()) {
			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
					context);
			task_Body_JsonEntity.setRequestUrl(ServerConfig.myBalanceUrl, null);
			task_Body_JsonEntity.hideDialog(dialog);
			task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					saveMyTaocan2Local(context, result);
				}

				@Override
				public void onFailed(String msg) {

				}
			});
			task_Body_JsonEntity.execute();
		}
	}

	/**
	 * Returns null when the cache holds no usable envelope or the envelope has no data. data is
	 * itself a JSON string, parsed a second time into Taocan.
	 */
	public static Taocan getTaocanFromLocal(Context context) {
		PreferenceUtil.init(context);
		String string = PreferenceUtil.getString("zz_my_plan", "");
		BaseNetBean baseNetBean = JSON.parseObject(string, BaseNetBean.class);
		Taocan taocan = null;
		if (baseNetBean != null && baseNetBean.data != null) {
			taocan = JSON.parseObject(baseNetBean.data, Taocan.class);
		}
		return taocan;
	}

	/**
	 * The Taocan is serialized into the envelope's data string and the envelope is serialized
	 * again, the two-level layout that getTaocanFromLocal expects.
	 */
	public static void saveTaoCanClass2Local(Context context, Taocan taocan) {
		BaseNetBean baseNetBean = new BaseNetBean();
		baseNetBean.data = JSON.toJSONString(taocan);
		String string = JSON.toJSONString(baseNetBean);
		saveMyTaocan2Local(context, string);
	}

}
