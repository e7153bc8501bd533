/*
 * Opens a URL in a web view module, with an optional share button. setAndStart reads a ShareBody
 * from the JSON in the module's Transmit object. If there is one, the title bar shows a button
 * that starts the share activity, and the body's shareUrl becomes the page; otherwise
 * AppHelper.emptyTag is used. The static webTitle sets the title and is reset on ayRecycle, which
 * also clears the web view.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AnotherWebViewModule extends SpotliveModule {

	LinearLayout layout;
	ProgressWebView webView;
	String webUrl = null;

	/**
	 * Shared by all instances: whatever it holds when setAndStart runs becomes the title, and
	 * ayRecycle sets it back to empty.
	 */
	public static String webTitle = "";

	private ShareBody shareBody;

	private void editQrcode2Share() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("·\t·\t·");
		title_right_btn.setTextSize(30, true);
		title_right_btn.setTextColor(ThemeColors.skyAzure);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks that clickAble rejects and does nothing while shareBody is null.
				if (AvoidDoubleClick.clickAble()) {
					if (shareBody == null)
						return;
					SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});
	}

	/**
	 * Leaves shareBody unchanged when there is no Transmit, no JSON string, or the JSON fails to
	 * parse.
	 */
	private void initShareBody() {
		Transmit transmit = (Transmit) getObject();
		if (transmit != null && transmit.jsonString != null) {
			try {
				JSONObject object = new JSONObject(transmit.jsonString);
				this.shareBody = ShareBody.jsonToShareBody(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public AnotherWebViewModule(Context context) {
		super(context);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		webTitle = "";
		if (webView != null) {
			MousekeTools.clearWebView(webView, layout);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initShareBody();
		if (shareBody != null) {
			editQrcode2Share();
		}

		layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.anotherwebview"), null);
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView, params);
		currentLayout.addView(layout, params);
		if (webTitle != null) {
			setTitle(webTitle);
		}
		String url = null;
		if(shareBody !=null){
			url = shareBody.shareUrl;
		}else if (AppHelper.emptyTag != null) {
			url = AppHelper.emptyTag;
		}
		if (url !=null) {
			// A URL shorter than seven characters is stored in webUrl but never loaded, and the
			// web view is not initialised for it.
			if (url.length() < 7) {
				webUrl = url;
			} else {
				String urlHead = url.substring(0, 7);
				if (urlHead.equals("http://") || urlHead.equals("https:/") || url.contains("market://")) {
					webUrl = url;
				} else {
					webUrl = "http://" + url;
				}
				MousekeTools.initWebView(webView, context,false);
				// The load request carries the headers supplied by DalratorLoginAdapter.
				webView.loadUrl(webUrl, DalratorLoginAdapter.getWebViewHeaders());
				// Right after the load is requested, every cookie in the process-wide
				// CookieManager is removed and synced.
				CookieManager.getInstance().removeAllCookie();
				CookieSyncManager.getInstance().sync();
			}
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

}
