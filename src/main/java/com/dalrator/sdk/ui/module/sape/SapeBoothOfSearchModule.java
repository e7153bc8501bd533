/*
 * Lists booths found by a search, putting an adapter over the base class's booth list and starting
 * the first fetch once the module starts.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSearchListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SapeBoothOfSearchModule extends BaseBoothSearchListViewModule {

    public SapeBoothOfSearchModule(Context context) {
	super(context);
    }

    MMMerchantAdapter mmMerchantAdapter;

    @Override
    public void setAndStart(AyTransaction trans) {
	super.setAndStart(trans);
	mmMerchantAdapter = new MMMerchantAdapter(showBooths);
	setListAdapter(mmMerchantAdapter);
	setListViewDividerHeight(1);
	getBooths(false, null);
    }

    /**
     * Field initializers run during construction, so these sizes use the screen width at that
     * time: with 1080 pixels, iconWidth is 270 and layoutPad is 13 after integer division.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

}
