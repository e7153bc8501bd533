/*
 * Lets the user set a six-character payment password confirmed by an SMS code. setAndStart builds
 * the views in initMain and then wires them up in setViewClick; that order is required because the
 * listeners attach to views created in initMain. The SMS button is given a preconfigured request
 * task. The submit button first checks the inputs with checkPSDAndSMSCode. It then encrypts the
 * password together with a timestamp and posts it with the code to the set-password URL. On
 * success it shows a dialog and closes the screen when the dialog is dismissed.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.aes.AES256Cipher;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;

import org.json.JSONException;
import org.json.JSONObject;

public class M_RuiDe_Psd extends SpotliveModule {

	AyButton submit;

	public M_RuiDe_Psd(Context con) {
		super(con);
	}

	GetCodeForSMSButton viewpager2_getcode;
	EditText codeEdit;
	EditText psd_1;
	EditText psd_2;
	TextView notify_1;
	TextView notify_2;

	/**
	 * The trimmed input values are stored by checkPSDAndSMSCode and read by the submit handler
	 * right after a successful check.
	 */
	String psd_1_str;
	String psd_2_str;
	String smsCodeStr;
	
	private void initMain() {
		View inflate = View.inflate(context, ResourceIndex.getResourceId("R.layout.ruide_psd_setting"), null);
		currentLayout.addView(inflate, params);
		submit = ((AyButton) findViewById(inflate, ResourceIndex.getResourceId("R.id.ruide_psd_submit")));
		submit.setText("确定");
		submit.setSpecialBtnWithStroke(context, ThemeColors.white, ThemeColors.white, ThemeColors.lightGray, ThemeColors.resolveThemeColor());
		codeEdit = ((EditText) findViewById(inflate, ResourceIndex.getResourceId("R.id.ruide_psd_code")));
		
		notify_1 = ((TextView) findViewById(inflate, ResourceIndex.getResourceId("R.id.wallet_pay_notify_1")));
		notify_2 = ((TextView) findViewById(inflate, ResourceIndex.getResourceId("R.id.wallet_pay_notify_2")));
		// Apps for which cAisRuide is false get notice texts built from the app name; otherwise
		// the texts from the layout stay as they are.
		if (!CurrentApp.cAisRuide()) {
			String notify1 = "1、您在" + AppHelper.appName + "使用余额购买商品时，均需通过支付密码进行身份验证。";
			String notify2 = "2、支付密码将作为您在" + AppHelper.appName + "APP上的重要依据，请谨慎设置。";
			notify_1.setText(notify1);
			notify_2.setText(notify2);
		} 
		psd_1 = ((EditText) findViewById(inflate, ResourceIndex.getResourceId("R.id.ruide_psd_first")));
		psd_2 = ((EditText) findViewById(inflate, ResourceIndex.getResourceId("R.id.ruide_psd_queren")));
		viewpager2_getcode = ((GetCodeForSMSButton) findViewById(inflate, ResourceIndex.getResourceId("R.id.ruide_psd_getcodebtn")));
		viewpager2_getcode.setDefaultStyle(context, ThemeColors.warmWhite, ThemeColors.mediumGray);
		// The padding scales with screen width. For example, a 1080 px wide screen gives 18 px on
		// every side of the SMS button.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		viewpager2_getcode.setPadding(padding, padding, padding, padding);
		viewpager2_getcode.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._login_get_code_")));
	}

	/**
	 * Checks the inputs in a fixed order and toasts only the first problem, returning true only
	 * when every check passes. Both password fields are checked for length before they are
	 * compared. So "12345" fails on length, while "123456" against "123457" fails as a mismatch.
	 * Only the length is tested, not whether the characters are digits.
	 */
	private boolean checkPSDAndSMSCode() {
		boolean flag = false;
		psd_1_str = psd_1.getText().toString().trim();
		psd_2_str = psd_2.getText().toString().trim();
		smsCodeStr = codeEdit.getText().toString().trim();
		
		if (TextUtils.isEmpty(psd_1_str)) {
			MousekeTools.showToast("请设置支付密码", context);
		} else if (TextUtils.isEmpty(psd_2_str)) {
			MousekeTools.showToast("请确认支付密码", context);
		} else if (psd_1_str.length() != 6 || psd_2_str.length() != 6) {
			MousekeTools.showToast("请输入6位数字密码", context);
		} else if (!psd_1_str.equals(psd_2_str)) {
			MousekeTools.showToast("密码不一致", context);
		} else if (TextUtils.isEmpty(smsCodeStr)) {
			MousekeTools.showToast("请输入短信验证码", context);
		} else {
			flag = true;
		}

		return flag;
		
	}

	private void setViewClick() {

		viewpager2_getcode.setSMSBtnListener(new GetCodeForSMSButton.SMSBtnListener() {

			@Override
			public String onClick() {
				String mobile = "";
				return mobile;
			}

			@Override
			public void checkOver() {

			}

			@Override
			public void checkUser(boolean state) {

			}
		});
		// This task requests the SMS code from payPasswordCodeUrl with no body and no progress
		// dialog; the button runs it.
		Task_Body_JsonEntity taskPsdCode = new Task_Body_JsonEntity(context);
		taskPsdCode.setRequestUrl(AppHelper.payPasswordCodeUrl, null);
		taskPsdCode.hideDialog(true);
		viewpager2_getcode.setPassWordSettingTask(taskPsdCode);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses an 800 ms double-click window instead of the default one.
				if (AvoidDoubleClick.clickAbleByCustomTime(800)) {
					boolean checkPSDAndSMSCode = checkPSDAndSMSCode();
					if (!checkPSDAndSMSCode)
						return;
					Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
					JSONObject params = new JSONObject();
					try {
						params.put("authCode", smsCodeStr);
						// The plaintext is the password, "#" and the current millisecond time, for
						// example "123456#98765". Newlines are stripped from the cipher output
						// before it is put in the request.
						params.put("securityPin", AES256Cipher.AES_Jiami(psd_1_str + "#" + System.currentTimeMillis(), null).replaceAll("\n", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					task.setRequestUrl(AppHelper.setPayPasswordUrl, params);
					task.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onSuccess(String response) {
							// When the response carries an error, only error code 103 shows a
							// dialog; any other code leaves the screen with no message.
							boolean hasError = AyResponseTool.hasError(response);
							if (!hasError) {
								AyDialog.showSimpleMsgOnlyOk(context, "设置成功", new AyDialog.AyDialogListener() {

									@Override
									public void afterClick() {
										// The screen closes only after the user confirms the
										// success dialog.
										ActivityStack.popAndFinish();
									}
								});
							} else {
								int code = AyResponseTool.getErrorCode(response);
								// 103: wrong SMS verification code
								if (code == 103) {
									AyDialog.showSimpleMsgOnlyOk(context, "验证码错误");
								}
							}

						}

						@Override
						public void onFailed(String err) {
						}
					});
					task.execute();
				}
			}
		});
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The base setup has to run before initMain, which uses context, currentLayout and params.
		syncDate(false);
		super.setAndStart(transaction);
		initMain();
		setViewClick();

	}
}
