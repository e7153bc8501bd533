/*
 * Receives WeChat share results. onCreate and onNewIntent pass the intent to the WeChat API, which
 * calls back onResp. onResp shows the outcome as a toast, closes the screen and broadcasts a JSON
 * object to the listeners registered with ListenerManager. The activity registers itself on
 * creation and unregisters on destroy, and its own notifyAllActivity ignores broadcasts.
 */
package com.dalrator.apps.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrator.sdk.broadcast.IListener;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXEntryActivity extends Activity implements IListener,
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void notifyAllActivity(Object msg) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created with a null app id; the intent is handled immediately so onResp can run during
		// creation.
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
		ListenerManager.getInstance().registerListtener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerManager.getInstance().unRegisterListener(this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it and not the one that first
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		int result = resp.errCode;
		String msg = "";
		// Receivers tell the outcome apart by weixinShareCodeTag: 1 means shared and 2 means
		// cancelled.
		JSONObject obj = new JSONObject();
		switch (result) {
		case BaseResp.ErrCode.ERR_OK:
			try {
				obj.put("weixinShareCodeTag", 1);
				AyLog.d("微信type", "type = " + resp.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			try {
				obj.put("weixinShareCodeTag", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg = "取消分享";
			break;
		// Other error codes leave msg empty, so nothing is broadcast; the activity just closes.
		default:
			finish();
			break;
		}

		if (!TextUtils.isEmpty(msg)) {
			MousekeTools.showToast(msg, this);
			finish();
			// finish only schedules the close, so the broadcast still goes out after it.
			ListenerManager.getInstance().sendBroadCast(obj);
		}
	}
}
