/*
 * Pay-at-booth screen. The user types an amount, and part of it may be covered by bonus points at
 * a 0.3 rate, capped by the user's balance. Confirming places an order for one special product of
 * the booth and starts payment. setAndStart builds the layout, loads the point balance
 * asynchronously, and fetches the booth's categories. That category request chains into a product
 * request, which sets currentProduct. The confirm button does nothing until currentProduct has
 * arrived. The booth comes from the static boothId, which the details screen sets.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Quanmin_Maidan extends SpotliveModule {

	/**
	 * Set by M_QuanminBoothDetails before this screen opens. This class never clears it.
	 */
	public static String boothId;
	private EditText total;
	private TextView point;
	private ProgressBar bar;
	private TextView payMoney;
	/**
	 * Upper limit for the typed amount. A larger entry is replaced by the currency sign plus
	 * 200000.
	 */
	private int maxPay = 200000;
	/**
	 * Point balance. It stays 0 until getCurrentPoint's callback, so any jisuan call before that
	 * computes zero points.
	 */
	private int myPoint = 0;
	private TextView userInfoPoint;
	/**
	 * Last amount text that was accepted. Comparing against it keeps the watcher from recomputing
	 * when jisuan's own setText fires it again.
	 */
	private String lastTotalStr = "";
	private List<MerchantsCategory> cates;
	private String categoryIds;
	/**
	 * Category name that resetCategoryIds looks for among the booth's categories.
	 */
	private String cateKeyWord = "特殊商品分类";
	private MerchantsProduct currentProduct;
	String orderNumber;
	/**
	 * Fixed payment code. Through PayModuleItem it selects the order URL and whether Alipay or
	 * WeChat payment follows.
	 */
	String payWayCode = "8601";

	public M_Quanmin_Maidan(Context context) {
		super(context);
	}

	/**
	 * The callback shows the balance but does not rerun jisuan, so an amount already typed keeps
	 * its old point split until the next edit.
	 */
	private void getCurrentPoint() {
		bar.setVisibility(View.VISIBLE);
		userInfoPoint.setVisibility(View.GONE);
		DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface() {
			@Override
			public void afterGetUserInfo(String jsonStr) {
				UserInfo finalUserInfo = UserInfo.getUserInfo(jsonStr);
				bar.setVisibility(View.GONE);
				userInfoPoint.setVisibility(View.VISIBLE);
				myPoint = (int) finalUserInfo.getMainBonusPoint();
				userInfoPoint.setText(String.valueOf(myPoint));
			}
		});
	}

	/**
	 * Depends on cates, which getBoothCatesProducts fills. If no matching category is found,
	 * categoryIds stays null, no request is sent and currentProduct remains null. Only the first
	 * returned product is kept, and a failed request is ignored.
	 */
	private void getProducts(boolean hideDialog) {
		resetCategoryIds();
		if (categoryIds != null) {
			Task_Body_JsonEntity tksEntity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + categoryIds, null, 1);
			tksEntity.setRequestUrl(AppHelper.syncUrl, jsonObject);
			tksEntity.hideDialog(hideDialog);
			tksEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String jsonString) {
					List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
					try {
						if (MousekeTools.isJsonString(jsonString)) {
							JSONObject obj = new JSONObject(jsonString);
							if (obj.has("options")) {
								String string = obj.getString("options");
								products = MerchantsProduct.getMerchantsProductsFromStr(string);
								if (products.size() > 0) {
									currentProduct = products.get(0);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String reason) {
				}
			});
			tksEntity.execute();
		}
	}

	private void initMainLayout() {
		LinearLayout main = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.quanmin_maidan"), null);
		currentLayout.addView(main, params);
		total = (EditText) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_total"));
		point = (TextView) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_point"));
		payMoney = (TextView) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_pay"));
		userInfoPoint = (TextView) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_my_point"));
		bar = (ProgressBar) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_bar"));
		total.setTextColor(ThemeColors.tangerine);
		point.setTextColor(ThemeColors.tangerine);
		payMoney.setTextColor(ThemeColors.tangerine);

		AyButton ok = (AyButton) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_maidan_ok"));
		ok.setSpecialBtn(context, ThemeColors.tangerine, ThemeColors.lightGray, ThemeColors.white);
		ok.setText("确认买单");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					String pointStr = point.getText().toString();
					// The point field holds the number jisuan computed. Its digits are extracted
					// and parsed so the same deduction is sent with the order.
					int pointInt = Integer.parseInt(MousekeTools.getNumFromString(pointStr));
					maidan(currentProduct, pointInt);
				}
			}
		});

		// Initial display for amount 0: 0 points, "RMB0"-style payment text, and the full balance
		// shown as remaining.
		jisuan(0, 0.3);

		total.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					String totalStr = s.toString().trim();
					if (!totalStr.equals("")) {
						// jisuan writes the same text back into this field. Without this check,
						// every write would trigger another recompute.
						if (!lastTotalStr.equals(totalStr)) {
							// If only the currency sign is left, the display resets to an amount
							// of 0.
							if (totalStr.equals(ShoppingPeople.RMB)) {
								lastTotalStr = totalStr;
								jisuan(0, 0.3);
							} else {
								String accountString = totalStr.replaceAll(ShoppingPeople.RMB, "").replaceAll(" ", "");
								if (!accountString.equals("")) {
									// Parsing as a long first lets oversized entries be compared
									// with maxPay before the int parse. The capped text written
									// back fires the watcher again and is then handled as 200000.
									long account = Long.parseLong(accountString);
									if (account > maxPay) {
										String maxStr = ShoppingPeople.RMB + String.valueOf(maxPay);
										total.setText(maxStr);
										total.setSelection(maxStr.length());
									} else {
										int totalInt = Integer.parseInt(accountString);
										// An amount of 0 leaves the previous figures on screen.
										if (totalInt > 0) {
											lastTotalStr = totalStr;
											jisuan(totalInt, 0.3);
										}
									}
								}
							}
						}
					} else {
						// Clearing the field resets the display to an amount of 0.
						jisuan(0, 0.3);
					}
				}
			}
		});
	}

	/**
	 * Points are money times rate, truncated and capped by myPoint. For example, money 100 at 0.3
	 * gives 30. With myPoint 20 the deduction is capped at 20, the remaining balance shows 0, and
	 * the payment shows 80. With money 0 the amount field is not rewritten.
	 */
	private void jisuan(int money, double rate) {
		int myPointDouble = (int) DoubleOperationUtil.mul(money, rate);
		if (myPointDouble > myPoint) {
			myPointDouble = myPoint;
		}
		if (money > 0) {
			String _orderTotal = ShoppingPeople.RMB + String.valueOf(money);
			total.setText(_orderTotal);
			total.setSelection(_orderTotal.length());
		}
		point.setText(String.valueOf(myPointDouble));
		userInfoPoint.setText(String.valueOf((int) DoubleOperationUtil.sub(myPoint, myPointDouble)));
		payMoney.setText(ShoppingPeople.RMB + String.valueOf((int) DoubleOperationUtil.sub(money, myPointDouble)));
	}

	/**
	 * Builds a one-item order from the product with the point deduction and submits it to the URL
	 * chosen by payWayCode. A reply carrying an order number starts Alipay or WeChat payment, and
	 * the cash path does nothing further here. With a null product nothing happens.
	 */
	private void maidan(final MerchantsProduct product, int point) {
		if (product != null) {
			Goods good = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
			good.setGoodsNum(1);
			List<Goods> goods = new ArrayList<Goods>();
			goods.add(good);
			OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goods, point, null);
			SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, orderSubmitItem);
			// Each branch below overwrites this URL, so the branch result is what takes effect.
			suyunSubmitTask.setRequestUrl(AppHelper.zhifubaoAddOrderUrl);
			if (PayModuleItem.payWay_alipay(payWayCode)) {
				suyunSubmitTask.setRequestUrl(AppHelper.zhifubaoAddOrderUrl);
			} else if (PayModuleItem.payWay_weixin(payWayCode)) {
				suyunSubmitTask.setRequestUrl(AppHelper.weixinPayAddUrl);
			} else {
		        suyunSubmitTask.setRequestUrl(AppHelper.cashAddUrl);
			}
			suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
				@Override
				public void onSuccess(String jsonString, final double totalOrderPrice) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonString);
						if (jsonObject.has("orderNumber")) {
							orderNumber = jsonObject.getString("orderNumber");
						}
						if (orderNumber != null && !orderNumber.equals("")) {
							if (PayModuleItem.payWay_alipay(payWayCode)) {
								String productName = product.getName();
								Fiap fiap = new Fiap((Activity) context, M_Quanmin_Maidan.this.orderNumber, productName, true);
								fiap.setAlipayListener(new Fiap.AlipayListener() {
									@Override
									public void onSuccess() {
										// After the user dismisses the success dialog, the current
										// activity is popped and finished.
										AyDialog.showSimpleMsgOnlyOk(context, "预约支付成功!", new AyDialog.AyDialogListener() {
											@Override
											public void afterClick() {
												ActivityStack.popAndFinish();
											}
										});
									}

									@Override
									public void onFailed() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
									}

									@Override
									public void onCancel() {
										AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
									}
								});
								fiap.android_pay(totalOrderPrice);
							} else if (PayModuleItem.payWay_weixin(payWayCode)) {
								WXPayTools.payByWeiXin(context, orderNumber, jsonString);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String reason) {
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
			suyunSubmitTask.execute();
		}
	}

	/**
	 * Takes the first category whose name equals cateKeyWord and sets categoryIds to its id in
	 * brackets, such as "[15]". When none matches, or cates is empty, categoryIds keeps its
	 * previous value.
	 */
	private void resetCategoryIds() {
		if (cates == null || cates.size() == 0) {
			return;
		}
		MerchantsCategory teseeCate = null;
		for (MerchantsCategory cate : cates) {
			if (cate.getName().equals(cateKeyWord)) {
				teseeCate = cate;
				break;
			}
		}
		StringBuffer buffer = new StringBuffer();
		if (teseeCate != null) {
			buffer.append("[").append(teseeCate.getId()).append("]");
			categoryIds = buffer.toString();
		}
	}

	/**
	 * The booth id is wrapped in brackets as boothIds, and then the products are loaded from the
	 * resulting categories.
	 */
	protected void getBoothCatesProducts(String boothId, boolean hideDialog) {
		// An empty or null boothId skips the whole chain, which leaves currentProduct null and the
		// confirm button without effect.
		if (boothId != null && !"".equals(boothId)) {
			Task_Body_JsonEntity tksEntity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + boothId + "]", 1);
			tksEntity.hideDialog(hideDialog);
			tksEntity.setRequestUrl(AppHelper.syncUrl, jsonObject);
			tksEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String jsonString) {
					try {
						JSONObject obj = new JSONObject(jsonString);
						// Categories arrive under "option9". getProducts runs even when that key
						// is missing, and then works with whatever cates already holds.
						if (obj.has("option9")) {
							String string = obj.getString("option9");
							cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(string);
						}
						getProducts(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String reason) {
				}
			});
			tksEntity.execute();
		}
	}

	@Override
	public void setAndStart(AyTransaction item) {
		// The layout is built before getCurrentPoint because that method's callback writes into
		// bar and userInfoPoint.
		syncDate(false);
		super.setAndStart(item);
		setTitle("优惠买单");
		initMainLayout();
		getCurrentPoint();
		getBoothCatesProducts(boothId, true);
	}
}
