/*
 * Shows the order-management screen: it inflates the yx_order_manage layout into the module's
 * container and places a search box that prompts for an order number into the layout's search
 * slot.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;

public class YXOrderManagerModule extends SpotliveModule {

	public YXOrderManagerModule(Context context) {
		super(context);
	}

	private LinearLayout main;

	@Override
	public void setAndStart(AyTransaction myTransaction) {
		// syncDate(false) runs before the base setAndStart, and the layout is built only after
		// both have run.
		syncDate(false);
		super.setAndStart(myTransaction);
		initMainLayout();
	}

	private void initMainLayout() {
		main = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.yx_order_manage"), null);
		currentLayout.addView(main, params);
		LinearLayout searchViewLayout = (LinearLayout) main
				.findViewById(ResourceIndex
						.getResourceId("R.id.yx_order_manage_search"));

		setSearchView(searchViewLayout);
	}

	private void setSearchView(LinearLayout searchViewLayout) {

		// The maker builds its own layout, which getSearchLayout returns for adding to the
		// container. Its click listener has an empty body.
		SearchEditViewMaker mSearchEdit = new SearchEditViewMaker(context);

		mSearchEdit.setFocusable(true);
		mSearchEdit.setBackgroundColor(ThemeColors.white);
		mSearchEdit.setHintText("请输入订单号");

		searchViewLayout.addView(mSearchEdit.getSearchLayout());
		
		mSearchEdit
				.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {
					@Override
					public void onClick() {
					}
				});

	}

}
