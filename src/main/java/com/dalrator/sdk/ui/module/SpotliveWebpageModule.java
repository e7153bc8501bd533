/*
 * Shows the transaction's first type "2" item in a ProgressWebView that is created on first use.
 * It loads the item's URL, or a URL built by MousekeTools when that URL is missing or shorter than
 * seven characters. When a real URL is loaded, a background thread also fetches the page with
 * Jsoup, and parseDoc fills imgsInWebView, webViewTitle and webViewDesc. The share button prefers
 * that title and description over the item's own. updateList drives loading; setAndStart inflates
 * the container and loads the page itself only when APNType reports NoNet.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
public class SpotliveWebpageModule extends SpotliveModule {

	public SpotliveWebpageModule(Context context) {
		super(context);
	}

	private LinearLayout webViewLayout;
	private ProgressWebView webView;
	private ProgressBar bar;

	/**
	 * 显示自定义内容
	 */
	private void displayCustomHtml() {

		// Taoke apps load the item's URL as is; otherwise MousekeTools builds a description page
		// URL sized to the current screen width.
		int sWidth = SpotliveTabBarRootActivity.getScreenWidth();
		if (SpotliveTabBarRootActivity.taokeApp()) {
			String url = MousekeTools.getUrl(item);
			webView.loadUrl(url);
		} else {
			String url = MousekeTools.makeDescWebViewUrl(item, sWidth);
			webView.loadUrl(url);
		}

	}

	/**
	 * Outside taoke apps, turns the title's right button into a share button. Its click sends the
	 * item URL, the parsed page title and description when parseDoc has set them, and the cached
	 * image for the item's parent.
	 */
	private void editQrcode2Share() {
		if (!SpotliveTabBarRootActivity.taokeApp()) {
			title_right_btn.setVisibility(View.VISIBLE);
			title_right_btn.setText("·\t·\t·");
			title_right_btn.setTextSize(30, true);
			title_right_btn.setTextColor(AppHelper.textColor);
			title_right_btn.setTranBgBtn(context);
			title_right_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble())
						return;
					if (item != null) {

						ShareBody shareBody = new ShareBody();
						shareBody.copyUrl = true;
						shareBody.shareUrl = MousekeTools.getUrl(item);
						shareBody.oldShareUrl = MousekeTools.getUrl(item);
						shareBody.badgeTitle = webViewTitle == null ? item.getTitle() : webViewTitle;
						shareBody.badgeDescription = webViewDesc == null ? item.getDescription() : webViewDesc;
						shareBody.imageUrl = SpotliveBitmap.webImageCache.getUrlWithItemId(item.getParentId());

						SpotLiveEngine.startShareActivity(context, shareBody);

					}
				}
			});
		}
	}

	private void initWebviewLayout() {
		View v = View.inflate(context, ResourceIndex.getResourceId("R.layout.webview"), null);
		currentLayout.addView(v, params);
		webViewLayout = (LinearLayout) v.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_share_webview"));
		bar = (ProgressBar) v.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_share_webview_bar"));
	}

	List<String> imgsInWebView = new ArrayList<String>();
	String webViewTitle;
	String webViewDesc;

	private void parseDoc(Document doc) {
		Elements imgEles = doc.select("img");
		// If any img carries data-type, only typed images are read, and images without it are
		// ignored instead of falling back to src.
		boolean containDataType = false;
		for (Element imgEle : imgEles) {
			if (imgEle.hasAttr("data-type")) {
				containDataType = true;
				break;
			}
		}

		for (Element imgEle : imgEles) {
			if (imgEle.hasAttr("data-type")) {
				String type = imgEle.attr("data-type");
				if (type != null) {
					type = type.trim();
					if (type.equals("jpg") || type.equals("png") || type.equals("PNG") || type.equals("jpeg")
							|| type.equals("JPG") || type.equals("JPEG")) {
						String imgUrl = imgEle.attr("data-src");
						if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
							imgsInWebView.add(imgUrl);
							AyLog.d("网页图片链接", "img data-src imgUrl => " + imgUrl);
						}
					}
				}
			} else {

				if (!containDataType) {
					String imgUrl = imgEle.attr("src");
					AyLog.d("网页图片链接", "img src imgUrl => " + imgUrl);
					if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
						imgsInWebView.add(imgUrl);
						continue;
					}

					imgUrl = imgEle.attr("data-ke-src");
					if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
						imgsInWebView.add(imgUrl);
						continue;
					}
				}
			}
		}

		Elements scriptEles = doc.select("script");
		for (Element scriptEle : scriptEles) {
			String scriptObj = scriptEle.data();
			if (scriptObj.contains("var xissJsonData =")) {
				String[] strs = scriptObj.split("var");
				if (strs.length > 1) {
					String jsonStr = strs[1];
					jsonStr = jsonStr.replaceAll(" xissJsonData = ", "");
					jsonStr = jsonStr.trim();
					jsonStr = jsonStr.replaceAll(";", "");
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						if (jsonObject.has("images")) {
							JSONArray images = jsonObject.getJSONArray("images");
							int size = images.length();
							for (int x = 0; x < size; x++) {
								JSONObject image = images.getJSONObject(x);
								if (image.has("url")) {
									String imgUrl = image.getString("url");
									if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
										imgsInWebView.add(imgUrl);
										continue;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		webViewTitle = doc.title();
		AyLog.d("网页图片链接", "webViewTitle => " + webViewTitle);
		Element descEle;
		Elements descEles = doc.getElementsByTag("meta");
		for (Element desc : descEles) {
			String name = desc.attr("name");
			if (name.equals("description")) {
				descEle = desc;
				webViewDesc = descEle.attr("content");
				// The end index is reduced by one, so a 150-character description becomes its
				// first 99 characters and a 40-character one its first 39.
				int length = webViewDesc.length() > 100 ? 100 : webViewDesc.length();
				webViewDesc = webViewDesc.substring(0, length - 1);
				AyLog.d("网页图片链接", "webViewDesc => " + webViewDesc);
				break;
			}
		}
	}

	private void showWebView() {
		List<Item> itemsFromType = MousekeTools.getItemsFromType(transaction.getTransactionId(), "2", 0);
		if (itemsFromType.size() == 0)
			return;
		item = itemsFromType.get(0);
		if (item == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}
		// The web view is created and attached only on the first call; later updateList calls
		// reuse it and just load a new URL.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webViewLayout.addView(webView, params);
			MousekeTools.initWebView(webView, context, false);
		}
		String url = MousekeTools.getUrl(item);
		if (url == null || "".equals(url)) {
			displayCustomHtml();
		} else {
			if (url.length() < 7) {
				displayCustomHtml();
			} else {
				String tem7words = url.substring(0, 7);
				if (tem7words.equals("http://") || tem7words.equals("https:/")) {
					str_main = url;
				} else {
					str_main = "http://" + url;
				}

				// Parse the page in the background to collect its images, title and description
				new Thread() {
					public void run() {
						try {
							// parseDoc runs on this thread and appends to imgsInWebView; a failed
							// fetch only prints its stack trace and leaves the share fields as
							// they were.
							Document doc = Jsoup.connect(str_main).get();
							parseDoc(doc);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

				webView.loadUrl(str_main);
			}
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		MousekeTools.clearWebView(webView, webViewLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initWebviewLayout();
		// In other network states, loading waits for updateList, which calls showWebView itself.
		if (APNType.getAPNType(context) == APNType.NoNet) {
			showWebView();
		}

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

	@SuppressLint("NewApi")
	@Override
	public void updateList() {
		super.updateList();
		showWebView();
	}

	String str_main = null;
}
