/*
 * Shows a merchant's HTML page inside a progress web view, using two network requests. setAndStart
 * asks the booth asset endpoint for the merchant record. The first record's embedded "object" JSON
 * yields an HTML page UID, and showWebView creates the web view and passes that UID to
 * displayCustomHtml. displayCustomHtml posts to the CMS H5 URL built from the UID and loads the
 * returned description into the web view. The webView field is shared with the lifecycle hooks,
 * which forward pause and resume only once it exists.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsHtmlModule extends SpotliveModule {
	private TextView txt_desc;
	private ProgressWebView webView;

	public MerchantsHtmlModule(Context context) {
		super(context);
	}

	GetHtml5Context getHtml5Context;

	private void displayCustomHtml(String uid) {
		// The literal text "null" is treated like a missing UID, and each of these cases shows the
		// no-data dialog instead of sending a request.
		if (uid == null || "".equals(uid) || "null".equals(uid)) {
			showNoData();
			return;
		}
		String webViewUrl = makeDescWebViewUrl(uid);
		getHtml5Context = new GetHtml5Context(context, webViewUrl);
		getHtml5Context.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				try {
					// Any exception while extracting or loading the description, not only a parse
					// error, ends in the no-data dialog.
					MousekeTools.loadDataWithBaseURL(webView,
							Item.getShowDescFromItem(context, responseString));
					hideNodataLayout();
				} catch (Exception e) {
					showNoData();
				}
			}

			@Override
			public void onFailed(String errorString) {
				showNoData();
			}
		});
		getHtml5Context.execute();
	}

	class GetHtml5Context extends BaseTask {

		String url;

		public GetHtml5Context(Context context, String url) {
			super(context);
			this.url = url;
		}

		@Override
		protected AyResponse doInBackground(String... args) {
			HttpPost post = new HttpPost(url);
			new Req_DefaultHeader().processHttpParams(post, null);
			return MousekeTools.sendRequest(post, context);
		}
	}

	private void getMerchantsInfo(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setTag(taskTag);
		task.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				try {
					JSONArray array = new JSONArray(responseString);
					// Only the first array element is read. An empty array shows the no-data
					// dialog, while a first element without "object" shows nothing at all.
					if (array.length() > 0) {
						JSONObject json = array.optJSONObject(0);
						if (json.has("object")) {
							String obj = json.getString("object");
							JSONObject objJson = new JSONObject(obj);
							Merchants merchants = Merchants
									.getMerchants(objJson);
							String htmlUID = merchants.getHtmlPageUID();
							showWebView(htmlUID);
						}
					} else {
						showNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorString) {

			}
		});

		task.executeFirst();
	}

	private void showWebView(String uid) {
		// The web view is built and loaded only on the first call, so later calls with another UID
		// change nothing.
		if (webView == null) {
			// Padding is one eightieth of the screen width by integer division; for example, 1080
			// px gives 13 px on every side.
			int p = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			Context application = ActivityStack
					.lastReference().get().getApplicationContext();
			// The view is built on the application context of the top activity in ActivityStack,
			// while initWebView receives the module's own context.
			webView = new ProgressWebView(application, null);
			currentLayout.addView(webView);
			currentLayout.setPadding(p, p, p, p);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml(uid);
		}
	}

	private String makeDescWebViewUrl(String uid) {
		return ServerConfig.baseUrl + "/zapp/cms/h5" + "?uid=" + uid;
	}

	private void showNoData() {
		AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		// webView is still null here if no page was ever shown.
		MousekeTools.clearWebView(webView, currentLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("物业查询");
		getMerchantsInfo(false);
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

}
