/*
 * Runs the membership payment screen for one plan: it reads the plan passed as the screen
 * argument, loads the matching product, shows its price and an optional HTML description, and pays
 * through Alipay when the pay button is tapped. setAndStart builds the layout, then getPayProduct
 * parses the plan into taocan and fetches tempProduct. updateChildUiByHandler shows the product
 * name and the total. Tapping pay requests an order code, starts the payment and, on success,
 * refreshes the cached balance through ZZT before leaving by the route that chongzhi_way names.
 * Pause, resume and recycle are forwarded to the web view.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_chongzhi extends SpotliveModule {

	private String productId;
	private LinearLayout layout;
	private TextView chongzhiType;
	private TextView moneyTxt;
	private TextView payTxt;
	/**
	 * Origin codes for this screen, 1 for the home page and 2 for the share screen; they decide
	 * how many activities are closed after payment.
	 */
	public static final int chongzhi_from_shouye = 1;
	public static final int chongzhi_from_share_ui = 2;
	private int chongzhi_way = chongzhi_from_shouye;
	/**
	 * JSON key under which callers pass the origin code; the pay list reads it from its own
	 * argument.
	 */
	public static String chongzhi_way_from_tag = "zz_chongzhi_way_from_tag";
	private MerchantsProduct tempProduct;
	private Plan taocan;
	/**
	 * Static, so it outlives this screen; set to true once a payment succeeds.
	 */
	public static boolean userChongzhiJustNow = false;

	public M_Zizhuan_chongzhi(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		setTitle("");
		initMainLayout();
		getPayProduct();
	}

	private void initMainLayout() {
		LinearLayout mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.zizhuan_chongzhi"), null);
		currentLayout.addView(mainLayout, params);
		layout = (LinearLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zizhuan_chongzhi_webview"));
		// The web view is built with the application context and added to the placeholder layout,
		// which ayRecycle later passes to clearWebView.
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView, params);
		this.chongzhiType = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.zizhuan_chongzhi_type"));
		MousekeTools.initWebView(webView, context, false);
		webView.setFocusable(false);
		moneyTxt = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zizhuan_chongzhi_money"));
		payTxt = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.zizhuan_chongzhi_pay"));
		payTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are dropped while AvoidDoubleClick blocks them or while login is still
				// needed, so a single tap starts at most one order request.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				getOrderNumber();
			}
		});
	}

	/**
	 * initProductId must run first because productId comes from the parsed plan. The first product
	 * in the response's options array becomes tempProduct; a non-JSON response, missing options or
	 * an empty list leaves it null.
	 */
	private void getPayProduct() {
		initProductId();
		MerchantsProduct.syncCurrentProduct(context, productId,
				new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String result) {
						if (MousekeTools.isJsonString(result)) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.has("options")) {
									List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct
											.getMerchantsProductsFromStr(json
													.getString("options"));
									if (merchantsProductsFromStr != null
											&& merchantsProductsFromStr.size() > 0) {
										tempProduct = merchantsProductsFromStr
												.get(0);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The UI update is requested even when parsing failed, so the screen
						// refreshes with whatever tempProduct holds.
						sentUpdateMainUiMessage();
						if (tempProduct != null) {
							String htmlPageUID = tempProduct.getHtmlPageUID();
							// Skips a null, empty or literal "null" page id, so only a real id
							// loads a description page.
							if (htmlPageUID != null && !htmlPageUID.equals("")
									&& !htmlPageUID.equals("null")) {
								displayCustomHtml(htmlPageUID);
							}
						}
					}

					@Override
					public void onFailed(String msg) {

					}
				});

	}

	/**
	 * Sends an order request only once tempProduct is loaded. When isTaocan() is true the body
	 * carries quantity as the product's minimum quantity, the sku and fee "0"; otherwise it
	 * carries only the plan price as fee. A transactionCode in the response starts the payment.
	 */
	private void getOrderNumber() {
		if (tempProduct != null) {
			Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = new JSONObject();
			try {
				if (taocan.isTaocan()) {
					jsonObject.put("quantity", tempProduct.getMinQty());// 购买数量
					jsonObject.put("sku", taocan.sku);// 购买的套餐编号
					jsonObject.put("fee", "0");// 费用
				} else {
					jsonObject.put("fee", taocan.price);// 费用
				}
				jsonObject.put("key", "YOUR_ALIPAY_PARTNER_ID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonEntity.setRequestUrl(ServerConfig.zhifubaoAypayUrl, jsonObject);
			jsonEntity.hideDialog(false);
			jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					if (!AyResponseTool.hasError(result)) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.has("data")) {
								JSONObject jsonObject = json.getJSONObject("data");
								if (jsonObject.has("transactionCode")) {
									String orderNumber = jsonObject.getString("transactionCode");

									if (taocan != null) {
										// Alipay is charged price times the minimum quantity,
										// matching the displayed amount, e.g. 30.0 × 2 shows
										// 60.00.
										Fiap fiapAlipay = new Fiap(
												(Activity) context, orderNumber,
												tempProduct.getName(), 1);
										fiapAlipay
												.setAlipayListener(new Fiap.AlipayListener() {
													@Override
													public void onSuccess() {
														// After a successful payment the balance is fetched
														// again and the raw response is cached. Then the
														// screen leaves: from home it opens the result
														// screen, from share it closes two activities. If
														// the balance fetch fails, the screen stays open.
														userChongzhiJustNow = true;
														ZZT.getMyTaocan(context, false, new BaseTask.ResponseListener() {
															@Override
															public void onSuccess(String result) {
																ZZT.saveMyTaocan2Local(context,result);
																switch (chongzhi_way) {
																	case chongzhi_from_shouye:
																		showPayCallBackModule(
																				taocan.price, tempProduct
																						.getShortDescription());
																		break;
																	case chongzhi_from_share_ui:
																		ActivityStack.popAndFinish();
																		ActivityStack.popAndFinish();
																		break;

																	default:
																		break;
																}
															}

															@Override
															public void onFailed(String msg) {

															}
														});
													}

													@Override
													public void onFailed() {

													}

													@Override
													public void onCancel() {
														MousekeTools.showToast(
																"取消支付", context);
													}
												});
										fiapAlipay.android_pay(taocan.price
												* tempProduct.getMinQty());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(String msg) {

				}
			});
			jsonEntity.execute();
		}
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		// The title and the type label both show the product name; the total is shown only when a
		// plan was passed in.
		if (tempProduct != null) {
			setTitle(tempProduct.getName());
			chongzhiType.setText(tempProduct.getName());
			if (taocan != null) {
				moneyTxt.setText(ShoppingPeople.RMB
						+ MousekeTools.getShowDouble(taocan.price
								* tempProduct.getMinQty()));
			}
		}
	}

	private ProgressWebView webView;

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (webView != null)
			MousekeTools.clearWebView(webView, layout);
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();
	}

	/**
	 * Parses the Transmit argument's JSON as a Plan: its asset becomes productId and its uiFrom
	 * becomes the exit route. Without an argument, taocan, productId and the route keep their
	 * defaults.
	 */
	private void initProductId() {
		Transmit paramObject = (Transmit) getObject();
		if (paramObject != null) {
			taocan = JSON.parseObject(paramObject.jsonString, Plan.class);
			productId = taocan.asset;
			chongzhi_way = taocan.uiFrom;
		}
	}

	private void displayCustomHtml(String categoryId) {
		String url = makeDescWebViewUrl(categoryId);
		webView.loadUrl(url);
	}

	/**
	 * Builds the description page address, so uid "abc" gives webBaseUrl + "/zapp/cms/h5?uid=abc".
	 */
	private String makeDescWebViewUrl(String customId) {
		return (ServerConfig.webBaseUrl + "/zapp/cms/h5?uid=" + customId);
	}

	/**
	 * Opens the result screen with the total, the time in whole seconds (12,345 ms gives 12) and
	 * the text passed as imgUrl. It then closes one activity when opened from home and two when
	 * opened from share; any other code closes none.
	 */
	public void showPayCallBackModule(double price, String imgUrl) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key_total", price);
			jsonObject.put("key_time",
					System.currentTimeMillis() / 1000);
			jsonObject.put("key_desc", imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_pay_callback,
				context, jsonObject);
		switch (chongzhi_way) {
		case chongzhi_from_shouye:
			ActivityStack.popAndFinish();
			break;
		case chongzhi_from_share_ui:
			ActivityStack.popAndFinish();
			ActivityStack.popAndFinish();
			break;

		default:
			break;
		}
	}

}
