/*
 * Invite web-view entry that sets clickYaoqing to true, so the web-view screen receives
 * tag_ClickYaoqing true.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;

public class UIFuctionYaoqing extends UIFuctionWebView {

	public UIFuctionYaoqing(Context context) {
		super(context);
		clickYaoqing = true;
		fuctionName = "邀请徒弟";
		int resId = ResourceIndex.getResourceId("R.drawable.zz_yaoqing_haoyou");
		// Kayidai and Ruide switch to the shared kyd icon, their own titles and a portal link.
		// Other apps keep the default icon and title, and no link is set here.
		if (CurrentApp.cAisKayidai()) {
			resId = ResourceIndex.getResourceId("R.drawable.kyd_yaoqing");
			fuctionName = "邀请推荐";
			setLinkUrl("http://my.portal.example");
		} else if (CurrentApp.cAisRuide()) {
			resId = ResourceIndex.getResourceId("R.drawable.kyd_yaoqing");
			fuctionName = "邀请会员";
			setLinkUrl("http://my.portal.example");
		}
		initFunctionDrawable(context, resId);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
	}

}
