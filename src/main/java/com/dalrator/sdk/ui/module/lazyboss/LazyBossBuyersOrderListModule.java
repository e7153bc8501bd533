/*
 * Order list for buyers: marks whether the current app is Lanzhuanggui before the base start, then
 * installs LazyBossOrderAdapter and removes the list dividers; no header view is added.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;

public class LazyBossBuyersOrderListModule extends BaseFetchOrderListViewModule {

	public LazyBossBuyersOrderListModule(Context context) {
		super(context);
	}

	@Override
	protected void initHeadView() {

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setOrderIsWho(CurrentApp.currentAppIsLanzhuanggui());
		super.setAndStart(transaction);
		setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
		setListViewDividerHeight(0);
	}
}
