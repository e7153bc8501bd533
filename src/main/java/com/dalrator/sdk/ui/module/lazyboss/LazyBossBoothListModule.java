/*
 * Lists merchant booths with MMMerchantAdapter, filtering either by the last chosen city for four
 * app variants or by the keywords in the transaction item's option7 JSON.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONObject;

public class LazyBossBoothListModule extends BaseBoothSyncListViewModule {

	public LazyBossBoothListModule(Context context) {
		super(context);
	}

	/**
	 * Derived from screen width, e.g. 1080 px gives 270 and 13.
	 */
	int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

	/**
	 * True only for four app variants; they list booths by city instead of by keywords.
	 */
	private boolean getBoothListByCity() {
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			return true;
		} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
			return true;
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
			return true;
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
			return true;
		}
		return false;
	}

	MMMerchantAdapter mmMerchantAdapter;

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		// Adapter wraps the base class's showBooths list, then the first load starts once it is
		// attached.
		mmMerchantAdapter = new MMMerchantAdapter(showBooths);
		mmMerchantAdapter.hideAddress(true);
		mmMerchantAdapter.hideRightIcon(true);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(1);
		getBooths(false, null);
	}

	@Override
	protected String updateFilter() {
		if (getBoothListByCity()) {
			String city = getLazyBossLastCity();
			// Hyphens are removed, so a stored "A-B" becomes "AB".
			city = city.replace("-", "").trim();
			return city;
		} else {
			Item item = MousekeTools.getItemWithTransaction(transaction);
			String json = item.getOption7();
			// Keywords are used only if option7 is JSON with a "keywords" key; otherwise, or on a
			// parse error, the existing filter is returned.
			if (MousekeTools.isJsonString(json)) {
				try {
					JSONObject jsonO = new JSONObject(json);
					if (jsonO.has("keywords")) {
						return jsonO.getString("keywords");
					}
				} catch (Exception e) {
				}
			}
		}
		return filter;
	}
}
