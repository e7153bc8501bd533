/*
 * Shows a searchable booth list over the inherited showBooths list, using MMMerchantAdapter with
 * its labels hidden, and starts the first booth load after the base setup.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSearchListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class QuanminBoothsModule extends BaseBoothSearchListViewModule {

	public QuanminBoothsModule(Context context) {
		super(context);
	}

	MMMerchantAdapter mmMerchantAdapter;

	/**
	 * Both are computed once when the module is constructed, for example 270 and 13 px on a 1080
	 * px wide screen.
	 */
	int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// The base start runs before the adapter is built from showBooths and before
		// getBooths(false, null) begins loading.
		super.setAndStart(ayTransaction);
		mmMerchantAdapter = new MMMerchantAdapter(showBooths);
		mmMerchantAdapter.hideLable(true);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(1);
		getBooths(false, null);
	}

}
