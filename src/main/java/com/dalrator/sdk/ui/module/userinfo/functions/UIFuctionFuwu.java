/*
 * Web-view menu entry with a service-standard title and icon. A tap runs the inherited behaviour,
 * which opens a page only when linkUrl is set.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;

public class UIFuctionFuwu extends UIFuctionWebView {

	public UIFuctionFuwu(Context context) {
		super(context);
		fuctionName = "服务标准";
		int resId = ResourceIndex.getResourceId("R.drawable.lvkuang_fuwu");
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
