/*
 * Shows a bundled HTML page from the app's assets inside a ProgressWebView. The constructor picks
 * a default asset name for the current app. setAndStart may then replace that name and the title
 * from JSON carried in a Transmit object. showWebView creates and configures the web view once and
 * calls display, which loads the asset after a 200 ms delay. Pause and resume are forwarded to the
 * web view, and each resume loads the page again.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowHtmlModule extends SpotliveModule {

	ProgressWebView webView;
	private String fileName = "terms_of_use.html";
	/**
	 * Static default title, used unless the JSON supplies htmlTitle_key.
	 */
	public static String htmlTitle = "";
	String titleCustom;
	/**
	 * Read only while the constructor runs, so it must be set before this module is created.
	 */
	public static String toubiaobao_FlieName;

	public ShowHtmlModule(Context context) {
		super(context);
		// The checks run in order and the first matching app wins; any other app gets
		// terms_of_use.html.
		if (CurrentApp.currentAppIsShunfengche())
			fileName = "SfDriverRegister.htm";
		else if (CurrentApp.currentAppIsKongshenghuo())
			fileName = "kongshenghuo_xieyi.htm";
		else if (CurrentApp.currentAppIsWuliushijie())
			fileName = "WLSJRegister.htm";
		else if (CurrentApp.currentAppIsToubiaobao())
			fileName = toubiaobao_FlieName;
		else if (CurrentApp.currentAppIsMiaomu())
			fileName = "xieyi_miaomu.htm";
		else if (CurrentApp.currentAppIsQipei())
			fileName = "xieyi_qipei.htm";
		else if (CurrentApp.currentAppIsSAPE())
			fileName = "xieyi_sape.htm";
		else if (CurrentApp.currentAppIsSAPE_booth())
			fileName = "xieyi_sape_booth.htm";
		else
			fileName = "terms_of_use.html";
	}

	private void display() {
		// The Runnable runs 200 ms later on the thread that created this Handler.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream open = context.getAssets().open(fileName);
					// available() is taken as the whole file size and read in a single call. The
					// bytes are decoded with the platform default charset.
					int available = open.available();
					byte[] b = new byte[available];
					open.read(b);
					open.close();
					String webData = new String(b);
					MousekeTools.loadDataWithBaseURL(webView, webData);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

	private void showWebView() {
		// Only the first call builds the view; later calls do nothing.
		if (webView == null) {
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			int padding = screenWidth / 80;
			webView = new ProgressWebView(context, null);
			currentLayout.addView(webView);
			currentLayout.setPadding(padding, padding, padding, padding);
			MousekeTools.initWebView(webView, context, true);
			MousekeTools.setLocalWebSettings(webView.getSettings());
			MousekeTools.updateTextSize(webView.getSettings(), 300);
			display();
			if (webView != null)
				webView.onResume();
		}
	}

	/**
	 * Optional keys in the Transmit JSON. A missing key keeps the constructor's file name or
	 * htmlTitle.
	 */
	public static final String htmlName_key = "htmlName_key";
	public static final String htmlTitle_key = "htmlTitle_key";

	@Override
	public void setAndStart(AyTransaction tr) {
		setTitle(htmlTitle);
		Transmit transmit = (Transmit) getObject();
		if (transmit != null) {
			String string = transmit.jsonString;
			JSONObject object;
			try {
				object = new JSONObject(string);
				if (object.has(htmlName_key))
					fileName = object.getString(htmlName_key);
				if (object.has(htmlTitle_key))
					titleCustom = object.getString(htmlTitle_key);
				if (titleCustom != null)
					setTitle(titleCustom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showWebView();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();
		// Each resume reads and loads the asset again, after the same 200 ms delay.
		display();
	}
}
