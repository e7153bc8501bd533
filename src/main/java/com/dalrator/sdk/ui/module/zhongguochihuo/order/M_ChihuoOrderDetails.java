/*
 * Shows one order's detail screen. The content stays hidden while the payment status is fetched;
 * on success the status is stored in the static orderClass and a redraw is posted through
 * uiHander. The redraw fills every text view, rebuilds the goods list with a fresh header and
 * footer, and picks the state label and action button in initDoneFunction. A click on that button
 * runs clickDone, which reads the same status fields and starts rating, payment, cancellation,
 * shipment-step or cash-notify work; their success callbacks write new values into orderClass and
 * redraw. A title button builds a QR bitmap from a server-issued code, caches it, and ayRecycle
 * frees it.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.ImagePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method below reads the order through the static BaseOrderDetails.orderClass, so it sees
 * whichever order was last stored there; setAndStart checks it for null once and builds nothing
 * when it is absent.
 */
public class M_ChihuoOrderDetails extends BaseOrderDetails {
	/**
	 * installStoreLayout holds the merchant block, and updateMainUi hides it when the order has no
	 * merchants.
	 */
	LinearLayout installStoreLayout, mainLayout;
	private ImageView orderIcon, storeIcon;
	private TextView stateTitle, moneyTitle, timeTitle, storeTitle, storeTelTitle,
			storeAddressTitle, installMoneyTitle, totalMoneyTitle,
			orderNumberTitle;
	private TextView state, money, time, storeName, storeTel, storeAddress, callStore,
			naviStore, installMoney, totalMoney, payWay, fapiao, yundan, orderNumber;
	/**
	 * One LayoutParams object is built once and shared by orderIcon and storeIcon, so a change to
	 * it affects both icons.
	 */
	private LinearLayout.LayoutParams iconParams;
	AyListView goodsListView;
	private AyButton done;
	private GoodsListAdapter goodsListAdapter;
	private View goodsListHeadView, goodsListFootView;

	public M_ChihuoOrderDetails(Context context) {
		super(context);
		// Integer division sizes the square icon. For example, a screen 1080 px wide gives 1080 /
		// 11 = 98 px, and the margin becomes 98 / 10 = 9 px on every side.
		int displayIcon = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(displayIcon, displayIcon);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		int margin = displayIcon / 10;
		iconParams.setMargins(margin, margin, margin, margin);
	}

