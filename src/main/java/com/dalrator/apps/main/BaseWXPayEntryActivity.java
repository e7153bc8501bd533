/*
 * Receives WeChat payment results. The intent is passed to the WeChat API in onCreate and
 * onNewIntent, and the API calls back onResp. For payment responses, the outcome is shown in an
 * OK-only dialog. Tapping OK closes the screen and broadcasts a JSON result to the listeners
 * registered with ListenerManager, where this activity registers itself until it is destroyed.
 * Responses of any other type are ignored and leave the activity open.
 */
package com.dalrator.apps.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrator.sdk.broadcast.IListener;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.ui.view.AyDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXPayEntryActivity extends Activity implements IListener,
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void notifyAllActivity(Object msg) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, null);
		// The intent is handled during creation, so onResp may run before onCreate returns.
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
		setIntent(intent);
		// Handles the newest intent after setIntent has stored it.
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
	}


	public void onResp(BaseResp resp) {
		// 5: payment response
		if(resp.getType()==5){
			int result = resp.errCode;
			String msg = "";
			JSONObject obj = new JSONObject();
			switch (result) {
			case BaseResp.ErrCode.ERR_OK:
				try {
					// weixinCodeTag is 1 for paid, 2 for cancelled and -1 for ERR_COMM, which is
					// shown as an expired order.
					obj.put("weixinCodeTag", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = "支付成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				try {
					obj.put("weixinCodeTag", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = "取消支付";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				try {
					obj.put("weixinCodeTag", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = "订单已过期";
				break;
			// Unlisted codes show no dialog and broadcast nothing; the activity just closes.
			default:
				finish();
				break;
			}
			if (!TextUtils.isEmpty(msg)) {
				// A final reference lets the anonymous dialog listener capture the JSON result.
				final JSONObject result2 = obj;
				AyDialog.showSimpleMsgOnlyOk(BaseWXPayEntryActivity.this,
						msg, new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								// Both closing and broadcasting wait for the OK tap, so listeners
								// learn the result only after the dialog is dismissed.
								BaseWXPayEntryActivity.this.finish();
								ListenerManager.getInstance().sendBroadCast(result2);
							}
						});
			}
		}
	}
}
