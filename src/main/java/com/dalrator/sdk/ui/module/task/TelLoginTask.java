/*
 * Logs in by phone: it posts the phone number, password, SMS code and optional user name to the
 * configured SMS login URL, then reads the JSON reply. When the request itself succeeds, the
 * reply's result field picks one of four outcomes: success, wrong code, expired code or generic
 * failure. Success saves credentials and user info, marks the app logged in and notifies the
 * optional callbacks. Failures show a toast or an error dialog, and some also clear the stored
 * cookie. The user name is sent only if setUserName is called before the task runs.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Tel_Login;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class TelLoginTask extends BaseTask {

	/**
	 * Values of the reply's result field handled in onPostExecute; any other value falls to the
	 * generic failure branch.
	 */
	private static final int ok = 0;

	private static final int bad_code = 1;

	private static final int expired = 2;

	private String userName;

	String phone;
	String passWord;
	String loginUrl;
	String smsCode;

	GetUserInfoInterface infoInterface;
	SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener;
	LoginInterface loginInterface;

	public TelLoginTask(String tel, String passward, String smsCode,
			Context context, GetUserInfoInterface infoInterface,
			LoginInterface loginInterface,
			SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener) {
		super(context);
		this.phone = tel;
		this.passWord = passward;
		this.context = context;
		this.smsCode = smsCode;
		this.infoInterface = infoInterface;
		this.clearSmsLoginUiListener = clearSmsLoginUiListener;
		this.loginInterface = loginInterface;
	}

	/**
	 * Builds the form through Req_Tel_Login and returns the raw response unparsed; all
	 * interpretation happens in onPostExecute.
	 */
	@Override
	protected AyResponse doInBackground(String... params) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.loginUrl = ServerConfig.smsLoginUrl;
		HttpPost httpPost = new HttpPost(loginUrl);
		Req_Tel_Login login = new Req_Tel_Login(phone, passWord, smsCode);
		login.setUserName(userName);
		login.processHttpParams(httpPost, null);
		AyResponse response = MousekeTools.sendRequest(httpPost, context);
		return response;
	}

	boolean isRequesting = false;

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// The raw reply text is shown before parsing, whatever the outcome, unless messages are
		// suppressed app-wide.
		if (!AppFlags.suppressMessages) {
			AyDialog.showSimpleMsgOnlyOk(context, result.getContent());
		}
		isRequesting = false;
		// A zero result code means the request itself succeeded; the login outcome then comes from
		// the body's result field, e.g. {"result":1} shows the code-mismatch toast.
		if (result.getResultCode() == 0) {
			try {
				JSONObject json = new JSONObject(result.getContent());
				int loginResult = json.getInt("result");
				switch (loginResult) {
				case ok:
					// Credentials are saved and the logged-in flags are set before the callbacks
					// below run, so listeners already see the new state.
					DalratorLoginAdapter.saveLoginInfo(context, phone, passWord);
					UserInfoModule.isLogining = false;
					ServerConfig.loggedIn = true;
					// Only when the reply carries an info string is that string stored and the
					// second session started through loginOtt.
					if (json.has("info")) {
						String info = json.getString("info");
						DalratorLoginAdapter.saveUserInfoStr(info);
						CrashApplication.getInstance().loginOtt(
								CrashApplication.getAppContext());
					}
					Rongyun.getToken(context);
					ZZT.getMyTaocanAndSaveLocal(context, true);
					if (loginInterface != null) {
						loginInterface.loginSuccess();
					}
					if (infoInterface != null) {
						DalratorLoginAdapter.tagEditUserInfo();
						DalratorLoginAdapter.saveUserInfo(context, infoInterface);
					}
					if (clearSmsLoginUiListener != null) {
						clearSmsLoginUiListener.clear();
					}
					break;
				case bad_code:
					Toast.makeText(
							context,
							MousekeTools.getTextFromResId(
									context,
									ResourceIndex
											.getResourceId("R.string._code_no_match_")),
							Toast.LENGTH_LONG).show();
					break;
				case expired:
					Toast.makeText(
							context,
							MousekeTools.getTextFromResId(
									context,
									ResourceIndex
											.getResourceId("R.string._code_has_expired_")),
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(
							context,
							MousekeTools.getTextFromResId(
									context,
									ResourceIndex
											.getResourceId("R.string._login_failed_")),
							Toast.LENGTH_SHORT).show();
					// Only the generic failure clears the cookie; a wrong or expired code leaves
					// it in place.
					DalratorLoginAdapter.clearCookieStr();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showErrDialog(result.getContent());
			DalratorLoginAdapter.clearCookieStr();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Reads an integer err field and shows the message mapped to it. Without that field nothing is
	 * shown, and a body that cannot be parsed shows a fixed fallback message instead.
	 */
	private void showErrDialog(String body) {
		try {
			JSONObject json = new JSONObject(body);
			if (json.has("err")) {
				int errCode = json.getInt("err");
				String msg = getMsgWithErrCode(errCode);
				if (msg != null && !msg.equals(""))
					AyDialog.showSimpleMsgOnlyOk(context, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AyDialog.showSimpleMsgOnlyOk(context, "暂无权限使用APP");
		}
	}

	/**
	 * Maps 40170 and 40171 to the not_register and psd_error strings; every other code keeps the
	 * default text set on the first line.
	 */
	private String getMsgWithErrCode(int err) {
		String message = "登录失败";
		switch (err) {
		case 40170:
			message = MousekeTools.getTextFromResId(context, "not_register");
			break;
		case 40171:
			message = MousekeTools.getTextFromResId(context, "psd_error");
		default:
			break;
		}
		return message;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
