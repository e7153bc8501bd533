/*
 * Shows an item's page in a web view. setAndStart resolves the item from the transaction and
 * creates a single padded web view the first time. It loads the URL from the item's options JSON,
 * or a description URL sized to the screen width when that URL is missing or too short. Pause and
 * resume are passed on to the web view, and clearChildMemery releases it along with the layout.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutOfHtmlModule extends SpotliveModule {
	ProgressWebView webView;

	@SuppressWarnings("unused")
	TextView txt_desc;

	private void displayCustomHtml() {
		int imgWidth = SpotliveTabBarRootActivity.getScreenWidth();
		String url_description = MousekeTools.makeDescWebViewUrl(item, imgWidth);
		webView.loadUrl(url_description);
	}

	/**
	 * Returns the trimmed "url" value, or null when the field is empty or the JSON cannot be read,
	 * since the JSONException is caught and content stays null.
	 */
	private String getStringFromJson(String jsonString) {
		JSONObject jsonObject;
		String content = null;
		try {
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.getString("url").equals("")) {
				content = null;
			} else
				content = jsonObject.getString("url");
			if (content != null) {
				content = content.trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	public AboutOfHtmlModule(Context context) {
		super(context);
	}

	public AboutOfHtmlModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		MousekeTools.clearWebView(webView, currentLayout);
	}

	private void showWebView() {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item == null)
			return;
		if (webView == null) {
			// The padding is one sixtieth of the screen width, e.g. 12 px on a 720 px wide screen;
			// it is applied to currentLayout, not the web view.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
			// Built on the application context of the most recent activity on ActivityStack.
			webView = new ProgressWebView(ActivityStack.lastReference().get().getApplicationContext(), null);
			currentLayout.addView(webView);
			currentLayout.setPadding(padding, padding, padding, padding);
			MousekeTools.initWebView(webView, context, true);
		}
		String content = getStringFromJson(item.getOptions());
		if (content == null || "".equals(content)) {
			displayCustomHtml();
		} else {
			// A value under seven characters cannot hold a scheme prefix, so it falls back to the
			// description page.
			if (content.length() < 7) {
				displayCustomHtml();
			} else {
				String urlHead = content.substring(0, 7);
				if (!urlHead.equals("http://") && !urlHead.equals("https:/"))
					content = "http://" + content;
				webView.loadUrl(content);
			}
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// These title overrides run after super.setAndStart, so they replace any title the base
		// class set.
		if (CurrentApp.cAisMufan()) {
			setTitle("联系我们");
		} else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
			setTitle("收费标准-太原");
		}
		showWebView();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}
}
