/*
 * Shows a logistics income page: today's due and real income above a history list of income
 * records, with all text in scarlet red. initUserInfo creates an UpdateUiHander whose callback
 * runs setLayoutValue, inflates the layout, then posts an update; updateUserInfoUi posts another.
 * Both the handler and the views are created in initUserInfo, so updateUserInfoUi must not run
 * before it.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.userinfo.adapter.IncomeAdapter;
import com.dalrator.sdk.ui.view.BaseListView;

public class UserInfo_LazyBoss_Logistics extends UserInfo_Base {

	public UserInfo_LazyBoss_Logistics(Context context) {
		super(context);
	}

	LinearLayout mainLayout;

	TextView log_title, due_title, due_value, real_title, real_value;
	BaseListView historyList;

	IncomeAdapter incomeAdapter;

	UpdateUiHander updateUiHander;

	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	@Override
	public void initUserInfo(AyTransaction tran) {
		super.initUserInfo(tran);
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});

		initMainLayout();

		// The first refresh is posted only after initMainLayout, because setLayoutValue writes to
		// historyList and the value views that it assigns.
		sendUpdateUiMsg();
	}

	private void setLayoutValue() {
		// The adapter is built and attached on the first refresh; later refreshes swap in fresh
		// records and notify, so the list keeps a single adapter.
		if (incomeAdapter == null) {
			incomeAdapter = new IncomeAdapter(IncomeInfoTools.getShowIncomeInfos(context));
			historyList.setAdapter(incomeAdapter);
		} else {
			incomeAdapter.setIncomeInfos(IncomeInfoTools.getShowIncomeInfos(context));
			incomeAdapter.notifyDataSetChanged();
		}

		setIncomeToday();
	}

	private void setIncomeToday() {
		IncomeInfo income = IncomeInfoTools.getIncomeInfosToday(context);
		// With no record for today, both figures show the currency prefix followed by 0 instead of
		// keeping older text.
		if (income != null) {
			due_value.setText(ShoppingPeople.RMB + String.valueOf(income.getDueFrom()));
			real_value.setText(ShoppingPeople.RMB + String.valueOf(income.getRealIncome()));
		} else {
			due_value.setText(ShoppingPeople.RMB + String.valueOf(0));
			real_value.setText(ShoppingPeople.RMB + String.valueOf(0));
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfo_lazyboss_log"),
				null);
		currentLayout.addView(mainLayout, params);

		log_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_title"));
		due_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_duefrom_title"));
		due_value = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_duefrom_value"));
		real_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_real_title"));
		real_value = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_real_value"));
		historyList = (BaseListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lazyboss_log_history"));

		log_title.setTextColor(ThemeColors.scarletRed);
		due_title.setTextColor(ThemeColors.scarletRed);
		due_value.setTextColor(ThemeColors.scarletRed);
		real_title.setTextColor(ThemeColors.scarletRed);
		real_value.setTextColor(ThemeColors.scarletRed);

	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

}
