/*
 * Web-view menu entry with a driver-service-rules title and icon. A tap runs the inherited
 * behaviour, which opens a page only when linkUrl is set.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;

public class UIFuctionGuifan extends UIFuctionWebView {

	public UIFuctionGuifan(Context context) {
		super(context);
		fuctionName = "司机服务规范";
		int resId = ResourceIndex.getResourceId("R.drawable.lvkuang_guifan");
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
