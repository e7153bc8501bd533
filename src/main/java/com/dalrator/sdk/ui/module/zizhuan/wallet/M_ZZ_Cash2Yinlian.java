/*
 * Builds a withdrawal screen that takes an amount plus the payee's bank, card number and account
 * holder name, checks them against the loaded income figures, and sends a withdrawal request. The
 * payee details saved from an earlier submit are read from preferences in the constructor, put
 * into the inputs by updateChildUiByHandler, and written back on each submit tap. choose_current
 * picks the path: option 1 posts a JSON body to adFinalizePaymentUrl through Task_Body_JsonEntity,
 * and option 2 posts a form map to enquiryUrl through UploadRunnable. Both paths pass the server
 * reply to operationResult.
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

public class M_ZZ_Cash2Yinlian extends M_ZZ_Cash {
	
	// 提现到银联
	
	EditText tixianMoney;
	
	/**
	 * Payee inputs. Their text is copied into the C_ fields before any request body is built.
	 */
	EditText userName;
	EditText yinlianId;
	EditText bankName;
	
	/**
	 * Last income passed to updateUiByIncome. While it is null, canSubmit returns false and shows
	 * no message.
	 */
	ZZ_Income zz_income;
	
	private final static String F_userNameKey = "F_zz_userNameKey";
	private final static String F_IdKey = "F_zz_IdKey";
	private final static String F_bankNameKey = "F_zz_bankNameKey";

	/**
	 * Payee details read from preferences with an empty-string default. They are set only in the
	 * constructor, through getYinlianFromFile.
	 */
	String F_userName;
	String F_Id;
	String F_bankName;
	
	/**
	 * Current payee text, refreshed by saveYinlian2File and canSubmit and read by both request
	 * builders.
	 */
	String C_userName;
	String C_Id;
	String C_bankName;
	
	public M_ZZ_Cash2Yinlian(Context context) {
		super(context);
		
		// PreferenceUtil is initialised before getYinlianFromFile reads through it.
		PreferenceUtil.init(context);
		getYinlianFromFile();
	}
	
	TextView switch2Alipay;
	
	/**
	 * Returns true only when income is loaded, the chosen option's amount rules pass and all three
	 * payee fields are non-empty. Each failed check shows one message dialog and returns at once.
	 */
	private boolean canSubmit() {
		boolean flag = false;
		ZZ_Income tmpIncome = zz_income;
		
		if (tmpIncome != null) {
			
			// Only sponsoring's userProfileBalance limits option 2. With no sponsoring data it
			// stays 0, so any positive amount fails the balance check.
			double overallBalance_chongzhi = 0;
			if (tmpIncome.sponsoring != null) {
				overallBalance_chongzhi = tmpIncome.sponsoring.overall.userProfileBalance;
			}
			
			// An empty box, or text that is not a number, counts as 0.
			String tixianMoneyStr = tixianMoney.getText().toString().trim();
			double tixianMoneyCount = 0;
			if (!TextUtils.isEmpty(tixianMoneyStr)) {
				try {
					tixianMoneyCount = Double.parseDouble(tixianMoneyStr);
				} catch (NumberFormatException e) {
					tixianMoneyCount = 0;
				}
			}

			// Option 1 skips the amount checks because its box is disabled and filled from the
			// balances. For example, with option 2 and a userProfileBalance of 20, an entry of 30
			// gets the not-enough message and "abc" gets the enter-amount message.
			switch(choose_current) {
			case 1:
				flag = true;
				break;
			case 2:
				
				//判断输入的金额是否符合条件（不为0，且满足有充值部分）
				if (tixianMoneyCount == 0) {
					AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_input_money_"));
					return false;
				}
				
				if (tixianMoneyCount < (moneyTixianMin_chongzhi)) {
					AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_min_") + "\t\t" + (moneyTixianMin_chongzhi));
					return false;
				}

				if (tixianMoneyCount > overallBalance_chongzhi) {
					AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_not_enough_"));
					return false;
				}
				
				flag = true;
				break;
			}
			
			// These checks run for either option, after the amount checks. TextUtils.isEmpty does
			// not trim, so only zero-length text is rejected.
			C_userName = userName.getText().toString();
			C_Id = yinlianId.getText().toString();
			C_bankName = bankName.getText().toString();
			if( TextUtils.isEmpty(C_userName) ){
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_name_hint_"));
				return false;
			}
			if( TextUtils.isEmpty(C_Id) ){
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_id_hint_"));
				return false;
			}
			if( TextUtils.isEmpty(C_bankName) ){
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_bank_hint_"));
				return false;
			}
		}
		return flag;
	}
	
	/**
	 * Returns a map with the single key "requestData". Its value is a JSON object whose "comment"
	 * field holds the payee JSON as a string, so the payee data is encoded twice. The amount is
	 * sent as the raw box text, not the parsed number.
	 */
	private Map<String, String> getPostMap(){
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jo = new JSONObject();
		JSONObject comment = new JSONObject();
		try{
			comment.put("开户银行", C_bankName);
			comment.put("银行卡号", C_Id);
			comment.put("开户人姓名", C_userName);
			comment.put("提现金额", tixianMoney.getText().toString());
			// Current time in whole seconds, formatted by ShopOrder.getStrTime before being stored
			// as PAYREQ.
			String time = System.currentTimeMillis() / 1000 + "";
			time = ShopOrder.getStrTime(time);
			comment.put("PAYREQ", time);
			jo.put("comment", comment.toString());
		} catch(JSONException e){
			e.printStackTrace();
		}
		String str = jo.toString();
		AyLog.d("AuditTask", "提交的json-->"+str);
		map.put("requestData", str);
		return map;
	}
	
	private void getYinlianFromFile(){
		F_userName = PreferenceUtil.getString(F_userNameKey, "");
		F_Id = PreferenceUtil.getString(F_IdKey, "");
		F_bankName = PreferenceUtil.getString(F_bankNameKey, "");
	}

	private void initMain() {
		// The layout is found by name through ResourceIndex and added to the base class's
		// currentLayout.
		LinearLayout main = (LinearLayout)View.inflate(context, ResourceIndex.getResourceId("R.layout.zz_cash2yinlian"), null);
		currentLayout.addView(main, params);
		
		submit = (AyButton)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_submit"));
		switch2Alipay = (TextView)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_switch"));
		tishi = (TextView)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_tishi"));
		tixianMoney = (EditText)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_money"));
		userName = (EditText)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_name"));
		yinlianId = (EditText)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_id"));
		bankName = (EditText)findViewById(main, ResourceIndex.getResourceId("R.id.zz_2yinlian_bank"));
		
		submit.setText(MousekeTools.getTextFromResId(context, "_tixian_submit_"));
		submit.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		
		switch2Alipay.setText(MousekeTools.getTextFromResId(context, "_tixian_2_alipay_"));
		switch2Alipay.setTextColor(ThemeColors.resolveThemeColor());
		// Opens the other withdrawal screen with the current income as JSON, then pops this one.
		// ja stays null when there is no income or parsing fails.
		switch2Alipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 防止快速点击
					JSONObject ja = null;
					try {
						if(zz_income != null) 
							ja = new JSONObject(zz_income.toJsonStr());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MousekeTools.displayNextUi(SpotLiveEngine.FR_ZZ_cash2Alipay, context, ja);
					ActivityStack.popAndFinish();
				}
			}
		});
		
		initChooseLayout(main);
		
		// The payee details are saved before validation, so they are kept even when canSubmit
		// rejects the request.
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (AvoidDoubleClick.clickAble()) {
					saveYinlian2File();
					if (canSubmit()) {
						// 判断可以正常提交时，再做提现处理
						tixian();
					}
				}
			}
		});
		
	}
	
	/**
	 * If any one of the three values differs from the stored ones, all three keys are rewritten.
	 */
	private void saveYinlian2File(){
		C_userName = userName.getText().toString();
		C_Id = yinlianId.getText().toString();
		C_bankName = bankName.getText().toString();
		
		if(!F_userName.equals(C_userName)
				|| !F_Id.equals(C_Id)
				|| !F_bankName.equals(C_bankName)){
			PreferenceUtil.commitString(F_userNameKey, C_userName);
			PreferenceUtil.commitString(F_IdKey, C_Id);
			PreferenceUtil.commitString(F_bankNameKey, C_bankName);
		}
	}
	
	/**
	 * Any choose_current value other than 1 or 2 sends nothing.
	 */
	private void tixian() {
		switch (choose_current) {
		// 当前选中转发代金券
		case 1:
			tixian_zhuanfa();
			break;

		// 当前选中充值代金券
		case 2:
			tixian_chongzhi();
			break;
		}
	}
	
	/**
	 * 充值的用户提现申请接口
	 */
	private void tixian_chongzhi() {
		// The request is queued on ThreadEngine rather than run here. On success the raw reply
		// goes to operationResult; on failure a fixed message is shown.
		UploadRunnable uploadRunnable = new UploadRunnable(context,
				ServerConfig.enquiryUrl, null, getPostMap());
		
		uploadRunnable.hideDialog(false);
		uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String obj) {
				operationResult(obj);
			}
			
			@Override
			public void onFailed(String errorInfo) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		ThreadEngine.getTe().postRunnable(uploadRunnable);
	}
	
	/**
	 * 转发的用户提现申请接口
	 */
	private void tixian_zhuanfa() {
		
		// Unlike tixian_chongzhi, the payee object is sent as a nested JSON object next to
		// "operation": "withdraw", not as a stringified comment.
		Task_Body_JsonEntity task_Body = new Task_Body_JsonEntity(context);
		final JSONObject obj = new JSONObject();
		try {
			JSONObject payee = new JSONObject();
			
			payee.put("开户银行", C_bankName);
			payee.put("银行卡号", C_Id);
			payee.put("开户人姓名", C_userName);
			payee.put("提现金额", tixianMoney.getText().toString());
			
			// 当前时间（秒），格式化为时间字符串
			String time = System.currentTimeMillis() / 1000 + "";
			time = ShopOrder.getStrTime(time);
			payee.put("PAYREQ", time);
			
			obj.put("payee", payee);
			obj.put("operation", "withdraw");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		task_Body.setRequestUrl(ServerConfig.adFinalizePaymentUrl, obj);
		task_Body.hideDialog(false);
		task_Body.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String obj) {
				operationResult(obj);
			}
			
			@Override
			public void onFailed(String errorInfo) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task_Body.execute();
	}

	/**
	 * initMain runs before super.setAndStart, so the views and listeners the overridden hooks use
	 * exist first. The title is set afterwards.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		initMain();
		super.setAndStart(transaction);
		setTitle(MousekeTools.getTextFromResId(context, "_tixian_2_yinlian_"));

	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		// The saved payee details replace whatever is in the three inputs.
		tishi.setText(getTishiMsg());
		
		userName.setText(F_userName);
		yinlianId.setText(F_Id);
		bankName.setText(F_bankName);
	}

	@Override
	protected void updateTixianMoneyEditText(ZZ_Income incomeBean) {
		
		// Option 1 disables the box and fills it with the sum of both balance fields. Option 2
		// enables it and fills it with userProfileBalance. The int cast truncates: balances 12.8
		// and 3.5 give "16". Any other option leaves the box empty. The cursor is then moved to
		// the end.
		String tmpMoneyCount = "";
		switch (choose_current) {
		// 当前选中转发代金券
		case 1:
			tixianMoney.setEnabled(false);
			
			if (incomeBean != null) {
				double chongzhiCount = 0;
				if (incomeBean.sponsoring != null) {
					chongzhiCount = incomeBean.sponsoring.overall.balance;
				}
				
				double zhuanfaCount = 0;
				if (incomeBean.affiliattion != null) {
					zhuanfaCount = incomeBean.affiliattion.overall.balance;
				}
				tmpMoneyCount = String.valueOf((int)(zhuanfaCount + chongzhiCount));
			}
			break;
		// 当前选中充值现金券
		case 2:
			tixianMoney.setEnabled(true);
			
			if (incomeBean != null) {
				double chongzhiCount = 0;
				if (incomeBean.sponsoring != null) {
					chongzhiCount = incomeBean.sponsoring.overall.userProfileBalance;
				}
				tmpMoneyCount = String.valueOf((int)chongzhiCount);
			}
			break;
		}

		tixianMoney.setText(tmpMoneyCount);
		tixianMoney.setSelection(tmpMoneyCount.length());
	}

	@Override
	protected void updateUiByIncome(ZZ_Income incomeBean) {
		
		// Stored even when null, so canSubmit treats the income as not loaded.
		zz_income = incomeBean;
		if (incomeBean == null) return;
		
		double sponsoringBalance = 0;
		double chongzhiMoney = 0;
		double zhuanfaMoney = 0;
		if (incomeBean.affiliattion != null) {
			// 转发收益
			zhuanfaMoney = incomeBean.affiliattion.overall.balance;
		}
		if (incomeBean.sponsoring != null) {
			// 充值收益
			sponsoringBalance = incomeBean.sponsoring.overall.balance;
			chongzhiMoney = incomeBean.sponsoring.overall.userProfileBalance;
		}
		// The first figure adds the affiliattion and sponsoring balances, for example 10 + 5.5
		// shows RMB with getShowDouble(15.5). The second shows only userProfileBalance.
		double allMoney = zhuanfaMoney + sponsoringBalance;
		
		// 转发代金券
		money_zhuanfa.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(allMoney));
		// 充值现金券
		money_chongzhi.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(chongzhiMoney));
	}
}
