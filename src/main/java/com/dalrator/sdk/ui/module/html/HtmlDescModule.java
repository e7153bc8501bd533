/*
 * Shows a detail page titled "详情" in a web view that is created once. The static uid is turned
 * into a request URL, a background POST fetches the content, and the description extracted from
 * the response is rendered as HTML. A successful load hides the no-data layout. A failed request,
 * or an exception while extracting or loading, shows it instead. The web view's onPause and
 * onResume follow the module's pause and resume callbacks.
 */
package com.dalrator.sdk.ui.module.html;

import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.apache.http.client.methods.HttpPost;

public class HtmlDescModule extends SpotliveModule {
	/**
	 * Read by displayCustomHtml and then cleared there, so each uid set from outside serves one
	 * display only.
	 */
	public static String uid = null;
	GetHtml5Context getHtml5Context;
	ProgressWebView webView;
	public HtmlDescModule(Context context) {
		super(context);
	}

	/**
	 * Example: with a base URL B and uid "42" the result is B + "/zapp/cms/h5?uid=42".
	 */
	private String makeDescWebViewUrl(String uid) {
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(AppHelper.baseUrl).append("/zapp/cms/h5?uid=")
				.append(uid);
		return sbUrl.toString();
	}
	
	
	class GetHtml5Context extends BaseTask {
		String url;
		public GetHtml5Context(Context context, String urlString) {
			super(context);
			url = urlString;
		}
		
		@Override
		protected AyResponse doInBackground(String... params) {
			// The URL comes from the constructor, and any params passed to execute are ignored;
			// default headers are applied before sending.
			HttpPost httpPost = new HttpPost(url);
			new Req_DefaultHeader().processHttpParams(httpPost, null);
			AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
			return ayResponse;
		}
	}
	
	private void displayCustomHtml() {
		String urlString = makeDescWebViewUrl(uid);
		getHtml5Context = new GetHtml5Context(context, urlString);
		getHtml5Context.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					// The current time makes each base URL distinct, and the web view resolves
					// relative links in the HTML against it.
					String str = "/html?r=" + System.currentTimeMillis();
					String baseUrl = AppHelper.baseUrl + str;
					String result = Item.getShowDescFromItem(context, response);
					MousekeTools.loadDataWithBaseURL(webView, result, baseUrl);
					hideNodataLayout();
				} catch (Exception e) {
					showNodataLayout();
				}
			}
			
			@Override
			public void onFailed(String response) {
				showNodataLayout();
			}
		});
		getHtml5Context.execute();
		// The URL was already built from uid above, so clearing it here does not affect the
		// request already started.
		uid = null;
	}
	
	private void showWebView() {
		// This guard means the view, padding and request happen once per module, and later
		// setAndStart calls keep the loaded page.
		if (webView == null) {
			// The padding is 1/80 of the screen width, e.g. 1080 px gives 13 px on every side.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;

			webView = new ProgressWebView(
					ActivityStack.lastReference().get()
							.getApplicationContext(), null);
			currentLayout.addView(webView);

			currentLayout.setPadding(padding, padding, padding, padding);

			MousekeTools.initWebView(webView, context, true);

			displayCustomHtml();
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("详情");
		showWebView();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) webView.onPause();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) webView.onResume();
	}
}
