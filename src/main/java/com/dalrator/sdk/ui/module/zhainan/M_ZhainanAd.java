/*
 * Shows a single item as a web page that fills the module's layout. setAndStart resolves the item
 * from the transaction and passes it to showWebView. The web view is created once and reused by
 * later calls. It loads the item's own "url" option when one is usable and the generated
 * description page otherwise.
 */
package com.dalrator.sdk.ui.module.zhainan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZhainanAd extends SpotliveModule {

	TextView txt_desc;
	ProgressWebView webView;

	public M_ZhainanAd(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// item is not declared here; this assigns the inherited field.
		item = MousekeTools.getItemWithTransaction(transaction);
		showWebView(item);
	}

	private void displayCustomHtml(Item item) {
		String url = MousekeTools.makeDescWebViewUrl(item,
				SpotliveTabBarRootActivity.getScreenWidth());
		webView.loadUrl(url);
	}

	private String getStringFromJson(String addr) {
		String url = null;
		try {
			JSONObject one = new JSONObject(addr);

			if (one.getString("url").equals("")) {
				url = null;
			} else {
				url = one.getString("url");
			}

			if (url != null) {
				url = url.trim();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return url;
	}

	private void showWebView(Item item) {
		if (item == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}
		// Unlike the page module, the web view is kept and only reloaded on later calls.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			currentLayout.addView(webView);
			MousekeTools.initWebView(webView, context, true);
		}

		String options = item.getOptions();

		String addr = getStringFromJson(options);

		if (addr == null || "".equals(addr)) {
			displayCustomHtml(item);
		} else if (addr.length() < 7) {
			displayCustomHtml(item);
		} else {
			String _www = null;
			String www = null;
			_www = addr.substring(0, 7);

			if (_www.equals("http://") || _www.equals("https:/")) {
				www = addr;
			} else {
				www = "http://" + addr;
			}
			webView.loadUrl(www);
		}

	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		MousekeTools.clearWebView(webView, currentLayout);

	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();

	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();

	}

}
