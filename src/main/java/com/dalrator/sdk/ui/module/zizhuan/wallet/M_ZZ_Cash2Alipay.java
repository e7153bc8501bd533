/*
 * Shows a form for withdrawing earnings to an Alipay account, built on the M_ZZ_Cash base, which
 * supplies the container, choose_current and the minimum amount. The constructor loads the last
 * saved account id and name, setAndStart builds the views, and updateChildUiByHandler fills them
 * in. Income passed to updateUiByIncome is kept in zz_income and drives the balance labels and the
 * checks in canSubmit. On submit the entered account is saved and checked, then sent to one of two
 * server endpoints chosen by choose_current, and either reply goes to operationResult.
 */
package com.dalrator.sdk.ui.module.zizhuan.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZZ_Cash2Alipay extends M_ZZ_Cash {

	public M_ZZ_Cash2Alipay(Context context) {
		super(context);
		// Preferences must be initialised before getAlipayFromFile reads from them.
		PreferenceUtil.init(context);
		getAlipayFromFile();
	}

	private static final String alipayIdKey = "zz_alipayIdKey";
	private static final String alipayNameKey = "zz_alipayNameKey";
	EditText aliPayId, alipayName;
	/**
	 * These hold the values loaded in the constructor, and saveAlipay2File compares against them.
	 * They are not refreshed after a write.
	 */
	String alipayIdFromFile = "", alipayNameFromFile = "";

	TextView switch2Yinlian;

	private void getAlipayFromFile() {
		alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
		alipayNameFromFile = PreferenceUtil.getString(alipayNameKey, "");
	}

	/**
	 * Runs on every submit click before canSubmit, so whatever is typed is stored even if
	 * validation then fails, empty fields included. Both keys are rewritten together when either
	 * value differs.
	 */
	private void saveAlipay2File() {
		currentAlipayId = aliPayId.getText().toString();
		currentAlipayName = alipayName.getText().toString();
		if (!(currentAlipayId.equals(alipayIdFromFile))
				|| !(currentAlipayName.equals(alipayNameFromFile))) {
			PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
			PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
		}
	}

	ZZ_Income zz_income;
	EditText tixianMoney;

	@Override
	protected void updateUiByIncome(ZZ_Income income) {
		// Stored even when null. canSubmit then returns false, and the switch link passes no
		// income.
		zz_income = income;
		if (income != null) {
			double affiliationBalance = 0, sponsoringBalance = 0, sponsoringuserProfileBalance = 0;
			if (income.affiliattion != null) {
				affiliationBalance = income.affiliattion.overall.balance;
			}
			if (income.sponsoring != null) {
				sponsoringBalance = income.sponsoring.overall.balance;
				sponsoringuserProfileBalance = income.sponsoring.overall.userProfileBalance;
			}
			// Forwarding income is the sum of the two balances: 12.5 affiliation plus 7.5
			// sponsoring shows 20. The recharge label shows only the sponsoring
			// userProfileBalance.
			double moneyBalance_zhuanfa = affiliationBalance
					+ sponsoringBalance;
			double moneyBalance_chongzhi = sponsoringuserProfileBalance;
			money_zhuanfa.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(moneyBalance_zhuanfa));
			money_chongzhi.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(moneyBalance_chongzhi));
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Builds the views first, so the fields assigned in initMain are set before the parent
		// start logic runs.
		initMain();
		super.setAndStart(transaction);
		setTitle(MousekeTools.getTextFromResId(context,
				"_tixian_2_alipay_"));
	}

	private void initMain() {
		LinearLayout mainContent = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.zz_cash2alipay"), null);
		// Adds the inflated form to the parent's container using the parent's layout params.
		currentLayout.addView(mainContent, params);

		submit = (AyButton) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_submit"));
		switch2Yinlian = (TextView) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_switch"));
		tishi = (TextView) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_tishi"));
		tixianMoney = (EditText) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_money"));
		aliPayId = (EditText) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_id"));
		alipayName = (EditText) findViewById(mainContent, ResourceIndex.getResourceId("R.id.zz_2alipay_name"));

		submit.setText(MousekeTools.getTextFromResId(context,
				"_tixian_submit_"));
		submit.setSpecialBtn(
				context,
				ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray,
				ThemeColors.white);

		switch2Yinlian.setText(MousekeTools.getTextFromResId(context,
				"_tixian_2_yinlian_"));
		switch2Yinlian.setTextColor(ThemeColors.resolveThemeColor());
		switch2Yinlian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// AvoidDoubleClick gates both listeners, so a rapid second tap does nothing.
				if (AvoidDoubleClick.clickAble()) {
					// Stays null when no income has arrived or its JSON fails to parse, and the
					// next screen then receives null.
					JSONObject zz_IncomeJson = null;
					try {
						if (zz_income != null) {
							zz_IncomeJson = new JSONObject(
									zz_income.toJsonStr());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MousekeTools.displayNextUi(SpotLiveEngine.FR_ZZ_cash2Yinlian,
							context, zz_IncomeJson);
					// Finishes this screen after opening the FR_ZZ_cash2Yinlian screen, so the two
					// are not stacked.
					ActivityStack.popAndFinish();
				}
			}
		});

		initChooseLayout(mainContent);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					saveAlipay2File();
					if (canSubmit()) {
						tixian();
					}
				}
			}
		});
	}

	String currentAlipayId = "", currentAlipayName = "";

	/**
	 * Returns true only when income is loaded, choose_current is 1 or 2, the amount passes the
	 * choice-2 checks and both account fields are non-empty. Each failing check shows one dialog
	 * and stops.
	 */
	private boolean canSubmit() {
		if (zz_income == null)
			return false;
		double sponsoringuserProfileBalance = 0;
		if (zz_income.sponsoring != null) {
			sponsoringuserProfileBalance = zz_income.sponsoring.overall.userProfileBalance;
		}
		String money = tixianMoney.getText().toString().trim();
		double tixianValue = 0;
		if (!TextUtils.isEmpty(money)) {
			try {
				tixianValue = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				tixianValue = 0;
			}
		}
		// an unknown choice still runs the account checks below, but never submits
		boolean chooseValid = true;
		switch (choose_current) {
		// Choice 1 has no amount check here; updateTixianMoneyEditText fills and locks the field
		// for it.
		case 1: // forwarding income
			break;
		case 2: // recharge balance
			// An empty field parses as 0 and gets the "input money" prompt, not the minimum
			// prompt. Non-numeric text is also treated as 0 and gets the same prompt.
			if (tixianValue == 0) {
				AyDialog.showSimpleMsgOnlyOk(context,
						MousekeTools.getTextFromResId(context, "_tixian_input_money_"));
				return false;
			}
			// Example: with a minimum of 10 and a balance of 50, entering 5 gets the minimum
			// prompt, 60 gets the not-enough prompt and 30 passes.
			if (tixianValue < moneyTixianMin_chongzhi) {
				AyDialog.showSimpleMsgOnlyOk(context,
						MousekeTools.getTextFromResId(context, "_tixian_min_") + "\t\t"
								+ moneyTixianMin_chongzhi);
				return false;
			}
			if (tixianValue > sponsoringuserProfileBalance) {
				AyDialog.showSimpleMsgOnlyOk(context,
						MousekeTools.getTextFromResId(context, "_tixian_not_enough_"));
				return false;
			}
			break;
		default:
			chooseValid = false;
			break;
		}
		// The account checks run for every choice, including unknown ones.
		currentAlipayId = aliPayId.getText().toString();
		currentAlipayName = alipayName.getText().toString();
		if (TextUtils.isEmpty(currentAlipayId)) {
			AyDialog.showSimpleMsgOnlyOk(context,
					MousekeTools.getTextFromResId(context, "_zz_input_alipay_id_"));
			return false;
		}
		if (TextUtils.isEmpty(currentAlipayName)) {
			AyDialog.showSimpleMsgOnlyOk(context,
					MousekeTools.getTextFromResId(context, "_zz_input_alipay_name_"));
			return false;
		}
		return chooseValid;
	}

	private void tixian() {
		// An unknown choice sends nothing, though canSubmit has already rejected it.
		switch (choose_current) {
		case 1: // forwarding income
			tixian_zhuanfa();
			break;
		case 2: // recharge balance
			tixian_chongzhi();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the form body for the recharge withdrawal. The account, amount and request time go
	 * into one JSON object, which is stored as a string under comment, so requestData carries JSON
	 * that holds an encoded JSON string.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		JSONObject stampJson = new JSONObject();
		JSONObject comment = new JSONObject();
		try {
			comment.put("支付宝姓名", alipayName.getText().toString());
			comment.put("支付宝账号", aliPayId.getText().toString());
			comment.put("提现金额", tixianMoney.getText().toString());
			// The current time is passed as whole seconds in string form.
			comment.put("PAYREQ",
					ShopOrder.getStrTime(System.currentTimeMillis() / 1000
							+ ""));
			stampJson.put("comment", comment.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String requestData = stampJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);
		paramsMap.put("requestData", requestData);
		return paramsMap;
	}

	/**
	 * Posts the recharge withdrawal form on the ThreadEngine worker. Success goes to the shared
	 * operationResult, and failure shows a fixed message.
	 */
	private void tixian_chongzhi() {
		UploadRunnable runnable = new UploadRunnable(context,
				ServerConfig.enquiryUrl, null, getPostMap());
		runnable.hideDialog(false);
		runnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				operationResult(response);
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");

			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	private void tixian_zhuanfa() {
		// The same fields as getPostMap are nested here as a JSON object under payee, next to
		// operation withdraw, and posted as a JSON body.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject payee = new JSONObject();
		JSONObject postJson = new JSONObject();
		try {
			payee.put("支付宝姓名", alipayName.getText().toString());
			payee.put("支付宝账号", aliPayId.getText().toString());
			payee.put("提现金额", tixianMoney.getText().toString());
			payee.put("PAYREQ",
					ShopOrder.getStrTime(System.currentTimeMillis() / 1000
							+ ""));
			postJson.put("payee", payee);
			postJson.put("operation", "withdraw");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.adFinalizePaymentUrl, postJson);
		task.hideDialog(false);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				operationResult(response);
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context,"提交失败");
			}
		});
		task.execute();
	}

	@Override
	protected void updateTixianMoneyEditText(ZZ_Income incomeData) {
		// Stays empty for an unknown choice or null income, which clears the field.
		String showText = "";
		switch (choose_current) {
		case 1: // forwarding income
			// Forwarding income cannot be edited: the field shows the summed balance and is
			// submitted as shown.
			tixianMoney.setEnabled(false);
			double affiliationBalance = 0, sponsoringBalance = 0;
			if (incomeData != null) {
				if (incomeData.affiliattion != null) {
					affiliationBalance = incomeData.affiliattion.overall.balance;
				}
				if (incomeData.sponsoring != null) {
					sponsoringBalance = incomeData.sponsoring.overall.balance;
				}
				// The cast truncates: 12.8 plus 3.5 gives 16.3 and shows 16.
				showText = String
						.valueOf((int) (affiliationBalance + sponsoringBalance));
			}
			break;
		case 2: // recharge balance
			double sponsoringuserProfileBalance = 0;
			if (incomeData != null) {
				if (incomeData.sponsoring != null) {
					sponsoringuserProfileBalance = incomeData.sponsoring.overall.userProfileBalance;
				}
				// Re-enabled only when income is present; with null income the field keeps its
				// previous enabled state.
				tixianMoney.setEnabled(true);
				showText = String.valueOf((int) (sponsoringuserProfileBalance));
			}
			break;
		default:
			break;
		}
		tixianMoney.setText(showText);
		// Places the cursor after the text.
		tixianMoney.setSelection(showText.length());
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		tishi.setText(getTishiMsg());
		// Each call overwrites the account fields with the values loaded at construction,
		// replacing anything typed since.
		aliPayId.setText(alipayIdFromFile);
		alipayName.setText(alipayNameFromFile);
	}
}
