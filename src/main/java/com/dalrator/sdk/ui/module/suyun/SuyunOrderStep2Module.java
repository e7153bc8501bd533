/*
 * Shows an order confirmation screen for a freight route and submits the order. setAndStart needs
 * the static orderInfoClass and MerchantsCategoryProductModule.merchantsProduct to be set first:
 * it resolves the products and the waypoint fee, builds the views, then posts an address refresh.
 * Once the AMap map loads, the route points go to the AMapNavi singleton, whose
 * onCalculateRouteSuccess callback sets currentDisTance. Every price label, and the goods quantity
 * sent with the order, come from that distance and the selected list row. The order button posts
 * the goods lines plus an options JSON, then hands off to Alipay, WeChat Pay or the allocation
 * screen, depending on payWayCode.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.MerchantsCategoryProductModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderStep2Module extends SpotliveModule implements
		AMapNaviListener, ActionSheet.ActionSheetListener {

	/**
	 * Pop-up text shown only when the user selects list row 1, the second service type.
	 */
	private static final String rulesDesc = "专车按当前车型的指定价格收费,返空按70%进行收费，配载和返空车不能保证物流的及时性，请根据需求选择";

	/**
	 * Index of the last selected service-type row. -1 means no row has been tapped yet; updateView
	 * and the order button then treat it as row 0.
	 */
	int lastPosition = -1;

	/**
	 * Shared route, time, car and price data for the order. It is static, so it must be assigned
	 * before setAndStart runs. The row-click handler writes baseMoney and morePrice back into it.
	 */
	public static SuyunOrderInfoClass orderInfoClass;

	AMap aMap;

	MapView mapView;

	FrameLayout baiduMapLayout;

	LinearLayout mapLayout;

	ImageView start_icon, end_icon;

	ScrollView scrollView;
	LinearLayout layoutInScroll;
	AyListView allCarListView;

	TextView start_address, start_phone, end_address, end_phone, time_state,
			time, totalDisTitle, totalDis, baseMoneyTitle, baseMoney,
			moreDisTitle, moreDis, tishi, pay_way, demand;
	TextView payMoney, pay_title;
	ImageView pay_title_icon;

	LinearLayout jiedianLayout;// 节点费

	TextView jiedianMoneyTxt, jiedianShuomingTxt;

	RelativeLayout payLayout;

	AyButton ok;

	// 专车货车
	CarTypeAdapter carTypeAdapter;
	List<SuyunCarType> carTypes;

	LinearLayout mainLayout;

	/**
	 * Action-sheet button labels. Indexes into this array must match the keys of payMap, so both
	 * are filled from the same CurrentApp.cAisLvkuang() branch.
	 */
	String[] currentStr;
	/**
	 * Maps an action-sheet label to the payment code sent as the order's payment mode.
	 */
	Map<String, String> payMap;
	Map<String, Integer> payWay_state;

	UpdateUiHander uiHander;

	/**
	 * Route length in kilometres from the last successful route calculation. It stays 0 until
	 * then, so earlier estimates show only the base price.
	 */
	double currentDisTance = 0;

	private String payAlipay = "8601";
	private String payWeixin = "8603";
	private String payCashCode = "10";
	/**
	 * Starts as the Alipay code. checkPayWay still blocks submission until a label has been picked
	 * and pay_way is non-empty.
	 */
	private String payWayCode = payAlipay;

	/**
	 * The first is the product behind the "专车" row. The second is the first related product, or
	 * the same product when none exist. The third is the first cross-sell product, used to charge
	 * per waypoint.
	 */
	private MerchantsProduct zhuancheProduct, fankongProduct, crossByProduct;
	private Goods goodsBy;

	/**
	 * Filled by initNavi from the route: first point, last point and the points between. They are
	 * read by calculateDriveRoute.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
	private AMapNavi mAMapNavi;

	private RouteOverLay mRouteOverLay;

	/**
	 * moreMoney is the over-distance charge set by updateView and reused in the submit JSON.
	 * jiedianMoney is the waypoint fee set once in initGoodsBy.
	 */
	private double moreMoney = 0, jiedianMoney = 0;

	SuyunSubmitTask submitTask;

	double yuguTotal;

	/**
	 * Stays empty until a submit response carries an orderNumber. Payment starts only when it is
	 * non-empty.
	 */
	String orderNumber = "";

	CustomProgressDialog dialog;
	AyDialog ayDialog;

	public SuyunOrderStep2Module(Context context) {
		super(context);
		dialog = new CustomProgressDialog(context, 0);
		ayDialog = new AyDialog(context);
		initCurrentStr();
		initPayMap();
	}

	/**
	 * Order matters here. initGoodsBy sets the products that initMainLayout's car list reads. The
	 * views must exist before the posted updateAddressUi message runs.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("确认订单");
		initGoodsBy();
		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateAddressUi();
			}
		});
		initMainLayout();
		uiHander.sendUpdateUiMsg();
	}

	/**
	 * A route of N points has N - 2 waypoints, each billed as one unit of the cross-sell product.
	 * Example: 4 points gives goodsBy a quantity of 2, and jiedianMoney becomes its subtotal. With
	 * 2 points, or no cross-sell product, goodsBy stays null and jiedianMoney stays 0.
	 */
	private void initGoodsBy() {
		initProducts();
		int byCount = orderInfoClass.getSuyunRoute().getRoute().size() - 2;
		if (crossByProduct != null && byCount > 0) {
			goodsBy = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
					crossByProduct, null);
			goodsBy.setGoodsNum(byCount);
			jiedianMoney = goodsBy.getSubTotal();
		}
	}

	/**
	 * When related products are missing or empty, fankongProduct falls back to the same product as
	 * zhuancheProduct, so both rows then price identically. crossByProduct stays null when the
	 * cross-sell list is empty.
	 */
	private void initProducts() {
		zhuancheProduct = MerchantsCategoryProductModule.merchantsProduct;
		List<MerchantsProduct> relatedProductSet = zhuancheProduct
				.getRelatedProductSet();
		if (relatedProductSet != null) {
			if (relatedProductSet.size() > 0) {
				fankongProduct = relatedProductSet.get(0);
			} else {
				fankongProduct = MerchantsCategoryProductModule.merchantsProduct;
			}
		} else {
			fankongProduct = MerchantsCategoryProductModule.merchantsProduct;
		}

		List<MerchantsProduct> crossSellsProductSet = zhuancheProduct
				.getCrossSellsProductSet();
		if (crossSellsProductSet.size() > 0) {
			crossByProduct = crossSellsProductSet.get(0);
		}
	}

	/**
	 * Builds the whole screen from layout resources looked up by name. initTujingdianMoneyUi and
	 * initAddressLayout run first because they only need mainLayout.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.suyun_order_makesure"), null);
		currentLayout.addView(mainLayout, params);

		initTujingdianMoneyUi();

		initAddressLayout();

		scrollView = (ScrollView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_scroll"));
		layoutInScroll = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_main"));

		baiduMapLayout = (FrameLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.map_content"));
		// The map container is fixed at half the screen height inside the scroll view.
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight() / 2;
		LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		baiduMapLayout.setLayoutParams(mapParams);
		mapLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.gaode_2dmap"), null);
		baiduMapLayout.addView(mapLayout);

		mapView = (MapView) mapLayout
				.findViewById(ResourceIndex.getResourceId("R.id.gaode2dmap"));
		mapView.onCreate(getSavedInstanceState());
		aMap = mapView.getMap();
		aMap.setMyLocationEnabled(true);
		// Route points and the navi calculation wait for this callback, because
		// calculateDriveRoute moves the camera of this map.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				initNavi();
				calculateDriveRoute();
			}
		});

		mRouteOverLay = new RouteOverLay(aMap, null);

		// While a finger is on the map, the scroll view is told not to intercept, so drags pan the
		// map. Releasing on ACTION_UP lets the page scroll again.
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
			}

		});

		time = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_time"));

		allCarListView = (AyListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_allcar"));
		// carTypes must be filled before the adapter is attached, because getCount reads its size.
		initAllCars();
		carTypeAdapter = new CarTypeAdapter(context);
		allCarListView.setAdapter(carTypeAdapter);
		allCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the already selected row does nothing, so the rules dialog is not shown
				// twice and prices are not recomputed.
				if (lastPosition == position) {
					return;
				}
				lastPosition = position;
				// Row 1 exists only when initAllCars added the second type, that is when
				// CurrentApp.cAisLvkuang() is false.
				if (position == 1) {
					ayDialog.show("规则说明", rulesDesc);
				}
				int size = carTypes.size();
				SuyunCarType item;
				// Exactly one row is marked chosen. Its base and per-km prices are copied into
				// orderInfoClass, and the labels are refreshed for the current distance.
				for (int index = 0; index < size; index++) {
					item = carTypes.get(index);
					if (index == position) {
						item.isChoose = true;

						SuyunOrderStep2Module.orderInfoClass.baseMoney = item
								.getBasePrice();
						SuyunOrderStep2Module.orderInfoClass.morePrice = item
								.getMorePrice();
					} else {
						item.isChoose = false;
					}
				}
				carTypeAdapter.notifyDataSetChanged();
				updateView(currentDisTance);
			}
		});

		payLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_choose_pay_layout"));
		pay_title = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_choose_pay_title"));
		pay_title_icon = (ImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_choose_pay_title_icon"));
		pay_way = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_choose_pay"));
		payMoney = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_choose_pay_money"));
		demand = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_demand"));

		// Shows the demand line only for a non-empty string. getDemand is expected to return
		// non-null here.
		String commonStr = orderInfoClass.getDemand();
		if (!commonStr.equals("")) {
			demand.setText("特殊需求 : " + commonStr);
			demand.setVisibility(View.VISIBLE);
		} else {
			demand.setVisibility(View.GONE);
		}

		ok = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_ok"));
		ok.setSpecialBtnByTitleLayoutColor(context, ThemeColors.green,
				ThemeColors.lightGray, ThemeColors.white);
		ok.setText("立即下单");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards run in order: the double-tap filter, then a payment method must be
				// chosen, then login. Any failure ends the click without submitting.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (!checkPayWay()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				List<SuyunSingleAddressInfo> routeList = orderInfoClass
						.getSuyunRoute().getRoute();

				MerchantsProduct product = MerchantsCategoryProductModule.merchantsProduct;
				if (product != null) {
					Goods bean = null;
					// Row 0 and the untouched state (-1) both bill zhuancheProduct. Row 1 bills
					// fankongProduct. Any other value leaves bean null.
					if (lastPosition == 0 || lastPosition == -1) {
						bean = MerchantsGoodsDetailsModule
								.getGoodsFromMerchantsGoods(zhuancheProduct,
										null);
					} else if (lastPosition == 1) {
						bean = MerchantsGoodsDetailsModule
								.getGoodsFromMerchantsGoods(fankongProduct,
										null);
					}
					// The distance is truncated to whole kilometres and used as the goods
					// quantity. Example: 12.7 km becomes 12 units.
					int disPrice = (int) currentDisTance;
					if (bean != null) {
						bean.setGoodsNum(disPrice);
					}
					List<Goods> goodsList = new ArrayList<Goods>();
					goodsList.add(bean);
					// The waypoint fee line is added only when initGoodsBy created it, meaning the
					// route has waypoints and a cross-sell product exists.
					if (goodsBy != null) {
						goodsList.add(goodsBy);
					}

					OrderSubmitItem orderSubmitItem = MakeProductOrderTask
							.getOrderSubmitItem(goodsList, routeList);
					orderSubmitItem.setComment(orderInfoClass.getCommon());
					orderSubmitItem.setOptions(makeSubmitOptionsJson());
					orderSubmitItem
							.setPaymentMode(Integer.parseInt(payWayCode));

					submitTask = new SuyunSubmitTask(context, orderSubmitItem);
					// The endpoint depends on the payment code. Alipay and WeChat have their own
					// add-order URLs, and anything else, such as the cash code, uses cashAddUrl.
					if (PayModuleItem.payWay_alipay(payWayCode)) {
						submitTask
								.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
					} else if (PayModuleItem.payWay_weixin(payWayCode)) {
						submitTask
								.setRequestUrl(ServerConfig.weixinPayAddUrl);
					} else {
						submitTask.setRequestUrl(ServerConfig.cashAddUrl);
					}
					submitTask
							.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

								@Override
								public void onSuccess(String result, double money) {
									// Set before parsing, so the order list is flagged even if the
									// response body is not valid JSON.
									SuyunOrderListModule.Just_submit_an_order = true;
									JSONObject tempJson;
									try {
										tempJson = new JSONObject(result);
										if (tempJson.has("orderNumber")) {
											orderNumber = tempJson
													.getString("orderNumber");
										}
										// An Alipay payment is started for the money value
										// returned by the submit task. WeChat gets the raw
										// response. Cash goes straight to allocation. With Alipay,
										// allocation is shown only from its onSuccess callback.
										if (!orderNumber.equals("")) {
											if (PayModuleItem
													.payWay_alipay(payWayCode)) {
												String carName = orderInfoClass
														.getCarName();
												Fiap fiap = new Fiap(
														(Activity) context,
														orderNumber, carName,
														true);
												fiap.setAlipayListener(new Fiap.AlipayListener() {

													@Override
													public void onSuccess() {
														showOrderAllocation(orderNumber);
													}

													@Override
													public void onFailed() {
														AyDialog.showSimpleMsgOnlyOk(
																context,
																"支付失败");
													}

													@Override
													public void onCancel() {
														AyDialog.showSimpleMsgOnlyOk(
																context,
																"取消支付");
													}
												});
												fiap.android_pay(money);
											} else if (PayModuleItem
													.payWay_weixin(payWayCode)) {
												WXPayTools.payByWeiXin(context, orderNumber, result);
											} else {
												showOrderAllocation(orderNumber);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String result) {
									Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
								}
							});
					submitTask.execute();
				}

			}
		});

		totalDisTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_total_dis_title"));
		totalDis = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_total_dis"));
		baseMoneyTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_base_money_title"));
		baseMoney = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_base_money"));
		moreDisTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_more_dis_title"));
		moreDis = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_more_dis"));
		tishi = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_tishi"));

		totalDisTitle.setText("总里程数");
		totalDis.setText("0公里");
		baseMoneyTitle.setText("起步价");
		baseMoney.setText(ShoppingPeople.RMB + orderInfoClass.baseMoney);
		moreDisTitle.setText("超里程费");
		moreDis.setText(ShoppingPeople.RMB + orderInfoClass.morePrice);

		tishi.setTextColor(ThemeColors.mediumGray);
		totalDisTitle.setTextColor(ThemeColors.greenDark);
		totalDis.setTextColor(ThemeColors.greenDark);
		baseMoneyTitle.setTextColor(ThemeColors.greenDark);
		baseMoney.setTextColor(ThemeColors.greenDark);
		moreDisTitle.setTextColor(ThemeColors.greenDark);
		moreDis.setTextColor(ThemeColors.greenDark);
		demand.setTextColor(ThemeColors.slateGray);
		time.setTextColor(ThemeColors.slateGray);
		pay_title.setTextColor(ThemeColors.slateGray);
		pay_way.setTextColor(ThemeColors.greenDark);
		payMoney.setTextColor(ThemeColors.scarletRed);
		// Shows the price widget as 0 until a route distance arrives.
		setTextForTextView(0, orderInfoClass.getCarName(), payMoney);

		payLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		payMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Opens another screen through MousekeTools.displayNextUi with a fixed id. The
				// placement is not changed.
				MousekeTools.displayNextUi(null, null,
						10057, "",
						null, SpotLiveEngine.userInfo,
						SuyunOrderStep2Module.this.context);
			}
		});

		Drawable drawableLeft = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_time"));
		// Icon sizes reuse SuyunOrderStep1Module.drawableSize, so both steps share one icon size.
		drawableLeft.setBounds(0, 0, SuyunOrderStep1Module.drawableSize,
				SuyunOrderStep1Module.drawableSize);
		time.setCompoundDrawables(drawableLeft, null, null, null);
		time.setText(orderInfoClass.getChooseTime());

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) pay_title_icon
				.getLayoutParams();
		imageParams.width = SuyunOrderStep1Module.drawableSize;
		imageParams.height = SuyunOrderStep1Module.drawableSize;
		pay_title_icon.setLayoutParams(imageParams);
		pay_title_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_rmb"));
		pay_title.setText("请选择支付方式");

	}

	/**
	 * The views for the waypoint-fee line. Their visibility and text are set later by updateView.
	 */
	private void initTujingdianMoneyUi() {
		jiedianLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_jiedian_layout"));
		jiedianMoneyTxt = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_jiedian_money"));
		jiedianShuomingTxt = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_sure_jiedian_shuoming"));
		jiedianMoneyTxt.setTextColor(ThemeColors.mediumGray);
		jiedianShuomingTxt.setTextColor(Color.GRAY);
		jiedianShuomingTxt.setText("(未包含搬运,停车,路桥等杂费)");
	}

	/**
	 * Validates by the label in pay_way, not by payWayCode. The label is empty until
	 * onOtherButtonClick sets it.
	 */
	private boolean checkPayWay() {
		String payWayStr = pay_way.getText().toString();
		AyLog.d("CheckPay", payWayStr);
		if ("".equals(payWayStr)) {
			MousekeTools.showToast("请选择支付方式", context);
			return false;
		}
		return true;
	}

	/**
	 * Builds display fields for the order. The route becomes one string where the first point is
	 * prefixed "取货点", the last "卸货点" and the others "途经点". Each entry holds street, optional
	 * street2, name and phone in brackets, and entries are joined by "<br/>". A single-point route
	 * takes only the first prefix.
	 */
	private JSONObject makeSubmitOptionsJson() {
		StringBuffer buffer = new StringBuffer();
		if (orderInfoClass != null) {
			List<SuyunSingleAddressInfo> routeList = orderInfoClass
					.getSuyunRoute().getRoute();
			int size = routeList.size();
			if (size > 0) {
				SuyunSingleAddressInfo obj;
				for (int i = 0; i < size; i++) {
					obj = routeList.get(i);
					if (i == 0) {
						buffer.append("取货点:");
					} else if (i == size - 1) {
						buffer.append("卸货点:");
					} else {
						buffer.append("途经点:");
					}
					buffer.append(obj.street);
					// street2 is appended only when it is non-null and non-empty, which avoids a
					// dangling separator.
					if (obj.street2 != null && !obj.street2.equals("")) {
						buffer.append(" - " + obj.street2);
					}
					buffer.append(" - " + obj.lastname);
					buffer.append("(" + obj.phone + ")");
					if (i != size - 1) {
						buffer.append("<br/>");
					}
				}
			}
		}
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("运货路线", buffer.toString());
			json.put("支付方式", pay_way.getText().toString());
			json.put("留言内容", orderInfoClass.getCommon());
			// The total is base price plus over-distance fee. The waypoint fee is a separate
			// field, written only when it is positive.
			json.put("总金额", ShoppingPeople.RMB + (orderInfoClass.baseMoney + moreMoney));
			json.put("超里程费", ShoppingPeople.RMB + moreMoney);
			if (jiedianMoney > 0)
				json.put("节点费", ShoppingPeople.RMB + jiedianMoney);
			json.put("起步价", ShoppingPeople.RMB + orderInfoClass.baseMoney);
			json.put("用车时间", orderInfoClass.getChooseTime());
			// Uses the unrounded currentDisTance, while the goods quantity uses the truncated
			// value.
			json.put("总里程", currentDisTance + "公里");
			json.put("汽车类型", orderInfoClass.getCarName());
			json.put("特殊需求", orderInfoClass.getDemand());
			json.put("服务方式", lastPosition == 1 ? "返空" : "专车");
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * The first type is pre-selected to match lastPosition == -1, which updateView treats as row
	 * 0. The second type is added only when CurrentApp.cAisLvkuang() is false.
	 */
	private void initAllCars() {
		if (carTypes == null) {
			carTypes = new ArrayList<SuyunCarType>();
		}
		SuyunCarType zhuanche = new SuyunCarType(1,
				zhuancheProduct);
		zhuanche.isChoose = true;
		carTypes.add(zhuanche);
		if (!CurrentApp.cAisLvkuang()) {
			SuyunCarType fankongche = new SuyunCarType(
					3, fankongProduct);
			carTypes.add(fankongche);
		}
	}

	private void initAddressLayout() {
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				SuyunOrderStep1Module.drawableSize, SuyunOrderStep1Module.drawableSize);
		start_icon = (ImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_start_icon"));
		end_icon = (ImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_end_icon"));
		start_icon.setLayoutParams(imageParams);
		end_icon.setLayoutParams(imageParams);

		start_address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_start_address"));
		start_phone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_start_phone"));
		end_address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_end_address"));
		end_phone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_end_phone"));
		time_state = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.suyun_order_step2_time_state"));
		start_address.setTextColor(ThemeColors.mediumGray);
		start_phone.setTextColor(ThemeColors.mediumGray);
		end_address.setTextColor(ThemeColors.mediumGray);
		end_phone.setTextColor(ThemeColors.mediumGray);
		time_state.setTextColor(Color.GRAY);
	}

	/**
	 * Same branch as initCurrentStr, so every action-sheet label has a code. Example: in the
	 * non-cAisLvkuang branch, one label maps to payAlipay.
	 */
	@SuppressLint("UseSparseArrays")
	private void initPayMap() {
		if (payMap == null) {
			payMap = new HashMap<String, String>();
			if (CurrentApp.cAisLvkuang()) {
				payMap.put("微信支付", payWeixin);
				payMap.put("货到付款", payCashCode);
			} else {
				payMap.put("支付宝快捷支付", payAlipay);
			}
		}
	}

	@SuppressWarnings("static-access")
	private void initCurrentStr() {
		List<String> strList = new ArrayList<String>();
		if (CurrentApp.cAisLvkuang()) {
			strList.add("微信支付");
			strList.add("货到付款");
		} else {
			strList.add("支付宝快捷支付");
		}
		currentStr = strList.toArray(new String[strList.size()]);
	}

	/**
	 * Splits the route into the start, end and waypoint lists for AMapNavi. Routes with fewer than
	 * two points return early and leave all lists empty.
	 */
	private void initNavi() {
		if (orderInfoClass != null) {
			NaviLatLng latLngEnd, latLngStart;
			List<SuyunSingleAddressInfo> routeList = orderInfoClass
					.getSuyunRoute().getRoute();
			int size = routeList.size();
			if (size < 2) {
				return;
			}
			SuyunSingleAddressInfo curr;
			for (int i = 0; i < size; i++) {
				curr = routeList.get(i);
				if (i == 0) {
					latLngStart = new NaviLatLng(curr.latitude, curr.longitude);
					mStartPoints.add(latLngStart);
				} else if (i == size - 1) {
					latLngEnd = new NaviLatLng(curr.latitude, curr.longitude);
					mEndPoints.add(latLngEnd);
				} else {
					latLngEnd = new NaviLatLng(curr.latitude, curr.longitude);
					mWayPoints.add(latLngEnd);
				}
			}
		}
	}

	/**
	 * Fits the camera to every route point with 10 px padding. It then registers this module on
	 * the shared AMapNavi instance, whose asynchronous result arrives in onCalculateRouteSuccess.
	 * A false return only shows a toast, and the labels keep showing the zero-distance prices.
	 */
	private void calculateDriveRoute() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		if (mStartPoints != null) {
			for (NaviLatLng p : mStartPoints) {
				b.include(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		if (mEndPoints != null) {
			for (NaviLatLng p : mEndPoints) {
				b.include(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		if (mWayPoints != null) {
			for (NaviLatLng p : mWayPoints) {
				b.include(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		LatLngBounds bounds = b.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		mAMapNavi = AMapNavi.getInstance(context);
		mAMapNavi.setAMapNaviListener(this);
		boolean succ = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
				mWayPoints, AMapNavi.DrivingDefault);
		if (!succ) {
			MousekeTools.showToast("路线计算失败,检查参数情况", context);
		}
	}

	class ViewHolder {
		ImageView select;
		TextView name, price, desc;
	}

	/**
	 * Lists the service types in carTypes, showing the estimate for currentDisTance next to each.
	 * notifyDataSetChanged must be called after the distance or selection changes.
	 */
	class CarTypeAdapter extends BaseAdapter {

		Context context;
		LinearLayout.LayoutParams selectParams;

		public CarTypeAdapter(Context context) {
			super();
			this.context = context;
			selectParams = new LinearLayout.LayoutParams(SuyunOrderStep1Module.drawableSize,
					SuyunOrderStep1Module.drawableSize);
			selectParams.rightMargin = SuyunOrderStep1Module.drawableSize / 2;
		}

		@Override
		public int getCount() {
			return carTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return carTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag. Static styling is applied only
			// once, when the row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.suyun_step2_cartypes_item"),
						null);
				viewHolder.select = (ImageView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.cartype_select"));
				viewHolder.select.setLayoutParams(selectParams);
				viewHolder.name = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.cartype_name"));
				viewHolder.price = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.cartype_price"));
				viewHolder.desc = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.cartype_desc"));

				viewHolder.name.setTextColor(ThemeColors.mediumGray);
				viewHolder.price.setTextColor(ThemeColors.greenDark);
				viewHolder.desc.setTextColor(Color.GRAY);
				viewHolder.select
						.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_select_red"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SuyunCarType item = carTypes.get(position);
			viewHolder.name.setText(item.getCarName());
			Double yuguPrice = getYuguPrice(currentDisTance, item);
			viewHolder.price.setText(ShoppingPeople.RMB + yuguPrice);

			// TYPE_zhuanche shows a struck-through reference price of 1.2 times the estimate. Example: an
			// estimate of 50 shows a crossed-out 60.
			if (item.carType == SuyunCarType.TYPE_zhuanche) {
				viewHolder.desc.setVisibility(View.VISIBLE);
				viewHolder.desc.setText(ShoppingPeople.RMB
						+ MousekeTools.checkDouble(yuguPrice * 1.2, 0));
				viewHolder.desc.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			} else if (item.carType == SuyunCarType.TYPE_fankong) {
				viewHolder.desc.setVisibility(View.VISIBLE);
				viewHolder.desc.setText("7.0折");
			} else {
				viewHolder.desc.setVisibility(View.INVISIBLE);
			}

			// The selection tick follows isChoose, which only the row-click handler and
			// initAllCars set.
			if (item.isChoose) {
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.select.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Builds a styled text "约" + RMB + amount + carName. The spans are: the first char in gray at
	 * textSize, the RMB symbol in red at double size, the amount in red at triple size, then
	 * carName in red at textSize. Example: if the amount string is "56.5", it covers 4 chars
	 * starting right after the symbol. Offsets come from string lengths, so a change to the prefix
	 * needs matching span indexes.
	 */
	public static void setTextForTextView(double yuguTotal, String carName,
			TextView payMoney) {
		payMoney.setText("");
		// intLength is the length of the formatted amount string, decimals included. This is what
		// the triple-size span covers.
		String strMoney = "" + MousekeTools.checkDouble(yuguTotal, 1);
		int intLength = strMoney.length();
		String price = "约" + ShoppingPeople.RMB + strMoney + carName;
		int rmbLength = ShoppingPeople.RMB.length();
		int tatolLength = price.length();
		int textSize = (ServerConfig.defaultSpacing - 3) * 2;
		SpannableString ss = new SpannableString(price);
		ss.setSpan(new AbsoluteSizeSpan(textSize), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new AbsoluteSizeSpan(textSize * 2), 1, 1 + rmbLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), 1, 1
				+ rmbLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(textSize * 3), 1 + rmbLength, 1
				+ intLength + rmbLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed),
				1 + rmbLength, 1 + intLength + rmbLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new AbsoluteSizeSpan(textSize), 1 + intLength + rmbLength,
				tatolLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), 1
				+ intLength + rmbLength, tatolLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		payMoney.append(ss);
	}

	/**
	 * Only kilometres beyond orderInfoClass.baseDistance are charged, and the result is never
	 * negative. Example: 15 km with baseDistance 10, 3 per km and base 40 gives 5 × 3 = 15, so the
	 * estimate is 55, before checkDouble formatting.
	 */
	private double getYuguPrice(double dis, SuyunCarType item) {
		double tempDis = MousekeTools.checkDouble(dis - orderInfoClass.baseDistance, 1);
		tempDis = tempDis < 0 ? 0 : tempDis;
		Double morePrice = tempDis * item.getMorePrice();// 按公里收费
		morePrice = MousekeTools.checkDouble(morePrice, 1);
		return item.getBasePrice() + morePrice;
	}

	/**
	 * Same calculation as getYuguPrice without the base price. updateView stores the result in
	 * moreMoney for display and for the submit JSON.
	 */
	private double getMorePrice(double dis, SuyunCarType item) {
		double tempDis = MousekeTools.checkDouble(dis - orderInfoClass.baseDistance, 1);
		tempDis =  tempDis < 0 ? 0 : tempDis;
		Double morePrice = tempDis * item.getMorePrice();// 按公里收费
		morePrice = MousekeTools.checkDouble(morePrice, 1);
		return morePrice;
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {

	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	/**
	 * Sums the step lengths of the computed path and divides by 1000 to get the kilometre figure.
	 * Example: steps of 1200 and 3400 give 4600, so 4.6 before checkDouble. It then refreshes the
	 * labels and list prices and draws the route overlay. A null path leaves all values as they
	 * were.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath == null) {
			return;
		}
		List<AMapNaviStep> naviSteps = naviPath.getSteps();
		int length = naviSteps.size();
		int count = 0;
		for (int i = 0; i < length; i++) {
			AMapNaviStep curr = naviSteps.get(i);
			count += curr.getLength();
		}
		Double dis = MousekeTools.checkDouble(count / 1000.0, 0);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		currentDisTance = dis;
		totalDis.setText(currentDisTance + "公里");
		updateView(dis);
		carTypeAdapter.notifyDataSetChanged();
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
		mRouteOverLay.zoomToSpan();
	}

	/**
	 * Prices follow the selected row, or row 0 before any tap. The waypoint line shows when
	 * goodsBy has a positive quantity, or always when CurrentApp.cAisLvkuang() is true. It adds
	 * jiedianMoney to the estimate. Example: an estimate of 55 with a waypoint fee of 10 shows 65.
	 */
	private void updateView(double dis) {
		SuyunCarType currCarType;
		if (lastPosition != -1) {
			currCarType = carTypes.get(lastPosition);
		} else {
			currCarType = carTypes.get(0);
		}
		double yuguTotal = getYuguPrice(dis, currCarType);
		baseMoney.setText(ShoppingPeople.RMB + currCarType.getBasePrice());
		moreMoney = getMorePrice(dis, currCarType);
		moreDis.setText(ShoppingPeople.RMB + moreMoney);
		setTextForTextView(yuguTotal, orderInfoClass.getCarName(), payMoney);
		if ((goodsBy != null && goodsBy.getGoodsNum() > 0.0f)
				|| CurrentApp.cAisLvkuang()) {
			jiedianLayout.setVisibility(View.VISIBLE);
			String labTxt = "预计总费用" + (yuguTotal + jiedianMoney) + "元"
					+ "(节点费用" + jiedianMoney + "元)";
			jiedianMoneyTxt.setText(labTxt);
		} else {
			jiedianLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	/**
	 * Runs from the posted UI message. It fills only the first and last route points and skips
	 * routes shorter than two.
	 */
	private void updateAddressUi() {
		start_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_start"));
		end_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.suyun_icon_end"));
		List<SuyunSingleAddressInfo> routeList = orderInfoClass.getSuyunRoute()
				.getRoute();
		int size = routeList.size();
		if (size >= 2) {
			SuyunSingleAddressInfo start = routeList.get(0);
			SuyunSingleAddressInfo end = routeList.get(size - 1);
			start_address.setText(start.street);
			start_phone.setText(start.phone);
			end_address.setText(end.street);
			end_phone.setText(end.phone);
			time_state.setText(orderInfoClass.isUseCarSoon ? "立即" : "预约");
		}
	}

	/**
	 * MapView needs the host lifecycle forwarded to it. mapView is null before initMainLayout,
	 * hence the checks.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * AMapNavi is a shared instance, so this module detaches itself as listener to stop later
	 * route callbacks reaching a recycled screen.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			mAMapNavi.setAMapNaviListener(null);
		}
	}

	/**
	 * The index is the position in currentStr. payMap turns the label into the code used for the
	 * request URL and payment mode.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String payWay = currentStr[index];
		payWayCode = payMap.get(payWay);
		pay_way.setText(payWay);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Casts context to FragmentActivity for its fragment manager, so the module must live in one.
	 */
	private void showActionSheet() {
		ActionSheet
				.createBuilder(
						context,
						((FragmentActivity) context)
								.getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(
						true).setListener(this).show();
	}

	/**
	 * Closes two entries from ActivityStack before showing the allocation screen. The order number
	 * is passed through a static field on OrderAllocationModule.
	 */
	private void showOrderAllocation(String orderNum) {
		ActivityStack.popAndFinish();
		ActivityStack.popAndFinish();
		OrderAllocationModule.lastOrderNumber = orderNum;
		MousekeTools.displayNextUi(null, null,
				10061, "", null,
				SpotLiveEngine.userInfo, SuyunOrderStep2Module.this.context);
	}

}
