package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;

/**
 * Web-page entry; it opens nothing unless a linkUrl has been set.
 */
public class UIFuctionZhinan extends UIFuctionWebView {

	public UIFuctionZhinan(Context context) {
		super(context);
		fuctionName = "操作指南";
		int resId = ResourceIndex.getResourceId("R.drawable.lvkuang_zhinan");
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
