/*
 * Lays out a form with labelled inputs for bank name, card number, account holder and withdrawal
 * amount, plus a maximum-amount label and a submit button captioned as an application. setAndStart
 * only inflates and styles this layout, ignoring the transaction it is passed. The sizes come from
 * AppHelper.defaultSpacing and the screen width, and are fixed when the module is built.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

public class WuliushijieTixianModule extends SpotliveModule {

	LinearLayout mainLayout;

	public WuliushijieTixianModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initMainLayout();
	}

	TextView bankNameTitle;
	TextView bankCardTitle;
	TextView bankUserTitle;
	TextView moneyTixianTitle;

	EditText bankName;
	EditText bankCard;
	EditText bankUser;
	EditText moneyTixian;

	TextView moneyMax;

	/**
	 * Three less than AppHelper.defaultSpacing. This size is applied to every label, input and the
	 * maximum label, but not to the button.
	 */
	int currentTxtSize = AppHelper.defaultSpacing - 3;
	LinearLayout.LayoutParams leftTitleP;
	{
		// Labels are 9/40 of the screen width with right gravity, for example 243 px on a 1080 px
		// screen. One params object is shared by all four labels so their inputs line up.
		int tW = SpotliveTabBarRootActivity.getScreenWidth() * 9 / 40;
		leftTitleP = new LinearLayout.LayoutParams(tW,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftTitleP.gravity = Gravity.RIGHT;
	}

	AyButton submit;

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.wuliushijie_tixian"), null);
		// Adds the form to the module's container; the lookups below search only mainLayout.
		currentLayout.addView(mainLayout, params);

		bankNameTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_name_title"));
		bankCardTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_card_title"));
		bankUserTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_user_title"));
		moneyTixianTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_money_title"));

		bankName = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_name"));
		bankCard = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_card"));
		bankUser = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_bank_user"));
		moneyTixian = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_money"));
		moneyMax = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_money_max"));

		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.tixian_submit"));
		submit.setDefaultView(context);

		moneyMax.setTextSize(currentTxtSize);
		bankNameTitle.setTextSize(currentTxtSize);
		bankCardTitle.setTextSize(currentTxtSize);
		bankUserTitle.setTextSize(currentTxtSize);
		moneyTixianTitle.setTextSize(currentTxtSize);
		bankName.setTextSize(currentTxtSize);
		bankCard.setTextSize(currentTxtSize);
		bankUser.setTextSize(currentTxtSize);
		moneyTixian.setTextSize(currentTxtSize);

		bankNameTitle.setLayoutParams(leftTitleP);
		bankCardTitle.setLayoutParams(leftTitleP);
		bankUserTitle.setLayoutParams(leftTitleP);
		moneyTixianTitle.setLayoutParams(leftTitleP);
		
		bankNameTitle.setText("银行名称 : ");
		bankCardTitle.setText("银行卡号 : ");
		bankUserTitle.setText("开户名 : ");
		moneyTixianTitle.setText("提现金额 : ");
		
		// Every input gets the same placeholder asking the user to enter a value.
		bankName.setHint("请输入");
		bankCard.setHint("请输入");
		bankUser.setHint("请输入");
		moneyTixian.setHint("请输入");
		
		submit.setText("提交申请");
	}
}
