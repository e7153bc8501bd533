/*
 * Abstract withdrawal screen where the user picks one of two balances by tapping its layout, and a
 * submit button turns on only when that balance reaches its minimum. setAndStart first shows any
 * income passed in with the transaction, then requests fresh income from the server and redraws
 * when it arrives. Each income update and each choice change goes through updateChooseLayout,
 * which sets the two selection icons, asks the subclass to fill the amount field, updates the
 * submit button and sends a main UI update. Subclasses draw the income and the amount field and
 * pass the server's reply to operationResult.
 */
package com.dalrator.sdk.ui.module.zizhuan.wallet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public abstract class M_ZZ_Cash extends SpotliveModule {

	LinearLayout zhuanfa_layout;
	LinearLayout chongzhi_layout;
	ImageView img_zhuanfa;
	ImageView img_chongzhi;
	TextView money_zhuanfa;
	TextView money_chongzhi;
	TextView tishi;

	/**
	 * Both minimums default to 20 and are replaced in the constructor when ZZT.specialDataDict is
	 * set.
	 */
	protected int moneyTixianMin_zhuanfa = 20;
	protected int moneyTixianMin_chongzhi = 20;
	int img_select = ResourceIndex.getResourceId("R.drawable.sf_select_blue");
	int img_unselect = ResourceIndex.getResourceId("R.drawable.sf_select_gray");
	protected AyButton submit;

	/**
	 * Identifiers for the two balances; choose_current always holds one of them after a tap.
	 */
	protected final int choose_zhuanfa = 1;
	protected final int choose_chongzhi = 2;

	protected int choose_current = choose_zhuanfa;

	public M_ZZ_Cash(Context context) {
		super(context);
		if (ZZT.specialDataDict != null) {
			// The int cast truncates, so a configured minimum of 25.9 becomes 25.
			moneyTixianMin_zhuanfa = (int) ZZT.specialDataDict.MinWithdrawAffiliateEarning;
			moneyTixianMin_chongzhi = (int) ZZT.specialDataDict.MinWithdrawAdvertiserFee;
		}
	}

	/**
	 * Makes the title's right button open the cash record screen; AvoidDoubleClick.clickAble gates
	 * each tap so a quick second tap does not open it again.
	 */
	private void editTitleRightBtn2HistoryOfTixian() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(MousekeTools.getTextFromResId(context,
				"_zz_tixian_history_"));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_WLSJCashRecord,
							context);
				}
			}
		});
	}

	/**
	 * Runs without a progress dialog. On success it replaces zz_income and redraws everything; on
	 * failure nothing changes, so the income shown before stays in place.
	 */
	private void getMyIncome() {
		Task_Body_JsonEntity ii = new Task_Body_JsonEntity(context);
		ii.setRequestUrl(ServerConfig.adIncomeStatUrl, null);
		ii.hideDialog(true);
		ii.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String data) {
				zz_income = ZZ_Income.getZZIncome(data);
				updateUiByIncome(zz_income);
				updateChooseLayout();
			}

			@Override
			public void onFailed(String data) {
			}
		});
		ii.execute();
	}

	/**
	 * Shows the income passed with the transaction before the network reply arrives.
	 * updateChooseLayout still runs when nothing was passed, so the button shows its not-enough
	 * state for a null income.
	 */
	private void initIncome() {
		Transmit it = (Transmit) getObject();
		if (it != null && it.jsonString != null) {
			zz_income = ZZ_Income.parseZZ_Income(it.jsonString);
			updateUiByIncome(zz_income);
		}
		updateChooseLayout();
	}

	/**
	 * Dereferences img_zhuanfa, img_chongzhi and submit, so initChooseLayout must have run and
	 * submit must be assigned before the first call from initIncome.
	 */
	private void updateChooseLayout() {
		switch (choose_current) {
		case choose_zhuanfa:
			img_zhuanfa.setImageResource(img_select);
			img_chongzhi.setImageResource(img_unselect);
			break;
		case choose_chongzhi:
			img_zhuanfa.setImageResource(img_unselect);
			img_chongzhi.setImageResource(img_select);
			break;
		default:
			break;
		}
		updateTixianMoneyEditText(zz_income);
		updateSubmitByIncome(zz_income);
		sentUpdateMainUiMessage();
	}

	/**
	 * Stays null until the transaction's data or the server reply fills it; both update methods
	 * receive it even while null.
	 */
	private ZZ_Income zz_income;

	protected abstract void updateUiByIncome(final ZZ_Income data);

	protected abstract void updateTixianMoneyEditText(ZZ_Income data);

	/**
	 * With no data both balances are 0. The chongzhi balance is
	 * sponsoring.overall.userProfileBalance. The zhuanfa balance adds affiliattion.overall.balance
	 * and sponsoring.overall.balance. For example, 12.5 + 8 = 20.5 meets a minimum of 20 and
	 * enables submit. A present section is assumed to have a non-null overall.
	 */
	protected void updateSubmitByIncome(ZZ_Income data) {
		double moneyCross_zhuanFa = 0, moneyCross_chongzhi = 0;

		if (data != null) {
			moneyCross_chongzhi = data.sponsoring == null ? 0
					: data.sponsoring.overall.userProfileBalance;
			moneyCross_zhuanFa = data.affiliattion == null ? 0
					: data.affiliattion.overall.balance;
			moneyCross_zhuanFa += data.sponsoring == null ? 0
					: data.sponsoring.overall.balance;
		}

		switch (choose_current) {
		case choose_zhuanfa:
			// Below the minimum the button is disabled and grayed, and its text ends with that
			// choice's minimum.
			if (moneyCross_zhuanFa < moneyTixianMin_zhuanfa) {
				submit.setEnabled(false);
				submit.setSpecialBtn(context, ThemeColors.ashGray,
						ThemeColors.lightGray, ThemeColors.white);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_not_enough_") + moneyTixianMin_zhuanfa + "元");
			} else {
				submit.setEnabled(true);
				submit.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
						ThemeColors.lightGray, ThemeColors.white);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_submit_"));
			}
			break;
		case choose_chongzhi:
			if (moneyCross_chongzhi < moneyTixianMin_chongzhi) {
				submit.setEnabled(false);
				submit.setSpecialBtn(context, ThemeColors.ashGray,
						ThemeColors.lightGray, ThemeColors.white);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_not_enough_") + moneyTixianMin_chongzhi + "元");
			} else {
				submit.setEnabled(true);
				submit.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
						ThemeColors.lightGray, ThemeColors.white);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_submit_"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns an empty string if choose_current holds neither identifier.
	 */
	protected String getTishiMsg() {
		String msg = "";
		switch (choose_current) {
		case choose_zhuanfa:
			msg = "温馨提示: 每次提现金额不少于" + moneyTixianMin_zhuanfa + "元";
			break;
		case choose_chongzhi:
			msg = "温馨提示: 每次提现金额不少于" + moneyTixianMin_chongzhi + "元";
			break;
		default:
			break;
		}
		return msg;
	}

	/**
	 * Must run before setAndStart, because it binds the views that updateChooseLayout uses.
	 */
	protected void initChooseLayout(View view) {
		zhuanfa_layout = (LinearLayout) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_zhuanfa_layout"));
		chongzhi_layout = (LinearLayout) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_chongzhi_layout"));
		img_zhuanfa = (ImageView) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_zhuanfa_icon"));
		img_chongzhi = (ImageView) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_chongzhi_icon"));

		money_zhuanfa = (TextView) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_zhuanfa_money"));
		money_chongzhi = (TextView) findViewById(view,
				ResourceIndex.getResourceId("R.id.zz_chongzhi_money"));

		// Both amounts start at zero until income arrives through updateUiByIncome.
		money_zhuanfa.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(0));
		money_chongzhi.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(0));

		zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_current = choose_zhuanfa;
				updateChooseLayout();
			}
		});
		chongzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_current = choose_chongzhi;
				updateChooseLayout();
			}
		});
	}

	protected void operationResult(String data) {
		// Runs before the reply is checked, on success and on failure alike.
		DalratorLoginAdapter.tagEditUserInfo();
		BaseNetBean bean = null;
		try {
			// A reply that is not valid JSON leaves bean null, and a fixed message is shown
			// instead of bean.msg.
			bean = JSON.parseObject(data, BaseNetBean.class);
		} catch (JSONException e) {
			bean = null;
		}
		// The error check reads the raw reply string, not bean, so it works even when parsing
		// failed. On success, dismissing the dialog closes this screen through
		// ActivityStack.popAndFinish.
		if (AyResponseTool.hasError(data)) {
			if (bean != null) {
				AyDialog.showSimpleMsgOnlyOk(context, bean.msg);
			} else {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		} else {
			if (bean != null) {
				AyDialog.showSimpleMsgOnlyOk(context, bean.msg,
						new AyDialog.AyDialogListener() {
							public void afterClick() {
								ActivityStack.popAndFinish();
							};
						});
			} else {
				AyDialog.showSimpleMsgOnlyOk(context, "提现申请已成功发送",
						new AyDialog.AyDialogListener() {
							public void afterClick() {
								ActivityStack.popAndFinish();
							};
						});
			}
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// syncDate(false) runs before the parent's setup. The cached income is drawn before the
		// network request, so the fresher server data overwrites it when it arrives.
		syncDate(false);
		super.setAndStart(ayTransaction);
		initIncome();
		getMyIncome();
		editTitleRightBtn2HistoryOfTixian();
	}

}
