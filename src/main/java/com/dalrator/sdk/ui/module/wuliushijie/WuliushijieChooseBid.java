/*
 * Confirms a chosen driver bid for a freight order and submits it, either paying now through
 * Alipay or paying on loading, with optional cargo insurance. The static `currentProduct` and
 * `currentBid` must be set before `setAndStart`, which builds the layout and starts a UI refresh.
 * It then fetches merchant data that replaces `currentProduct` and supplies the insurance product
 * and its price. Clicking the insurance row toggles `currentChoose`, which feeds the displayed
 * totals, the submitted goods list and the options JSON. Submission goes through
 * `SuyunSubmitTask`; a returned order number marks the order as taken and either ends the screen
 * or hands the amount to `Fiap` for payment.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieChooseBid extends SpotliveModule {
	
	
	/**
	 * Edge length in pixels for the checkbox and payment icons, one thirteenth of the screen
	 * width, applied through setBounds in initDrawable.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;
	LinearLayout mainLayout;
	
	
	
	TextView_Login carTypeTitle;
	TextView_Login carType;
	TextView_Login userCarTimeTitle;
	TextView_Login userCarTime;
	TextView_Login creatTimeTitle;
	TextView_Login creatTime;
	

	
	SpotliveImageView sijiIcon;
	TextView_Login sijiName;
	TextView_Login priceTitle;
	TextView_Login price;
	
	TextView_Login chooseToubaoTitle;
	TextView_Login toubao_youhui;
	TextView_Login chooseToubaoMoney;
	TextView_Login choosePayTitle;
	TextView_Login choosePayWay;
	
	
	TextView_Login orderMoneyTitle;
	TextView_Login orderMoney;
	TextView_Login postMoneyTitle;
	TextView_Login postMoney;
	TextView_Login baoxianMoneyTitle;
	TextView_Login baoxianMoney;
	
	
	AyButton submit;
	AyButton submitDelay;
	
	
	Drawable sf_select_red;
	Drawable sf_select_gray;
	Drawable payDrawable;
	
	/**
	 * True when insurance is selected. It adds the insurance price to the total, adds the
	 * insurance goods to the order and adds the insurance note to the submitted amount.
	 */
	boolean currentChoose = false;
	
	private int currentTXTSize = AppHelper.defaultSpacing - 2;
	LinearLayout.LayoutParams iconP;
	
	public WuliushijieChooseBid(Context context) {
		super(context);
		// The driver avatar is a square one fifth of the screen width.
		int indexWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		iconP = new LinearLayout.LayoutParams(indexWidth, indexWidth);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		currentProduct = null;
		currentBid = null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		initDrawable();
		initMainLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});
		updateUiHander.sendUpdateUiMsg();
		getMerchantsData();
	}

	/**
	 * Loads the selected and unselected checkbox images and the currency icon. Bounds must be set
	 * here because setCompoundDrawables draws a drawable only at its preset bounds.
	 */
	private void initDrawable() {
		sf_select_red = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_red"));
		sf_select_red.setBounds(0, 0, drawableSize, drawableSize);
		
		sf_select_gray = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_gray"));
		sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);
		
		
		payDrawable = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_icon_rmb"));
		payDrawable.setBounds(0, 0, drawableSize, drawableSize);
	}

	/**
	 * Redraws everything that depends on the bid, the insurance choice and the insurance price. It
	 * runs on each handler message: once at start, after merchant data arrives, and after each
	 * insurance toggle.
	 */
	private void updateMainUi() {
		chooseYesOrNo();
		setYouhuiMsg(currentBid.seller);
		String valueStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "GOODSVALUE");
		chooseToubaoTitle.setText("是否投保"+valueStr+"万元");
		
		chooseToubaoMoney.setText( ShoppingPeople.RMB + getToubaoMoney());
		orderMoney.setText(ShoppingPeople.RMB + getTotalMoney());
		postMoney.setText(ShoppingPeople.RMB + currentBid.price);
		baoxianMoney.setText(ShoppingPeople.RMB + getCurrentToubao());
		
		// Once the user has toggled insurance, the payment icon and the driver block are left as
		// already drawn, and only the price figures are refreshed.
		if(!afterClickToubao){
			choosePayTitle.setCompoundDrawables(payDrawable, null, null, null);
			
			if (currentBid != null) {
				priceTitle.setText("报价:");
				price.setText(ShoppingPeople.RMB + currentBid.price);
				sijiName.setText(currentBid.seller.getShowName());
				currentBid.seller.showPersonImg(sijiIcon);
			}
		}
	}

	/**
	 * Bid price plus the insurance price when selected. For example, a bid of 300 with insurance
	 * at 20 gives 320 when selected and 300 otherwise.
	 */
	private double getTotalMoney() {
		double money = currentBid.price;
		if(currentChoose){
			money += getToubaoMoney();
		}
		return money;
	}
	
	/**
	 * Insurance amount shown in the breakdown: the insurance price when selected, else 0.
	 */
	private double getCurrentToubao(){
		if(currentChoose){
			return getToubaoMoney();
		}
		return 0;
	}
	
	UpdateUiHander updateUiHander;
	/**
	 * First up-sell product of the loaded product; used as the second order line when insurance is
	 * selected.
	 */
	private MerchantsProduct toubaoProduct;

	/**
	 * Requests merchant details for the current product id. On success it takes the first product
	 * parsed from the "options" string as the new currentProduct. If the parse yields nothing, it
	 * leaves all state unchanged and sends no refresh.
	 */
	private void getMerchantsData() {
		MerchantsTask merchantsTask = new MerchantsTask(context,
				currentProduct.getId() + "",
				7, null, -1);
		
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onSuccess(String jsonStr) {
						// Stays empty when the response has no "options" key or fails to parse,
						// which leads to the early return below.
						String productOptions = "";
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (jsonObject.has("options")) {
								productOptions = jsonObject.getString("options");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						List<MerchantsProduct> allProducts = MerchantsProduct
								.getMerchantsProductsFromStr(productOptions);
						if (allProducts == null || allProducts.size() <= 0) {
							return;
						}
						currentProduct = allProducts.get(0);
						
						List<MerchantsProduct> upSellProducts = currentProduct.getUpSellsProductSet();
						// The insurance price stays at its previous value, 0 initially, when the
						// product has no up-sell entries.
						if(upSellProducts.size() > 0){
							toubaoProduct = upSellProducts.get(0);
							toubaoMoney = toubaoProduct.getPricing().getDefaultPrice().price;
						}
						
						updateUiHander.sendUpdateUiMsg();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailed() {
						
					}
				});
		
		merchantsTask.executeFirst(taskTag);
	}

	/**
	 * Inflates the layout into the sliding container, binds every view, and fills the fields that
	 * depend only on currentProduct: car type, use time and creation time. It then wires the
	 * insurance toggle and the two submit buttons.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wuliushijie_choosebid"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		
		carTypeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_car_type_title"));
		carType = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_car_type"));
		String carTypeStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE");
		carType.setText(carTypeStr);
		userCarTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_usercar_time_title"));
		userCarTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_usercar_time"));
		String userCarTimeStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME");
		userCarTime.setText(userCarTimeStr);
		creatTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_creat_time_title"));
		creatTime = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_creat_time"));
		creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));
		
		
		
		sijiIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_icon"));
		sijiName = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_name"));
		priceTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price_title"));
		price = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.buyer_bids_siji_item_price"));
		
		toubao_youhui = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_toubao_youhui"));
		chooseToubaoTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_toubao"));
		chooseToubaoMoney = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_toubao_money"));
		
		choosePayTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_choose_pay"));
		choosePayWay = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_toubao_payway"));
		
		orderMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_money_title"));
		orderMoney = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_money"));
		postMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_post_money_title"));
		postMoney = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_post_money"));
		baoxianMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_toubao_money_title"));
		baoxianMoney = (TextView_Login) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_order_toubao_money"));
		
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_submit"));
		submit.setDefaultView(context);
		submit.setText("立即支付");
		submit.setTextSize(currentTXTSize);
		
		submitDelay = (AyButton) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choosebid_submit_delay"));
		submitDelay.setText("装车再付");
		submitDelay.setTextSize(currentTXTSize);
		submitDelay.setDefaultView(context);
		
		
		price.setTextColor(ThemeColors.coralRed);
		orderMoney.setTextColor(ThemeColors.coralRed);
		choosePayWay.setTextColor(ThemeColors.greenDark);
		toubao_youhui.setTextColor(Color.GRAY);
		chooseToubaoMoney.setTextColor(ThemeColors.coralRed);

		toubao_youhui.setTextSize(currentTXTSize - 2);
		sijiIcon.setLayoutParams(iconP);

		// Toggles the insurance choice and updates the checkbox right away. It sets
		// afterClickToubao so the queued refresh recomputes only the amounts.
		chooseToubaoTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentChoose){
					currentChoose = false;
				}else{
					currentChoose = true;
				}
				chooseYesOrNo();
				afterClickToubao = true;
				updateUiHander.sendUpdateUiMsg();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons pass through the shared double-click guard before submitting; this
				// one pays immediately.
				if(AvoidDoubleClick.clickAble()){
					getOrderNumberAndPay(true);
				}
			}
		});
		
		submitDelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					// Passing false submits the order without taking payment now.
					getOrderNumberAndPay(false);
				}
			}
		});
		
	}
	
	private boolean afterClickToubao = false;
	
	/**
	 * Shows the red checkbox when insurance is selected and the gray one otherwise.
	 */
	private void chooseYesOrNo(){
		if(currentChoose){
			chooseToubaoTitle.setCompoundDrawables(sf_select_red, null, null, null);
		}else{
			chooseToubaoTitle.setCompoundDrawables(sf_select_gray, null, null, null);
		}
	}
	
	private void setYouhuiMsg(UserInfo bidUser) {
		toubao_youhui.setText("会员投保享受运费比率千分之一的优惠");
	}

	/**
	 * Returns the up-sell product's default price, or 0 before merchant data has provided it.
	 */
	private double getToubaoMoney(){
		return toubaoMoney;
	}
	
	private double toubaoMoney = 0;
	
	/**
	 * 
	 * @param payNow
	 *            true 立即付款 false 装车再付
	 */
	private void getOrderNumberAndPay(final boolean payNow) {
		// Blocks a second submission once an order number has been received; onFailed clears the
		// flag so the user can retry.
		if(hasGetOrder){
			AyDialog.showSimpleMsg(context, "订单已经提交过了");
			return;
		}
		initAddressInfos();
		if(currentProduct == null){
			return;
		}
		// The freight product always goes in as one unit. The insurance product is added, also as
		// one unit, only while insurance is selected.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
		goods.setGoodsNum(1);
		Goods toubaoGoods = null;
		if(currentChoose){
			toubaoGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(toubaoProduct, null);
		}
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		if(toubaoGoods != null){
			toubaoGoods.setGoodsNum(1);
			goodsList.add(toubaoGoods);
		}
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList, addressList);
		// Attaches the human-readable order summary built from the product attributes and the
		// current amounts.
		orderSubmitItem.setOptions(makeSubmitOptionsJson());
		SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context,
				orderSubmitItem);
		suyunSubmitTask.setRequestUrl(AppHelper.zhifubaoAddOrderUrl);
		suyunSubmitTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

					@Override
					public void onSuccess(String responseStr,
							double totalPriceLocal) {
						SuyunOrderListModule.Just_submit_an_order = true;
						try {
							JSONObject responseJson = new JSONObject(
									responseStr);
							if (responseJson.has("orderNumber")) {
								// If the response lacks "orderNumber", the field keeps whatever
								// value it already held.
								orderNumber = responseJson
										.getString("orderNumber");
							}
							if(orderNumber != null && !orderNumber.equals("")){
								// Raises the flags other modules read to refresh their order and
								// bid lists.
								WLSJ_LableOnTitleModule.hasNewOrder = true;
								SuyunOrderListModule.Just_submit_an_order = true;
								WLSJ_UserAssetFragment.refreshBids = true;
								hasGetOrder = true;
								// Pay-on-loading path: reports the order with code 1 and closes
								// this screen without starting any payment.
								if(!payNow){
									// 下货的时候付款，即用户不支付
									ShoppingPeople.shoppingPeople.showPayCallBackModule(1, totalPriceLocal,
											orderNumber);
									ActivityStack.popAndFinish();
									return ;
								}
								
								String subjectName = currentProduct.getName();
								// Starts Alipay for the order, using the product name as the
								// payment subject. Success reports code 2; failure and cancel show
								// a dialog whose OK closes the screen, and the order stays payable
								// from the order list.
								Fiap fiap = new Fiap((Activity) context,
										orderNumber, subjectName.toString(),
										true);
								fiap.setAlipayListener(new Fiap.AlipayListener() {
									
									@Override
									public void onSuccess() {
										ShoppingPeople.shoppingPeople.showPayCallBackModule(2, totalPriceLocal,
												orderNumber);
										ActivityStack.popAndFinish();
									}
									
									@Override
									public void onFailed() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付失败,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {
											
											@Override
											public void afterClick() {
												ActivityStack.popAndFinish();
											}
										});
									}
									
									@Override
									public void onCancel() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付已取消,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {
											
											@Override
											public void afterClick() {
												ActivityStack.popAndFinish();
											}
										});
									}
								});
								fiap.android_pay(totalPriceLocal);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String responseStr) {
						// Allows another submission attempt and tells the user the submit failed.
						hasGetOrder = false;
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
					}
				});
		suyunSubmitTask.executeFirst(taskTag);
	}

	List<SuyunSingleAddressInfo> addressList;

	private void initAddressInfos() {
		// Derives the pickup, waypoint and unloading stops from the product; the submit task
		// receives them alongside the goods list.
		addressList = WuliushijieTools.getAddressListFromProduct(currentProduct);
	}

	String orderNumber;

	/**
	 * Builds the options object sent with the order: use time, mileage, car type, amount, creation
	 * time, weight, volume, name and shipper message. All exceptions are swallowed, so a failure
	 * partway returns the object with only the keys put before it.
	 */
	private JSONObject makeSubmitOptionsJson() {
		StringBuffer addressStr = new StringBuffer();
		int size = addressList.size();
		if(size > 0){
			for (int i = 0; i < size; i++) {
				SuyunSingleAddressInfo singleAddressInfo = addressList.get(i);
				if (i == 0) {
					addressStr.append("取货点:");
				} else if (i == size - 1) {
					addressStr.append("卸货点:");
				} else {
					addressStr.append("途经点:");
				}
				addressStr.append(singleAddressInfo.street);
				if( singleAddressInfo.street2 != null && !singleAddressInfo.street2.equals("") ){
					addressStr.append(" - " + singleAddressInfo.street2);
				}
				addressStr.append(" - " + singleAddressInfo.lastname);
				addressStr.append("(" +singleAddressInfo.phone + ")");
				if (i != size - 1) {
					addressStr.append("<br/>");
				}
			}
		}
		
		JSONObject optionsJsonObject = null;
		try {
			optionsJsonObject = new JSONObject();
			String useTimeStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME");
			optionsJsonObject.put("用车时间", useTimeStr);
			String distanceStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MILEAGE");
			optionsJsonObject.put("预计", distanceStr);
			String carTypeStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE");
			optionsJsonObject.put("订单车型", carTypeStr);
			
			double currentTouboMoney = 	getToubaoMoney();
			double totalMoney = getTotalMoney();
			
			// With insurance selected and priced, the amount reads like "320.0(含保险20.0元)".
			// Otherwise it is just the total, such as "300.0", since doubles concatenate with a
			// decimal.
			String orderMoneyMsg = currentTouboMoney > 0 && currentChoose ? totalMoney + "(含保险"+currentTouboMoney+"元)": totalMoney+"";
			optionsJsonObject.put("订单金额", orderMoneyMsg);
			
			optionsJsonObject.put("提交时间", ShopOrder.getStrTime(currentProduct.getNewFrom()));
			// Divides the product weight by 1000 and labels it in tons, so 2500 becomes "2.5吨".
			optionsJsonObject.put("货物重量", currentProduct.getWeight() / 1000.0 + "吨");
			String volumeStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "VOLUME");
			
			optionsJsonObject.put("货物体积", volumeStr);
			
			optionsJsonObject.put("货物名称", currentProduct.getName());
			String contactStr = WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MESSAGE");
			
			optionsJsonObject.put("货主留言", contactStr);
		} catch (Exception e) {
		}
		return optionsJsonObject;
	}
	
	/**
	 * Set only after a non-empty order number arrives; checked at the start of each submit
	 * attempt.
	 */
	private boolean hasGetOrder = false;
	
	/**
	 * Shared with the screen that opens this one; it must be assigned before setAndStart and is
	 * replaced by the fetched merchant product.
	 */
	public static MerchantsProduct currentProduct;
	/**
	 * The driver bid being accepted; its price is the freight charge and its seller supplies the
	 * name and avatar.
	 */
	public static WuliushijieGoodsBid currentBid;
}
