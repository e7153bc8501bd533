/*
 * Shows a product's detail page, with an H5 description in a web view and a pay button that starts
 * the purchase flow. initMainLayout inflates the layout and adds a ProgressWebView to an inner
 * container. If the inherited tempProduct has a usable html page uid, it loads a URL built from
 * that uid. The pay button passes the product to M_Ruide_ChoosePayWay through its static
 * payProduct field and then opens that frame. The lifecycle overrides pass pause and resume on to
 * the web view and clear it when the module is recycled.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.product.BaseSyncProductDetails;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_RuiDe_Chongzhi extends BaseSyncProductDetails {

	private AyButton pay;

	public M_RuiDe_Chongzhi(Context con) {
		super(con);
	}

	private LinearLayout layout;
	private ProgressWebView webView;

	protected void initMainLayout() {

		// The local variable hides the field of the same name; the field is set on the next line
		// to the inner web view container, which ayRecycle later passes to clearWebView.
		LinearLayout layout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.ruide_chongzhi"), null);

		currentLayout.addView(layout, params);
		this.layout = (LinearLayout) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.ruide_chongzhi_webview"));
		// The web view is built in code with the application context and added to the container,
		// rather than taken from the inflated layout.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		this.layout.addView(webView, params);
		MousekeTools.initWebView(webView, context, false);
		webView.setFocusable(false);

		pay = (AyButton) layout.findViewById(ResourceIndex.getResourceId("R.id.ruide_chongzhi_pay"));
		pay.setText("立即支付");
		pay.setSpecialBtn(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick drops repeated taps, and a login check comes before any
				// navigation.
				if (AvoidDoubleClick.clickAble()) {
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					if (null != tempProduct) {
						// The static handoff has to be set before displayNextUi, because the
						// chooser copies payProduct and then clears it in its own setAndStart.
						M_Ruide_ChoosePayWay.payProduct = tempProduct;
						MousekeTools.displayNextUi(SpotLiveEngine.FR_RuiDe_Choose_Payway, context);
					}
				}
				
			}
		});
		sentUpdateMainUiMessage();
		if (null != tempProduct) {
			String htmlPageUID = tempProduct.getHtmlPageUID();
			// Skips empty uids, including the literal text "null". For example, a uid of "null"
			// leaves the web view blank instead of loading "?uid=null".
			if (null != htmlPageUID && !htmlPageUID.equals("") && !htmlPageUID.equals("null")) {
				displayCustomHtml(htmlPageUID);
			}
		}
	}

	private void displayCustomHtml(String uid) {
			String url = makeDescWebViewUrl(uid);
			webView.loadUrl(url);
	}
	
	private String makeDescWebViewUrl(String uid) {
		// The URL is the configured base URL plus a fixed path and a uid query. For uid "abc" it
		// becomes baseUrl + "/zapp/cms/h5?uid=abc", with the uid appended as given.
		String url = AppHelper.baseUrl + "/zapp/cms/h5";
		url += ("?uid=" + uid);
		return url;
	}

	public void setAndStart(AyTransaction transaction) {
		// syncDate(false) runs before the base setAndStart, in the same order the other modules in
		// this package use.
		syncDate(false);
		super.setAndStart(transaction);
	}
	
	public void ayRecycle() {
		super.ayRecycle();
		// webView is only assigned in initMainLayout, so the null check covers a module recycled
		// before its layout was built.
		if (null != webView) {
			MousekeTools.clearWebView(webView, layout);
		}
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if (null != tempProduct) {
			setTitle(tempProduct.getName());
		}
	}
	
	/**
	 * Wraps the amount, the current time in whole seconds and the date text into the JSON opened
	 * by the pay callback frame. For example, 12345678 ms is stored as key_time 12345.
	 */
	public void showPayCallBackModule(final double money,final String date){
		JSONObject json = new JSONObject();
		try {
			json.put("key_total", money);
			json.put("key_time", System.currentTimeMillis()/1000);
			json.put("key_desc", date);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_pay_callback, context, json);
	}
	
	
	/**
	 * Passes the module pause on to the web view when it exists.
	 */
	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (null != webView) {
			webView.onPause();
		}
	}

	/**
	 * Passes the module resume on to the web view, the counterpart of spotliveOnPause.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (null != webView) {
			webView.onResume();
		}
	}
}
