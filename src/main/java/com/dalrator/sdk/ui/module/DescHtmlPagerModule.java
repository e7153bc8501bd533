/*
 * Shows an item's description page in a web view titled "商品详情". setAndStart stores the transaction
 * without calling super, then showWebView looks up the item by the transaction's id and parent id.
 * On first use it creates a ProgressWebView with padding of a sixtieth of the screen width (18 px
 * at 1080) and loads the URL that MousekeTools builds from the item and the screen width. Pause
 * and resume reach the web view only once it exists.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

public class DescHtmlPagerModule extends SpotliveModule {

	ProgressWebView webView;

	public DescHtmlPagerModule(Context context) {
		super(context);
	}

	private void displayCustomHtml() {

		String url = null;

		int width = SpotliveTabBarRootActivity.getScreenWidth();
		url = MousekeTools.makeDescWebViewUrl(item, width);

		webView.loadUrl(url);
	}

	private void showWebView() {
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());

		if (item == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}

		if (webView == null) {

			int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			// Built on the application context of the last activity in ActivityStack, not on the
			// module's context.
			webView = new ProgressWebView(ActivityStack.lastReference().get().getApplicationContext(), null);
			currentLayout.addView(webView);
			currentLayout.setPadding(margin, margin, margin, margin);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		transaction = ayTransaction;
		setTitle("商品详情");
		showWebView();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();
	}

}
