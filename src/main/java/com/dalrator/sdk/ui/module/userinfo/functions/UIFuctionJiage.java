/*
 * Web-view menu entry titled as a price table, reusing the lvkuang_about_h5 icon. A tap runs the
 * inherited behaviour, which needs linkUrl to be set.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;

public class UIFuctionJiage extends UIFuctionWebView {

	public UIFuctionJiage(Context context) {
		super(context);
		fuctionName = "价格表";
		int resId = ResourceIndex.getResourceId("R.drawable.lvkuang_about_h5");
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