	private SubsidyGetOrderStateTask getOrderStateTask;
	private void postOrderStateRequest() {
		// The content is hidden until the status reply arrives and only onSuccess shows it again;
		// on failure the no-data layout with its message takes its place.
		currentLayout.setVisibility(View.GONE);
		getOrderStateTask = new SubsidyGetOrderStateTask(context, BaseOrderDetails.orderClass.orderSerialNumber);
		getOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
			@Override
			public void onSuccess(String json) {
				int status;
				try {
					JSONObject status_json = new JSONObject(json);
					// The status defaults to 200 both when the key is missing and when parsing
					// throws, so a malformed reply drives initDoneFunction down the same branch as
					// an explicit 200.
					status = 200;
					if(status_json.has("paymentStatus")) {
						status = status_json.getInt("paymentStatus");
					}
				}catch (Exception e){
					e.printStackTrace();
					status = 200;
				}
				orderClass.paymentStatus = status;
				// The redraw goes through uiHander, which calls updateMainUi; setAndStart creates
				// uiHander before this request starts, so it exists by the time the callback runs.
				uiHander.sendUpdateUiMsg();
				currentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed() {
				showNodataLayout();
				setNodataDesc("订单详情获取失败");
			}
		});
		getOrderStateTask.execute();
	}

	private UpdateUiHander uiHander;
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("订单详情");
		if (orderClass != null) {
			uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
				@Override
				public void onUpdateUi() {
					updateMainUi();
				}
			});

			initMainLayout();
			postOrderStateRequest();
			editRightBtn2Qrcode();
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Frees the QR bitmap cached by getQrcode after the base clean-up.
		MousekeTools.recycleBitmap(qrBitmap);
	}

	/**
	 * Hides the separator above the action button. The mainLayout check lets this run safely
	 * before initMainLayout has inflated the layout; initDoneFunction usually toggles it together
	 * with the button.
	 */
	private void hideLineTopPay() {
		if (mainLayout != null) {
			mainLayout
					.findViewById(
							ResourceIndex
									.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.GONE);
		}
	}

	private void showLineTopPay() {
		if (mainLayout != null) {
			mainLayout
					.findViewById(
							ResourceIndex
									.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.VISIBLE);
		}
	}

	private void initMainLayout() {
		// The layout is inflated with no parent and then attached to currentLayout with the
		// inherited params; initMainLayout runs once per setAndStart.
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);
		orderIcon = (ImageView) findViewById(mainLayout,ResourceIndex.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address_icon"));
		// Both icons receive the same params object sized in the constructor.
		orderIcon.setLayoutParams(iconParams);
		storeIcon.setLayoutParams(iconParams);
		installStoreLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(ThemeColors.slateGray);
		state = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_state"));
		state.setTextColor(ThemeColors.slateGray);

		moneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(ThemeColors.slateGray);
		money = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_money"));
		money.setTextColor(ThemeColors.slateGray);

		timeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(ThemeColors.slateGray);
		time = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_time"));
		time.setTextColor(ThemeColors.slateGray);

		storeTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(ThemeColors.slateGray);
		storeName = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_name"));
		storeName.setTextColor(ThemeColors.slateGray);

		storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(ThemeColors.slateGray);
		storeTel = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(ThemeColors.slateGray);

		storeAddressTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(ThemeColors.slateGray);
		storeAddress = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(ThemeColors.slateGray);
		callStore = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(ThemeColors.skyAzure);
		// Opens the call dialog with the first merchant address's phone number. An empty or null
		// list does nothing, and any exception from building the dialog is ignored.
		callStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					List<MerchantsAddress> addressesList = BaseOrderDetails.orderClass.merchants.getAddressesList();
					if (addressesList == null || addressesList.size() == 0) {
						return;
					}
					try {
						AyDialog.showCallPhoneDialog(context, addressesList.get(0).contactTelephone);
					} catch (Exception e) {
					}
				}
			}
		});
		naviStore = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.skyAzure);
		naviStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Navigation goes to the merchant's first address; coordinates that are missing
					// or not numbers show the "no coordinates" message instead.
					List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
					if (addressesList == null || addressesList.size() == 0) {
						return;
					}
					try {
						MapNaviTools.startNavi(context, Double.parseDouble(addressesList.get(0).latitude),
								Double.parseDouble(addressesList.get(0).longitude));
					} catch (Exception e) {
						AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
					}
				}
			}
		});

		installMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(ThemeColors.slateGray);
		installMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(ThemeColors.slateGray);

		totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(ThemeColors.slateGray);
		totalMoney = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(ThemeColors.scarletRed);
		payWay = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(ThemeColors.slateGray);
		fapiao = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(ThemeColors.slateGray);
		yundan = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_yundan"));
		yundan.setTextColor(ThemeColors.slateGray);
		// The tracking-number row is forced visible here, whatever the layout sets, because
		// updateMainUi always writes a value, "暂无" when there is none.
		yundan.setVisibility(View.VISIBLE);

		orderNumber = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(ThemeColors.slateGray);
		orderNumberTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(ThemeColors.slateGray);

		goodsListView = (AyListView) findViewById(mainLayout,ResourceIndex.getResourceId("R.id.subsidy_order_details_goodslist"));
		goodsListView.setFocusable(false);

		done = (AyButton) findViewById(mainLayout,ResourceIndex.getResourceId("R.id.subsidy_order_details_ok"));
		// The button starts hidden; initDoneFunction later chooses its label and visibility from
		// the fetched statuses.
		hideDoneBtn();
		done.setDefaultView(context);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDone();
			}
		});
	}

	/**
	 * Reads the statuses at click time, so it acts on any values that callbacks changed after the
	 * label was set. The branch order follows initDoneFunction: serviceStatus 30 starts rating,
	 * then shippingStatus 11 or paymentStatus 211 runs modifyOrderState(14), then 200 starts
	 * payment, then 220 asks to cancel. Apps other than Chihuo always go to the cash notification.
	 */
	private void clickDone() {
		int paymentStatus = BaseOrderDetails.orderClass.paymentStatus;
		int serviceStatus = BaseOrderDetails.orderClass.serviceStatus;
		int shippingStatus = BaseOrderDetails.orderClass.shippingStatus;
		// orderStatus 4 is not checked here; for that case initDoneFunction hides the button, so
		// this path is not reached from it.
		if (CurrentApp.currentAppIsChihuo()) {
			if (serviceStatus == 30) {
				List<ResponseProduct> response_products = BaseOrderDetails.orderClass.products;
				List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
				// Each ResponseProduct's inner product is collected for RateTools, so an order
				// with two lines passes a two-element list along with the serial number.
				for (ResponseProduct response_product : response_products) {
					products.add(response_product.product);
				}
				RateTools.rateProducts(context, products, BaseOrderDetails.orderClass.orderSerialNumber);
			} else {
				if (shippingStatus == 11 || paymentStatus == 211) {
					modifyOrderState(14, "");
				} else if (paymentStatus == 200) {
					if (BaseOrderDetails.orderClass.isAliPay()) {
						// Product names are joined, each followed by a space; for example, items A
						// and B give "A B ". The result goes to Fiap with the serial number.
						StringBuffer products = new StringBuffer();
						for (ResponseProduct product : BaseOrderDetails.orderClass.products) {
							products.append(product.product.getName() + " ");
						}
						Fiap fiap = new Fiap((Activity) context, BaseOrderDetails.orderClass.orderSerialNumber, products.toString(), true);
						fiap.android_pay(BaseOrderDetails.orderClass.totalDue);
						// Only a successful payment changes the screen: it sets paymentStatus to
						// 220 and redraws, which relabels the button to the cancel action. Cancel
						// and failure leave the screen as it was.
						fiap.setAlipayListener(new Fiap.AlipayListener() {
							@Override
							public void onSuccess() {
								BaseOrderDetails.orderClass.paymentStatus = 220;
								uiHander.sendUpdateUiMsg();
							}
							@Override
							public void onCancel() {
							}
							@Override
							public void onFailed() {
							}
						});
					} else if (BaseOrderDetails.orderClass.isWeixinPay()) {
						// The isWeixinPay path passes no listener, so nothing on this screen
						// updates after that payment.
						WXPayTools.payByWeiXin(context, BaseOrderDetails.orderClass.orderSerialNumber, null);
					}
				} else if (paymentStatus == 220) {
					// A confirmation comes first. On a reply without an error, orderStatus becomes
					// 4 and initDoneFunction shows the cancelled label and hides the button. On a
					// reply with an error, the "already shipped" message is shown. A request
					// failure does nothing.
					AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									SubsidyUpdateOrderStateTask updateStateTast = new SubsidyUpdateOrderStateTask(
											context, "cancel",
											BaseOrderDetails.orderClass.orderSerialNumber, -1, null, null);
									// The notice embeds the current time, converted from
									// milliseconds to seconds before getDateFromTime formats it.
									updateStateTast.setNotice("买家在"
											+ MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000))
											+ "申请取消订单");
									updateStateTast.setResponseListener(new BaseTask.ResponseListener() {
										@Override
										public void onSuccess(String json) {
											if (!AyResponseTool.hasError(json)) {
												BaseOrderDetails.orderClass.orderStatus = 4;
												initDoneFunction(BaseOrderDetails.orderClass);
											} else {
												AyDialog.showSimpleMsgOnlyOk(context, "您的订单已发货，暂不能取消");
											}
										}

										@Override
										public void onFailed(String json) {
										}
									});
									updateStateTast.execute();
								}
							});
				}
			}
		} else {
			shoukuanOk();
		}
	}

	/**
	 * Only forwards to cashNotify; this is the button action for every app other than Chihuo.
	 */
	private void shoukuanOk() {
		cashNotify();
	}

	private ImagePopWindow imagePopWindow;
	private Bitmap qrBitmap;
	/**
	 * Not set up for the booth variant. The first click fetches the code and shows it; later
	 * clicks reuse the cached bitmap without a request.
	 */
	private void editRightBtn2Qrcode() {
		if (!CurrentApp.currentAppIsChihuo_booth()) {
			imagePopWindow = new ImagePopWindow(context);
			title_right_btn.setVisibility(View.VISIBLE);
			title_right_btn.setTranBgBtn(context);
			title_right_btn.setText("二维码");
			title_right_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (qrBitmap == null) {
						getQrcode();
					} else {
						imagePopWindow.setImageBitmap(qrBitmap);
						imagePopWindow.showAsDropDown(title_layout);
					}
				}
			});
		}
	}
	private void getQrcode() {
		if (BaseOrderDetails.orderClass != null) {
			Task_Body_JsonEntity getQrcodeTask = new Task_Body_JsonEntity(
					context);
			// The request URL is clearanceCodeUrl followed directly by the order serial number,
			// and no body is sent.
			getQrcodeTask.setRequestUrl(ServerConfig.clearanceCodeUrl + BaseOrderDetails.orderClass.orderSerialNumber, null);
			getQrcodeTask.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String json) {
					JSONObject jo;
					try {
						jo = new JSONObject(json);
						if (jo.has("data")) {
							JSONObject data = jo.getJSONObject("data");
							if (data.has("orderCode")) {
								String orderCode = data.getString("orderCode");
								// A bitmap is built only from a non-empty orderCode. Any other
								// reply leaves qrBitmap null, so the next click tries the request
								// again.
								if (orderCode != null && !"".equals(orderCode)) {
									qrBitmap = ZXingT.generateQRCode(orderCode);
									imagePopWindow.setImageBitmap(qrBitmap);
									imagePopWindow.showAsDropDown(title_layout);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(String json) {}
			});
			getQrcodeTask.execute();
		}
	}

	/**
	 * Runs on every handler message, after the status fetch and after status changes. Each run
	 * builds a new adapter and a new list header and footer, so nothing carries over between runs.
	 */
	private void updateMainUi() {
		if ( BaseOrderDetails.orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			storeName.setText(BaseOrderDetails.orderClass.merchants.getName());
			List<MerchantsAddress> addresses = BaseOrderDetails.orderClass.merchants.getAddressesList();
			if (addresses != null && addresses.size() > 0) {
				String storeAddress_String = addresses.get(0).streetAddress;
				String storeTel_String = addresses.get(0).contactTelephone;
				storeAddress.setText(storeAddress_String);
				storeTel.setText(storeTel_String);
			}
			// This value is replaced further down by the shipping amount, which is written for
			// every order.
			installMoney.setText(ShoppingPeople.RMB + "0");
		}
		orderIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_icon"));

		stateTitle.setText("订单状态" + "\t:\t");
		moneyTitle.setText("订单金额" + "\t:\t");
		money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(BaseOrderDetails.orderClass.totalDue));
		timeTitle.setText("下单时间" + "\t:\t");
		time.setText(ShopOrder.getStrTime(BaseOrderDetails.orderClass.orderDate));
		storeTitle.setText("安装商家" + "\t:\t");

		storeAddressTitle.setText("商家地址" + "\t:\t");
		storeTelTitle.setText("商家电话" + "\t:\t");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费" + "\t:\t");
		installMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(BaseOrderDetails.orderClass.shipping));
		totalMoneyTitle.setText("总计" + "\t:\t");
		totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(BaseOrderDetails.orderClass.totalDue));
		// Any order that matches none of the three checks is labelled the same as isAliPay.
		if (BaseOrderDetails.orderClass.isAliPay()) {
			payWay.setText("支付方式" + "\t:\t支付宝");
		} else if (BaseOrderDetails.orderClass.isWeixinPay()) {
			payWay.setText("支付方式" + "\t:\t微信支付");
		} else if (BaseOrderDetails.orderClass.isCashPay()) {
			payWay.setText("支付方式" + "\t:\t" + "货到付款");
		} else {
			payWay.setText("支付方式" + "\t:\t支付宝");
		}
		// The string "null" is treated like a missing or empty tracking code and shown as "暂无".
		String yundan_String = "";
		if (BaseOrderDetails.orderClass.trackingCode == null
				|| BaseOrderDetails.orderClass.trackingCode.equals("") || BaseOrderDetails.orderClass.trackingCode.equals("null")) {
			yundan_String = "运单编号" + "\t:\t" + "暂无";
		} else {
			yundan_String = "运单编号" + "\t:\t" + BaseOrderDetails.orderClass.trackingCode;
		}
		yundan.setText(yundan_String);
		fapiao.setText("发票信息" + "\t:\t" + "不要发票");// 发票信息
		orderNumberTitle.setText("订单编号" + "\t:\t");
		// The order-number row shows invoiceNumber, not orderSerialNumber, which the requests use.
		orderNumber.setText(BaseOrderDetails.orderClass.invoiceNumber);
		goodsListAdapter = new GoodsListAdapter(
				BaseOrderDetails.orderClass.products);
		goodsListView.setAdapter(goodsListAdapter);
		setGoodsListViewHead();
		// The button is hidden first, so if initDoneFunction reaches no branch that shows it, it
		// stays hidden.
		hideDoneBtn();
		initDoneFunction(BaseOrderDetails.orderClass);
	}

	/**
	 * Precedence: orderStatus 4 wins over everything. Then, per app, serviceStatus 30 wins, and
	 * otherwise shippingStatus 11 is checked before paymentStatus 200 or 220. A second,
	 * independent chain on 211, 212 and 213 then runs and can overwrite the label and hide the
	 * button again. For example, shippingStatus 11 with paymentStatus 213 first sets "确认完成", then
	 * the second chain hides the button and sets "已付款".
	 */
	private void initDoneFunction(OrderResponseItem orderResponseItem) {
		int paymentStatus = orderResponseItem.paymentStatus;
		int serviceStatus = orderResponseItem.serviceStatus;
		int shippingStatus = orderResponseItem.shippingStatus;
		Merchants merchants = orderResponseItem.merchants;
		if (orderResponseItem.orderStatus == 4) {
			state.setText("已取消");
			hideDoneBtn();
			hideLineTopPay();
		} else if (CurrentApp.currentAppIsChihuo()) {
			if (serviceStatus == 30) {
				state.setText("已完成");
				hideDoneBtn();
				hideLineTopPay();
				// Rating is offered only when neither the booth nor the products have been rated;
				// otherwise the completed order shows no button.
				if (!BaseOrderDetails.orderClass.hasRateTheBooth()
						&& !BaseOrderDetails.orderClass.hasRate) {
					done.setText("去评价");
					showDoneBtn();
					showLineTopPay();
				}else{
					hideDoneBtn();
					hideLineTopPay();
				}
			}else{
				showLineTopPay();
				showDoneBtn();
				if (shippingStatus == 11) {
					if (merchants == null) {
						done.setText("确认完成");
						state.setText("已发货");
					} else {
						if (CurrentApp.currentAppIsYangche()) {
							state.setText("未安装");
							done.setText("安装完成");
						} else {
							done.setText("确认完成");
							state.setText("已发货");
						}
					}
				}else if(paymentStatus == 200){
					done.setText("去付款");
					state.setText("待付款");
					// A cash order at 200 gets the pending label but no button, because
					// clickDone's payment path only handles the isAliPay and isWeixinPay cases.
					if (BaseOrderDetails.orderClass.isCashPay()) {
						hideLineTopPay();
						hideDoneBtn();
					}
				}else if (paymentStatus == 220) {
					done.setText("申请取消");
					state.setText("已付款");
				}
				if (paymentStatus == 211) {
					done.setText("确认收款");
					state.setText("货到付款");
					hideLineTopPay();
					hideDoneBtn();
				} else if (paymentStatus == 213) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已付款");
				} else if (paymentStatus == 212) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已付款");
				}
			}
		} else {
			// Branch for apps other than Chihuo. Whatever label is shown, clickDone sends a click
			// here to shoukuanOk.
			if (serviceStatus == 30) {
				state.setText("已完成");
				hideDoneBtn();
				hideLineTopPay();
			} else {
			showLineTopPay();
			showDoneBtn();
			if (shippingStatus == 11) {
				if (merchants == null) {
					done.setText("确认完成");
					state.setText("已发货");
				} else {
					if (CurrentApp.currentAppIsYangche()) {
						state.setText("未安装");
						done.setText("安装完成");
					} else {
						done.setText("确认完成");
						state.setText("已发货");
					}
				}
			} else if (paymentStatus == 200) {
				// In this branch, 200 and 220 hide the button. 211 keeps the button that
				// showDoneBtn made visible and relabels it to confirm receipt, which leads to
				// cashNotify.
				done.setText("确认收款");
				state.setText("待付款");
				hideLineTopPay();
				hideDoneBtn();
			} else if (paymentStatus == 220) {
				state.setText("已付款");
				hideLineTopPay();
				hideDoneBtn();
			}
			if (paymentStatus == 211) {
				done.setText("确认收款");
				state.setText("货到付款");
			} else if (paymentStatus == 213) {
				hideLineTopPay();
				hideDoneBtn();
				state.setText("已收款");
			} else if (paymentStatus == 212) {
				hideLineTopPay();
				hideDoneBtn();
				state.setText("已收款");
			}
			}
		}
	}

	/**
	 * getItem returns the position and every item id is 0. isEnabled returning false turns off
	 * list selection, so rows respond only to the click listener set on each view in getView.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;
		BitmapDisplaySize displaySize;

		public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
			// The thumbnail size is a fifth of the screen width; for example, 1080 px gives a 216
			// × 216 square.
			int displayWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(displayWidth);
			displaySize.setWidth(displayWidth);
			this.currentGoodsList = currentGoodsList;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard holder reuse: a new row is inflated only when no recycled view is offered,
			// and its child views are looked up once and stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
								ResourceIndex.getResourceId("R.layout.user_order_details_goodlist"), null);
				viewHolder.goodIcon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_icon"));
				viewHolder.goodName = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				viewHolder.goodNum = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				viewHolder.goodPrice = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				convertView.setBackgroundColor(ThemeColors.warmWhite);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ResponseProduct good = currentGoodsList.get(position);
			viewHolder.goodName.setText(good.product.getName());
			// Quantity and price are written only when productOrder exists; the name and image are
			// always set.
			if(good.productOrder != null){
				viewHolder.goodNum.setText("x" + String.valueOf(good.productOrder.quantity));
				viewHolder.goodPrice.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(good.productOrder.price));
			}
			MerchantsImage.showPimgthumb(good.product.getProductImg(), viewHolder.goodIcon);
			// A new listener is attached on every bind and captures this row's product, so a
			// recycled view opens the product it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MerchantsProduct.showProductDetailsById(context,String.valueOf(good.product.getId()));
				}
			});
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	/**
	 * Posts {"who":"any","order":<serial>} to cashNotifyUrl through executeFirst with taskTag. On
	 * a reply without an error it marks the payment 213, redraws the button state, then starts the
	 * shipment step 14 with a thank-you notice that carries the time and the app name. A request
	 * failure does nothing.
	 */
	void cashNotify() {
		Task_Body_JsonEntity postCashOrderTask = new Task_Body_JsonEntity(
				context);
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("who", "any");
			postObject.put("order", BaseOrderDetails.orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postCashOrderTask.setRequestUrl(ServerConfig.cashNotifyUrl, postObject);
		postCashOrderTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String json) {
				if (!AyResponseTool.hasError(json)) {
					// The local status changes before modifyOrderState runs, so the button is
					// already hidden while the shipment step is in flight.
					BaseOrderDetails.orderClass.paymentStatus = 213;
					initDoneFunction(BaseOrderDetails.orderClass);
					String curTime = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
					String msg = curTime + ";感谢您在" + AppHelper.getAppName(context) + "购物,欢迎您再次光临";
					modifyOrderState(14, msg);
				}
			}
			@Override
			public void onFailed(String json) {
			}
		});
		postCashOrderTask.executeFirst(taskTag);
	}

	private void hideDoneBtn() {
		done.setVisibility(View.GONE);
	}

	private void showDoneBtn() {
		done.setVisibility(View.VISIBLE);
	}

	// modify the order's shipment step
	// if modify successful , modify order state to service
	// if all 2 steps successful ,modify UI , change order state . notify change
	// the order UI .
	private void modifyOrderState(final int state, String notice) {
		// Sends a shipmentStep update with logisticsType fixed at "1"; goodFlags is "yes" only for
		// step 11 and "no" otherwise. Only step 14 has follow-up work on success, a second
		// "service" request; every other step's reply is ignored.
		String orderSerialNumber = BaseOrderDetails.orderClass.orderSerialNumber;
		// Writes this order's invoice number into a static field of LazyBossOrderAdapter before
		// the request starts, as a side effect that is visible outside this class.
		LazyBossOrderAdapter.invoiceNumber = BaseOrderDetails.orderClass.invoiceNumber;
		String goodFlags = "no";
		String logisticsType = "1";
		switch (state) {
		case 10:
			goodFlags = "no";
			break;
		case 11:// 已发货
			goodFlags = "yes";
			break;
		}
		SubsidyUpdateOrderStateTask updateStateTask = new SubsidyUpdateOrderStateTask(
				context, "shipmentStep", orderSerialNumber, state,
				logisticsType, goodFlags);
		updateStateTask.setNotice(notice);
		updateStateTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String json) {
				switch (state) {
				case 10:
					break;
				case 11:// 已发货
					break;
				case 12:
					break;
				case 14:// 服务阶段
					// Second request of the chain. A reply with err 0 shows the completed dialog,
					// and dismissing it sets serviceStatus 30 and redraws, so initDoneFunction
					// then shows the completed label or the rating button. Any other err shows the
					// server's msg, and a reply without err shows nothing.
					SubsidyUpdateOrderStateTask updateStateTaskServer = new SubsidyUpdateOrderStateTask(
							context, "service",
							BaseOrderDetails.orderClass.orderSerialNumber, -1, null, null);
					updateStateTaskServer
							.setResponseListener(new BaseTask.ResponseListener() {
								@Override
								public void onSuccess(String json) {
									JSONObject jo;
									try {
										jo = new JSONObject(json);
										if (jo.has("err")) {
											if (jo.getInt("err") == 0) {
												AyDialog.showSimpleMsgOnlyOk(
														context,
														"订单已完成",
														new AyDialog.AyDialogListener() {
															@Override
															public void afterClick() {
																BaseOrderDetails.orderClass.serviceStatus = 30;
																uiHander.sendUpdateUiMsg();
															}
														});
											} else {
												String msg = jo
														.getString("msg");
												AyDialog.showSimpleMsgOnlyOk(
														context, msg);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String json) {
									AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
								}
							});
					updateStateTaskServer.execute();
				// Case 14 falls through to default, which only breaks, so reaching it has no
				// further effect.
				default:
					break;
				}
			}

			@Override
			public void onFailed(String json) {
			}
		});
		updateStateTask.execute();
	}

	/**
	 * Row views cached per recycled convertView by GoodsListAdapter.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName, goodNum, goodPrice;
	}

	/**
	 * This is reached from every updateMainUi run, and each run inflates and adds a fresh header
	 * and footer; the ones added by the previous run are removed first.
	 */
	private void setGoodsListViewHead() {
		// The header and footer are always assigned together below, so a non-null header means a
		// footer exists to remove as well.
		if (goodsListHeadView != null) {
			goodsListView.removeHeaderView(goodsListHeadView);
			goodsListView.removeFooterView(goodsListFootView);
		}
		LinearLayout headLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.pay_address_info"), null);
		TextView name = (TextView) findViewById(headLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
		TextView phone = (TextView) findViewById(headLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
		TextView address = (TextView) findViewById(headLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));

		View rightIcon = findViewById(headLayout, ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_righticon"));
		rightIcon.setVisibility(View.GONE);
		LinearLayout footLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.lazy_boss_order_foot"), null);
		TextView zonggong = (TextView) footLayout.findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_foot_heji"));

		// The header is added as not selectable, with no data object; the footer uses the default
		// add.
		goodsListView.addHeaderView(headLayout, null, false);
		goodsListView.addFooterView(footLayout);
		goodsListHeadView = headLayout;
		goodsListFootView = footLayout;
		// The header shows the order's first delivery address; clicking it offers a call to that
		// address's phone. With no addresses the header stays blank and has no click action.
		List<SuyunSingleAddressInfo> addresses = BaseOrderDetails.orderClass.getAddresses();
		final SuyunSingleAddressInfo singleAddressInfo;
		if (addresses != null && addresses.size() > 0) {
			singleAddressInfo = addresses.get(0);
			name.setText("联系人\t:\t" + singleAddressInfo.lastname);
			phone.setText(singleAddressInfo.phone);
			address.setText("详细地址\t:\t" + singleAddressInfo.street);
			headLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AyDialog.showCallPhoneDialog(context, singleAddressInfo.phone);
				}
			});
		}
		double totalPrice = 0.0;
		int goodsNum = 0;
		// The products list is walked without a null check, while an item without productOrder is
		// skipped, as getView in the adapter tolerates it. An order whose products list is null
		// fails here.
		for (ResponseProduct orderProduct : BaseOrderDetails.orderClass.products) {
			if (orderProduct.productOrder == null) {
				continue;
			}
			float quantity = orderProduct.productOrder.quantity;
			// The line total uses DoubleOperationUtil.mul and is added to the running sum; for
			// example, price 12.5 × quantity 2 adds 25.0. The count keeps the float quantity and
			// truncates after each addition, so two lines of 1.5 give (int)1.5 = 1, then (int)2.5
			// = 2.
			totalPrice = DoubleOperationUtil.mul(orderProduct.productOrder.price, quantity) + totalPrice;
			goodsNum = (int) (goodsNum + quantity);
		}
		// The footer shows the item count and the summed line totals. This sum is computed here
		// from the rows and is separate from the totalDue shown in the money fields.
		zonggong.setText("共" + goodsNum + "件商品  合计: " + ShoppingPeople.RMB + MousekeTools.getShowDouble(totalPrice));
	}

}
