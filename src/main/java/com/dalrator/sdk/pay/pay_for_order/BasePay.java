/*
 * Creates an order on the server and then carries out the chosen payment. The constructor derives
 * an OrderSubmitItem from the goods, and the chained setters fill it in. pay stores the payment
 * way, sets the numeric mode and posts the item's JSON to a URL picked by that way. The order
 * number in the reply drives one branch: Alipay through Fiap, wallet, WeChat, UnionPay, or a plain
 * finish. Setters must run before pay, because the JSON is taken once when the request is set up.
 */
package com.dalrator.sdk.pay.pay_for_order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.entity.OrderResponse;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.aes.AES256Cipher;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BasePay {
	private Context context;

	/** 购买的商品 */
	private List<Goods> allBuyGoods;
	/** 订单提交时的信息 */
	protected OrderSubmitItem orderSubmitItem;

	public BasePay(Context context, List<Goods> allBuyGoods) {
		this.context = context;
		this.allBuyGoods = allBuyGoods;

		if (orderSubmitItem == null) {
			orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(allBuyGoods, null);
		}
	}

	/**
	 * Requests income statistics with the application context and no dialog, then stores the
	 * parsed ZZ_Income through UserInfo_Zizhuan. Failures are ignored.
	 */
	public static void getMyIncomeAndSave2Local() {
		Task_Body_JsonEntity request = new Task_Body_JsonEntity(CrashApplication.getAppContext());
		request.setRequestUrl(ServerConfig.adIncomeStatUrl, null);
		request.hideDialog(true);
		request.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				ZZ_Income income = ZZ_Income.getZZIncome(result);
				UserInfo_Zizhuan.saveIncome(income);
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
		request.execute();
	}

	protected String orderNumber;
	private String payWay;

	/**
	 * @param buyProductListener
	 *            购买商品的结果的回调
	 */
	private void getOrderNumber(boolean hideDialog, final BuyProductListener buyProductListener) {
		// Read before the request, so a coupon applied through setYouhuiquan is already deducted.
		// This total is what the success callback and the result module receive.
		final double orderTotal = orderSubmitItem.getCart().total;

		Task_Body_JsonEntity request = new Task_Body_JsonEntity(context);
		request.hideDialog(hideDialog);
		request.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				OrderResponse orderResponse = OrderResponse.getOrderResponse(result);
				// A reply without an order number goes to onGetOrderNumberFailed with the raw
				// text. It skips every later step, including put2HasBuyShopsList.
				if (orderResponse == null || TextUtils.isEmpty(orderResponse.orderNumber)) {
					if (buyProductListener != null) {
						buyProductListener.onGetOrderNumberFailed(result);
					}
					return;
				}
				if (orderResponse != null) {
					orderNumber = orderResponse.orderNumber;
					if (!TextUtils.isEmpty(orderNumber)) {
						// 下单成功

						if (PayModuleItem.payWay_alipay(payWay)) {
							final double settlement;
							// With the wallet debited, Alipay collects only the server's
							// settlement, e.g. 30.0 of an 88.0 cart, and a zero or negative
							// settlement becomes 0. Without the wallet, Alipay collects the whole
							// cart total.
							if (orderSubmitItem.hasDebitWallet()) {
								if (orderResponse.settlement > 0) {
									settlement = orderResponse.settlement;
								} else {
									settlement = 0;
								}
							} else {
								settlement = orderTotal;
							}

							// When nothing is left to collect, Alipay is skipped and the result
							// module opens straight away.
							if (settlement > 0) {
								StringBuffer goodsNameBuffer = new StringBuffer();
								for (Goods goods : allBuyGoods) {
									// Names are joined with a trailing space, so goods A and B
									// give "A B ", which Fiap trims to "A B".
									goodsNameBuffer.append(goods.getGoodsName() + " ");
								}
								// The cast throws unless the context is an Activity, which Fiap
								// and PayTask need.
								Fiap alipayPay = new Fiap((Activity) context, orderNumber, goodsNameBuffer.toString(), true);
								alipayPay.setAlipayListener(new Fiap.AlipayListener() {

									@Override
									public void onSuccess() {
										if (buyProductListener != null) {
											// Success reports the cart total and the order number
											// both to the listener and to the result module.
											buyProductListener.onSuccess(orderTotal, orderNumber);
										}

										ActivityStack.popAndFinish();
										ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
									}

									@Override
									public void onFailed() {
										MousekeTools.showToast(MousekeTools.getTextFromResId(context, "pay_failed"), context);
										if (buyProductListener != null) {
											buyProductListener.onPayFailed();
										}
									}

									@Override
									public void onCancel() {
										// Fiap reports every non-success status as onCancel, so
										// this path also covers failed and pending payments.
										MousekeTools.showToast(MousekeTools.getTextFromResId(context, "pay_cancel"), context);
										if (buyProductListener != null) {
											buyProductListener.onPayFailed();
										}
									}
								});
								alipayPay.android_pay(settlement);
							} else {
								ActivityStack.popAndFinish();
								ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
							}
						} else if (PayModuleItem.payWay_wallet(payWay)) {
							// 更新消费金额显示
							if (orderResponse.upfront > 0) {
								if (buyProductListener != null) {
									buyProductListener.onUpdateUiView();
								}
							}
							ActivityStack.popAndFinish();
							ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
							// Wallet payments change the balance, so income is refreshed when
							// yueOfIncome holds, and user info is reloaded just after.
							if (BasePay.yueOfIncome()) {
								BasePay.getMyIncomeAndSave2Local();
							}
							DalratorLoginAdapter.getUserInfoInfo(context, null);// 更新钱包
						} else if (PayModuleItem.payWay_weixin(payWay)) {
							// WeChat receives the whole raw reply, not just the parsed fields.
							WXPayTools.payByWeiXin(context, orderNumber, result);
						} else if (PayModuleItem.payWay_Yinlian(payWay)) {
							payByYinlian(context, orderResponse.traderNumber);
						} else {
							ActivityStack.popAndFinish();
							// Any way not matched above finishes with 1 instead of the 2 used by
							// the Alipay and wallet branches.
							ShoppingPeople.shoppingPeople.showPayCallBackModule(1, orderTotal, orderNumber);

						}
					}
				}
				// Runs for every reply that carried an order number, before Alipay or WeChat has
				// finished.
				ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
			}

			@Override
			public void onFailed(String result) {
				if (buyProductListener != null) {
					buyProductListener.onGetOrderNumberFailed(result);
				}
			}
		});
		// The JSON is taken now, so setters called after pay do not reach this order.
		request.setRequestUrl(getOrderNumberURL(payWay), orderSubmitItem.toJson());
		request.execute();
	}

	private String getOrderNumberURL(String payWay) {
		if (TextUtils.isEmpty(payWay)) {
			// Unreachable through pay, which replaces an empty way with a default code. Unknown
			// ways fall back to the Alipay URL.
			throw new NullPointerException();
		}
		if (PayModuleItem.payWay_alipay(payWay)) {
			// 支付宝
			return ServerConfig.zhifubaoAddOrderUrl;
		} else if (PayModuleItem.payWay_weixin(payWay)) {
			// 微信支付
			return ServerConfig.weixinPayAddUrl;
		} else if (PayModuleItem.payWay_Yinlian(payWay)) {
			// 银联支付
			return ServerConfig.yinlianAddOrderUrl;
		} else if (PayModuleItem.payWay_Cash(payWay)) {
			// 货到付款
			return ServerConfig.cashAddUrl;
		} else if (PayModuleItem.payWay_wallet(payWay)) {
			// 钱包支付
			return ServerConfig.payWithWalletUrl;
		} else {
			return ServerConfig.zhifubaoAddOrderUrl;
		}
	}

	/**
	 * 获取购物车的商品
	 * 
	 * @return
	 */
	public static List<Goods> getShoppingCatGoodsOfBuy() {
		// Returns the shared buy list held by ShoppingPeople, not a copy made here.
		return ShoppingPeople.shoppingPeople.getBuyShops();
	}

	/**
	 * 获取单个商品所在的购物车商品
	 * 
	 * @param merchantsProduct
	 * @return
	 */
	public static List<Goods> getSingleProductGoods(MerchantsProduct merchantsProduct) {
		Goods singleGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(merchantsProduct, null);// 封装购物车的商品
		// Quantity is forced to 1, and a clone goes into the shared buy list, whose full contents
		// are returned.
		singleGoods.setGoodsNum(1);
		ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(singleGoods.clone());
		return ShoppingPeople.shoppingPeople.getBuyShops();
	}

	public static void payByYinlian(Context context, String traderNumber) {
		// An empty trader number starts nothing and reports nothing.
		if (!TextUtils.isEmpty(traderNumber)) {
			UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, traderNumber, "00");
		}
	}

	public static boolean yueOfIncome() {
		return CurrentApp.cAisZizhuan();
	}

	/** 设置支付方式 */
	public void pay(String payWay, boolean hideDialog, final BuyProductListener buyProductListener) {
		if (TextUtils.isEmpty(payWay)) {
			// An empty way becomes this default code before it is stored and parsed.
			payWay = "8601";
		}
		this.payWay = payWay;
		int paymentMode = -1;
		try {
			// A numeric way such as "8601" becomes mode 8601; text that does not parse leaves -1.
			paymentMode = Integer.parseInt(payWay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderSubmitItem.setPaymentMode(paymentMode);
		getOrderNumber(hideDialog, buyProductListener);
	}

	/** 设置订单备注 */
	public BasePay setComment(String comment) {
		orderSubmitItem.setComment(comment);
		return this;
	}

	/** 设置使用钱包 */
	public BasePay setDebitWallet(boolean isDebitWallet) {
		// Only turns the flag on; passing false leaves an earlier "yes" in place.
		// setPartDebitWallet below has the same effect.
		if (isDebitWallet) {
			orderSubmitItem.setDebitWallet("yes");
		}
		return this;
	}

	/** 设置默认收货地址 */
	public BasePay setDefaultShippingAddress() {
		List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
		AddressInfo addressInfoFromShared = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		// With no saved address an empty list is still set, replacing any addresses given earlier.
		// Only the name, street and phone are copied.
		if (addressInfoFromShared != null) {
			SuyunSingleAddressInfo singleSuyunSingleAddressInfo = new SuyunSingleAddressInfo();
			singleSuyunSingleAddressInfo.lastname = addressInfoFromShared.username;
			singleSuyunSingleAddressInfo.street = addressInfoFromShared.address;
			singleSuyunSingleAddressInfo.phone = addressInfoFromShared.phone;
			addresses.add(singleSuyunSingleAddressInfo);
		}
		orderSubmitItem.setAddresses(addresses);
		return this;
	}

	/** 设置最后付款方式 */
	public BasePay setOptions(JSONObject options) {
		orderSubmitItem.setOptions(options);
		return this;
	}

	/** 设置部分使用钱包 */
	public BasePay setPartDebitWallet(boolean isPartDebitWallet) {
		if (isPartDebitWallet) {
			orderSubmitItem.setDebitWallet("yes");
		}
		return this;
	}

	/** 设置钱包密码 */
	public BasePay setPassWordOfPay(String passWordOfPay) {
		// 对钱包支付密码进行AES加密
		String walletPin = passWordOfPay + "#" + System.currentTimeMillis();
		// The password and the current time in milliseconds are joined by '#' and encrypted
		// together, so the same password gives a different pin on each call.
		walletPin = AES256Cipher.AES_Jiami(walletPin, null);
		// Newlines in the cipher text are removed so the pin is a single line.
		walletPin = walletPin.replaceAll("\n", "");
		orderSubmitItem.setWalletPin(walletPin);
		return this;
	}

	/** 设置送货地址 */
	public BasePay setShippingAddress(List<SuyunSingleAddressInfo> addresses) {
		if (addresses != null) {
			orderSubmitItem.setAddresses(addresses);
		}
		return this;
	}

	/** 设置商家参数配置 */
	public BasePay setSysconfig(JSONObject sysconfig) {
		orderSubmitItem.setSysconfig(sysconfig);
		return this;
	}

	/** 设置仅使用钱包 */
	public BasePay setUseOnlyWallet(boolean useOnlyWallet) {
		if (useOnlyWallet) {
			// Set directly on the public field; false leaves it unchanged.
			orderSubmitItem.useOnlyWallet = "yes";
		}
		return this;
	}

	/** 设置优惠券 */
	public BasePay setYouhuiquan(CouponItem coupon) {
		SuyunOrderCart cart = orderSubmitItem.getCart();
		if (coupon != null) {
			List<CouponItem> coupons = new ArrayList<CouponItem>();
			coupons.add(coupon);
			cart.coupons = coupons;
			// Replaces the coupon list with this one coupon and subtracts its value from both
			// subtotal and total, e.g. a total of 100 with a 20 coupon becomes 80. Each call
			// subtracts again, so applying it twice gives 60.
			cart.subTotal = cart.subTotal - coupon.value;
			cart.total = cart.total - coupon.value;
		}
		return this;
	}

}
