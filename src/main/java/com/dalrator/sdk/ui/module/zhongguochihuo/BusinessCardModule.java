/*
 * Shows a card page: a slide area above a padded web view that loads the description URL of the
 * transaction's first type "4" item. setAndStart hides the slide, runs the base setup and then
 * builds the layout and the web view, which updateList fills afterwards. ayRecycle,
 * spotliveOnPause and spotliveOnResume pass cleanup and lifecycle calls on to that web view.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

public class BusinessCardModule extends SpotliveModule {

	public BusinessCardModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		// The padding is a fortieth of the screen width, so 1080 px gives 27 px on each side.
		webPad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
	}

	@Override
	public void setAndStart(AyTransaction aTransaction) {
		showSlide(false);
		super.setAndStart(aTransaction);
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		// Needs the descWeb created in initMainLayout. Nothing is loaded when no item is found.
		item = initItem();
		setViewValue(item);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Clears the web view cache first, then tears down descWeb only if initMainLayout has
		// created it.
		MousekeTools.clearWebViewCache(context);
		if (null != descWeb) {
			MousekeTools.clearWebView(descWeb, webviewLayout);
		}
	}

	LinearLayout webviewLayout;
	private ProgressWebView descWeb;
	private int webPad = 0;

	private Item initItem() {
		// Takes the first item of type "4" for this transaction, or null when the result is null
		// or empty.
		List<Item> items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "4", 0);
		return (null != items && items.size() > 0) ? items.get(0) : null;
	}

	private void initMainLayout() {

		webviewLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.business_card"), null);

		webviewLayout.setPadding(webPad, webPad, webPad, webPad);
		LinearLayout.LayoutParams slidePar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hasSlideCurrentLayout.addView(slideViewModule, slidePar);
		
		descWeb = new ProgressWebView(context.getApplicationContext(), null);
		MousekeTools.initWebView(descWeb, context, false);
		webviewLayout.addView(descWeb);
		hasSlideCurrentLayout.addView(webviewLayout);
	}

	private void setViewValue(Item item) {
		if (null != item) {
			// This is the width left inside the padding on both sides; with 1080 px and 27 px
			// padding, the URL is made for 1026 px.
			int webContWidth = SpotliveTabBarRootActivity.getScreenWidth() - webPad * 2;
			String url = MousekeTools.makeDescWebViewUrl(item, webContWidth);
			descWeb.loadUrl(url);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (null != descWeb)
			descWeb.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (null != descWeb)
			descWeb.onResume();
	}

}
