/*
 * Shows a flyer page. Once the module starts, it inflates a layout holding a web container and a
 * hidden bottom bar with two themed text buttons. Subclasses then call showWebView, which looks up
 * the transaction's item and loads its description URL into a web view built on first use. The
 * bottom bar is toggled through hideBtmLayout and showBtmLayout, and pause and resume are passed
 * on to the web view once it exists. setAndStart must run before showWebView, because that is
 * where webLayout is found.
 */
package com.dalrator.sdk.ui.module.yixiang.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

public class BaseFlyerModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private LinearLayout webLayout;
	/**
	 * Null until the first showWebView that finds an item. Later calls reuse it and do not load a
	 * new URL.
	 */
	protected ProgressWebView webView;
	protected LinearLayout bottomLayout;
	protected TextView up;
	protected TextView join;

	public BaseFlyerModule(Context context) {
		super(context);
	}

	private void displayCustomHtml() {
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		String mUrl = MousekeTools.makeDescWebViewUrl(item, screenWidth);
		webView.loadUrl(mUrl);
	}

	private void initMainlayout() {
		mainLayout = (LinearLayout) View.inflate(
				context,
				ResourceIndex.getResourceId("R.layout.flyer_base"),
				null);
		currentLayout.addView(mainLayout, params);

		webLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId(
						"R.id.flyer_base_webview"));
		bottomLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId(
						"R.id.flyer_base_bottom"));
		// The bar starts hidden, and subclasses reveal it with showBtmLayout when they need the
		// two buttons.
		hideBtmLayout();
		join=(TextView)findViewById(mainLayout,
				ResourceIndex.getResourceId(
						"R.id.flyer_base_btm_join"));
		up=(TextView)findViewById(mainLayout,
				ResourceIndex.getResourceId(
						"R.id.flyer_base_btm_up"));
		join.setTextColor(ThemeColors.skyAzure);
		up.setTextColor(ThemeColors.skyAzure);
	}

	protected void hideBtmLayout(){
		// The guard covers calls made before initMainlayout has found the bar.
		if (bottomLayout!=null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainlayout();
	}

	protected void showBtmLayout(){
		if (bottomLayout!=null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showWebView() {
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		// Without an item there is nothing to build a URL from, so no web view is made and a later
		// call can try again.
		if (item == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}
		// The web view is created, attached, set up and loaded only once. It gets a null attribute
		// set because it is built in code rather than inflated.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webLayout.addView(webView);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// The web view exists only after a successful showWebView, so pause and resume skip it
		// until then.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}
}
