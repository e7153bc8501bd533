/*
 * Adds the my-account entry with a single icon, loaded for every app except Toubiaobao. Selecting
 * it opens no screen and only shows a toast notice.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;

public class UserInfoMyZhanghu extends UserInfoFuctionMain {

	public UserInfoMyZhanghu(Context context) {
		super(context);
		fuctionName = "我的账户";
		int resId = ResourceIndex.getResourceId("R.drawable.zizhuan_zhanghu");
		if(!CurrentApp.currentAppIsToubiaobao()){
			initFunctionDrawable(context, resId);
		}
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The base displayNextUi still runs first; after it, this entry only shows a toast and
		// opens no screen.
		MousekeTools.showToast("即将开通，敬请期待", context);
	}
}
