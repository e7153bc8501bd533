// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI. No WeChat service is reachable here:
// a share is not sent (sendReq answers false), and a payment answers unpaid (ERR_COMM) through the
// app's <package>.wxapi.WXPayEntryActivity, as WeChat would; only a test may set another answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	/** Set only by a test's own call; null answers every payment with ERR_COMM (not paid). */
	private static Integer payErrCodeForTest;

	public static void setPayErrCodeForTest(Integer errCode) {
		payErrCodeForTest = errCode;
	}

	/**
	 * appId is ignored here, unlike the WeChat SDK, whose API keeps it for the app's requests.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** WeChat accepts a registration only when it is installed. */
		@Override
		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/** The stand-in speaks the API of whatever WeChat is installed. */
		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || !req.checkArgs() || !isWXAppInstalled() || !(req instanceof PayReq)) {
				return false;
			}
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			if (context.getPackageManager().resolveActivity(answer, 0) == null) {
				return false;
			}
			answer.putExtra(EXTRA_TYPE, req.getType());
			answer.putExtra(EXTRA_ERR_CODE, payErrCodeForTest != null ? payErrCodeForTest : BaseResp.ErrCode.ERR_COMM);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
