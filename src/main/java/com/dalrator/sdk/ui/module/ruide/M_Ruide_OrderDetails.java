/*
 * Shows the details screen for one order held in the shared orderClass and lets the buyer act on
 * it. setAndStart builds the layout once, then postOrderStateRequest fetches the current
 * paymentStatus from the server. Each redraw goes through uiHander to updateMainUi, which fills
 * the fields, rebuilds the goods list header and footer, and calls initDoneFunction to choose the
 * status text and which buttons show. clickDone runs the action that matches those same status
 * codes: pay, cancel, confirm shipment, confirm cash receipt or rate the products. Network
 * callbacks change orderClass fields, then either call initDoneFunction directly or post another
 * redraw.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.config.ServerConfig;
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
import com.dalrator.sdk.pay.entity.OrderResponse;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.UpdateUiHander.UpdateUiListener;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes orderClass from BaseOrderDetails, which must be set before setAndStart. The
 * code also reaches it as M_Ruide_OrderDetails.orderClass, so it is static, and every instance
 * shares the same order.
 */
public class M_Ruide_OrderDetails extends BaseOrderDetails {

	/**
	 * Root view inflated in initMainLayout. It is null until then, which is why the divider show
	 * and hide helpers check it.
	 */
	LinearLayout mainLayout;
	private ImageView orderIcon;
	private ImageView storeIcon;
	private TextView stateTitle;
	private TextView state;
	private TextView moneyTitle;
	private TextView money;
	private TextView timeTitle;
	private TextView time;
	private TextView storeTitle;
	private TextView storeName;
	private TextView storeTelTitle;
	private TextView storeTel;
	private TextView storeAddressTitle;
	private TextView storeAddress;
	private TextView callStore;
	private TextView naviStore;
	private TextView installMoneyTitle;
	private TextView installMoney;
	private TextView totalMoneyTitle;
	private TextView totalMoney;
	private TextView payWay;
	private TextView fapiao;
	private TextView yundan;
	private TextView orderNumberTitle;
	private TextView orderNumber;
	AyListView goodsListView;
	/**
	 * Replaced with a new adapter on every redraw, so the list reflects the current
	 * orderClass.products.
	 */
	private GoodsListAdapter goodsListAdapter;
	/**
	 * The header and footer now attached to goodsListView, kept so the next redraw can remove
	 * them. Both are null when none is attached, as for member orders.
	 */
	private View goodsListHeadView;
	private View goodsListFootView;
	LinearLayout installStoreLayout;
	/**
	 * The single action button. initDoneFunction sets its label from the status codes, and
	 * clickDone reads the same codes to decide what a tap does, so the two methods must be changed
	 * together.
	 */
	private AyButton done;
	private AyButton deleteOrder;

	/**
	 * Created in setAndStart. Callbacks post through it to rerun updateMainUi. It stays null when
	 * orderClass was null at start.
	 */
	private UpdateUiHander uiHander;
	private SubsidyGetOrderStateTask getOrderStateTask;

	public M_Ruide_OrderDetails(Context context) {
		super(context);
	}

	/**
	 * Tells the server that cash-on-delivery money was received, sending "who" as any plus the
	 * order serial number. On a reply without error it marks paymentStatus 213 and updates the
	 * status text at once through initDoneFunction. It then chains modifyOrderState(14) with a
	 * thank-you notice stamped with the current time. Failures are dropped.
	 */
	void cashNotify() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject who_order = new JSONObject();
		try {
			who_order.put("who", "any");
			who_order.put("order", orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.cashNotifyUrl, who_order);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onFailed(String result) {
			}

			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					orderClass.paymentStatus = 213;
					initDoneFunction(orderClass);
					// getDateFromTime takes seconds as a string, so the milliseconds are divided
					// by 1000 first. For example, 5000 ms becomes "5".
					String time = MousekeTools.getDateFromTime(System.currentTimeMillis() / 1000 + "");
					String appName = AppHelper.getAppName(context);
					String notice = time + ";" + "感谢您在" + appName + "购物,欢迎您再次光临";
					modifyOrderState(14, notice);
				}
			}

		});
		task.executeFirst(taskTag);
	}

	/**
	 * Runs the action for the current status. It uses the same app branch and code order as
	 * initDoneFunction, so the action matches the label shown. Outside the Ruide or yueOfIncome
	 * branch, any tap confirms cash receipt.
	 */
	private void clickDone() {
		int pay = orderClass.paymentStatus;
		int serviceState = orderClass.serviceStatus;
		int shipping = orderClass.shippingStatus;
		if (CurrentApp.cAisRuide() || BasePay.yueOfIncome()) {
			// serviceStatus 30 wins over the payment codes. The ordered products are gathered into
			// a plain product list and handed to the rating flow with the serial number.
			if (serviceState == 30) {
				List<ResponseProduct> products = orderClass.products;
				List<MerchantsProduct> productList = new ArrayList<MerchantsProduct>();
				for (ResponseProduct p : products) {
					productList.add(p.product);
				}
				RateTools.rateProducts(context, productList, orderClass.orderSerialNumber);
			} else if (shipping == 11 || pay == 211) {
				modifyOrderState(14, "");
			} else if (pay == 200) {
				if (orderClass.isAliPay()) {
					// The payment subject is every product name followed by a space; two products
					// A and B give "A B ".
					StringBuffer sb = new StringBuffer();
					for (ResponseProduct rp : orderClass.products) {
						sb.append(rp.product.getName() + " ");
					}
					Fiap.AlipayListener listener = new Fiap.AlipayListener() {

						@Override
						public void onSuccess() {
							// On Alipay success the status becomes 220, and the screen is redrawn
							// through the handler instead of by calling updateMainUi directly.
							M_Ruide_OrderDetails.orderClass.paymentStatus = 220;
							uiHander.sendUpdateUiMsg();
						}

						@Override
						public void onFailed() {
						}

						@Override
						public void onCancel() {
						}
					};
					Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber, sb.toString(), true);
					fiap.android_pay(orderClass.totalDue);
					fiap.setAlipayListener(listener);
				} else if (orderClass.isWeixinPay()) {
					// The WeChat result is not read here. getBroadCastMessage reacts only to code
					// -1.
					WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
				} else if (orderClass.isYinlianPay()) {
					// UnionPay first fetches a fresh trade number. Success comes back through
					// onYinlianSuccess.
					refreshYinlianTN(context, orderClass);
				}
			} else if (pay == 220) {
				// paymentStatus 220 asks for confirmation and then sends a "cancel" update with a
				// notice that carries the request time.
				AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？", new AyDialogListener() {

					@Override
					public void afterClick() {
						SubsidyUpdateOrderStateTask task;
						task = new SubsidyUpdateOrderStateTask(context,
								"cancel",
								orderClass.orderSerialNumber, -1, null, null);
						String time = MousekeTools.getDateFromTime(System.currentTimeMillis() / 1000 + "");
						task.setNotice("买家在" + time + "申请取消订单");
						task.setResponseListener(new ResponseListener() {

							@Override
							public void onFailed(String result) {
							}

							@Override
							public void onSuccess(String result) {
								// 取消失败时提示订单已发货
								if (!AyResponseTool.hasError(result)) {
									// orderStatus 4 is the cancelled state that initDoneFunction
									// checks first, so the screen shows cancelled without a server
									// reload.
									orderClass.orderStatus = 4;
									initDoneFunction(orderClass);
								} else {
									AyDialog.showSimpleMsgOnlyOk(context, "您的订单已发货，暂不能取消");
								}
							}

						});
						task.execute();
					}
				});
			}
		} else {
			// Every status takes this path in apps outside the branch above.
			shoukuanOk();
		}

	}

	/**
	 * Sends a shipmentStep update with the given status and notice. isFinish is "yes" only for 11,
	 * so 14 sends "no". When the status is 14 and this call succeeds, a second "service" update
	 * follows. An err 0 reply to it shows a completion dialog whose OK sets serviceStatus 30 and
	 * redraws.
	 */
	private void modifyOrderState(final int status, final String notice) {
		String orderNumber = orderClass.orderSerialNumber;
		// Copies the invoice number into a static on LazyBossOrderAdapter before the request.
		// Nothing in this class reads it back.
		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
		String isFinish = "no";
		switch (status) {
		case 11:
			isFinish = "yes";
			break;
		case 10:
			isFinish = "no";
			break;
		}
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context,
				"shipmentStep", orderNumber,
				status, "1", isFinish);
		task.setNotice(notice);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onFailed(String result) {
			}

			@Override
			public void onSuccess(String result) {
				// Only 14 has a follow-up step. Success for any other status does nothing more.
				switch (status) {
				case 14:
					SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context,
							"service",
							orderClass.orderSerialNumber, -1, null, null);
					task.setResponseListener(new ResponseListener() {

						@Override
						public void onFailed(String result) {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}

						@Override
						public void onSuccess(String result) {
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								// A reply with no "err" key is ignored. A non-zero err shows the
								// server's msg text instead.
								if (obj.has("err")) {
									int err = obj.getInt("err");
									if (err == 0) {
										AyDialog.showSimpleMsgOnlyOk(context, "订单已完成", new AyDialogListener() {

											@Override
											public void afterClick() {
												// Set inside the dialog callback, so the completed
												// state appears only after the user taps OK.
												orderClass.serviceStatus = 30;
												uiHander.sendUpdateUiMsg();
											}
										});
									} else {
										String msg = obj.getString("msg");
										AyDialog.showSimpleMsgOnlyOk(context, msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					task.execute();
					break;

				}
			}

		});
		task.execute();
	}

	/**
	 * Asks the server for a new UnionPay trade number for the order and starts UnionPay payment
	 * with it. If parsing yields null, payment does not start. Request failures are ignored.
	 */
	private void refreshYinlianTN(Context ctx, final OrderResponseItem order) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(ctx);
		JSONObject orderNumber = new JSONObject();
		try {
			orderNumber.put("orderNumber", order.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.hideDialog(false);
		task.setRequestUrl(ServerConfig.yinlianRefreshUrl, orderNumber);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String responseBody) {
				// The reply body is mapped with fastjson onto OrderResponse, and only its
				// traderNumber is used.
				OrderResponse orderResponse = com.alibaba.fastjson.JSON.parseObject(responseBody, OrderResponse.class);
				if (orderResponse != null) {
					BasePay.payByYinlian(context, orderResponse.traderNumber);
				}
			}

			@Override
			public void onFailed(String result) {
			}

		});
		task.execute();
	}

	/**
	 * After the base class handles the message, a JSON payload with weixinCodeTag -1 means the
	 * order expired and offers to delete it. Other codes and other payload types are ignored here.
	 * A tag that is not an int throws JSONException, which is only logged.
	 */
	@Override
	public void getBroadCastMessage(Object info) {
		super.getBroadCastMessage(info);
		if (info instanceof JSONObject) {
			JSONObject obj = (JSONObject) info;
			if (obj.has("weixinCodeTag")) {
				try {
					int codeTag = obj.getInt("weixinCodeTag");
					switch (codeTag) {
					case -1:
						AyDialog.showSimpleMsg(context, "订单已过期,是否删除?", new AyDialogListener() {

							@Override
							public void afterClick() {
								disCardOrder();
							}
						});
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * UnionPay success marks the order paid (220) and redraws. That sets the paid status text and
	 * hides the action button.
	 */
	@Override
	public void onYinlianSuccess() {
		super.onYinlianSuccess();
		orderClass.paymentStatus = 220;
		uiHander.sendUpdateUiMsg();
	}

	/**
	 * Row view cache that GoodsListAdapter stores in each convertView's tag, so found views are
	 * reused on recycling.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName;
		TextView goodNum;
		TextView goodPrice;
	}

	/**
	 * Nothing is built when orderClass is null. The handler must exist before
	 * postOrderStateRequest, because that request's success callback posts through it.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("订单详情");
		if (orderClass != null) {
			uiHander = new UpdateUiHander(new UpdateUiListener() {

				@Override
				public void onUpdateUi() {
					updateMainUi();
				}
			});
			// Must run before any redraw, because updateMainUi writes into the views this finds.
			initMainLayout();
			postOrderStateRequest();
		}
	}

	/**
	 * Hides the content until the server's paymentStatus arrives. On failure the no-data view
	 * shows a failure message, and the content stays hidden.
	 */
	private void postOrderStateRequest() {
		currentLayout.setVisibility(View.GONE);
		getOrderStateTask = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
		getOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

			@Override
			public void onSuccess(String responseBody) {
				// Defaults to 200 (awaiting payment) when the field is missing or the body fails
				// to parse, so a bad reply shows the unpaid state instead of keeping the old
				// value. For example, {"paymentStatus":220} gives 220, and {} gives 200.
				int state = 200;
				try {
					JSONObject obj = new JSONObject(responseBody);
					if (obj.has("paymentStatus")) {
						state = obj.getInt("paymentStatus");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				orderClass.paymentStatus = state;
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

	/**
	 * Inflates the layout once into currentLayout, finds every view and wires the call,
	 * navigation, action and delete buttons. Titles and values are filled in later by
	 * updateMainUi.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);
		// The install-fee, total and already-paid rows are hidden. Their text views are still
		// filled by updateMainUi.
		mainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.subsidy_order_details_install_moneylayout"))
				.setVisibility(View.GONE);
		mainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.subsidy_order_details_total_moneylayout"))
				.setVisibility(View.GONE);
		mainLayout.findViewById(
				ResourceIndex.getResourceId("R.id.subsidy_order_details_haspay_layout"))
				.setVisibility(View.GONE);
		orderIcon = (ImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_address_icon"));
		installStoreLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(ThemeColors.slateGray);
		state = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_state"));
		state.setTextColor(ThemeColors.slateGray);
		moneyTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(ThemeColors.slateGray);
		money = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_money"));
		timeTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(ThemeColors.slateGray);
		time = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_time"));
		time.setTextColor(ThemeColors.slateGray);
		storeTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(ThemeColors.slateGray);
		storeName = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_name"));
		storeName.setTextColor(ThemeColors.slateGray);
		storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(ThemeColors.slateGray);
		storeTel = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(ThemeColors.slateGray);
		storeAddressTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(ThemeColors.slateGray);
		storeAddress = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(ThemeColors.slateGray);
		callStore = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(ThemeColors.skyAzure);
		// Uses the telephone of the merchant's first address. With no addresses nothing happens,
		// and any exception while opening the dialog is swallowed.
		callStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates the tap so that a quick second tap does not open a second
				// dialog.
				if (AvoidDoubleClick.clickAble()) {
					Merchants m = orderClass.merchants;
					List<MerchantsAddress> addresses = m.getAddressesList();
					if (addresses != null && addresses.size() != 0) {
						try {
							MerchantsAddress merchantsAddress = addresses.get(0);
							String storeTel = merchantsAddress.contactTelephone;
							AyDialog.showCallPhoneDialog(context, storeTel);
						} catch (Exception e) {
						}
					}
				}

			}
		});
		naviStore = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.skyAzure);
		naviStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Navigation goes to the merchant's first address; coordinates that are missing
					// or not numbers show the "no coordinates" message instead.
					Merchants m = orderClass.merchants;
					List<MerchantsAddress> addresses = m.getAddressesList();
					if (addresses != null && addresses.size() != 0) {
						try {
							MapNaviTools.startNavi(context, Double.parseDouble(addresses.get(0).latitude),
									Double.parseDouble(addresses.get(0).longitude));
						} catch (Exception e) {
							AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
						}
					}
				}

			}
		});
		installMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(ThemeColors.slateGray);
		installMoney = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(ThemeColors.slateGray);
		totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(ThemeColors.slateGray);
		totalMoney = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(ThemeColors.scarletRed);
		payWay = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(ThemeColors.slateGray);
		fapiao = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(ThemeColors.slateGray);
		yundan = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_yundan"));
		yundan.setTextColor(ThemeColors.slateGray);
		yundan.setVisibility(View.VISIBLE);
		orderNumber = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(ThemeColors.slateGray);
		orderNumberTitle = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(ThemeColors.slateGray);
		goodsListView = (AyListView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_goodslist"));
		goodsListView.setFocusable(false);
		done = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_ok"));
		// Starts hidden. initDoneFunction decides later whether it shows.
		hideDoneBtn();
		done.setDefaultView(context);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickDone();
			}
		});
		deleteOrder = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_delete"));
		deleteOrder.setDefaultView(context);
		deleteOrder.setText("删除订单");
		// Deleting always asks first. Only confirming calls disCardOrder.
		deleteOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AyDialog.showSimpleMsg(context, "确认删除订单?", new AyDialogListener() {

					@Override
					public void afterClick() {
						disCardOrder();
					}
				});
			}
		});
	}

	/**
	 * Decides whether the order is a member order; such orders hide the waybill line, the address
	 * header, the totals footer and the row quantities. For a Zizhuan app the answer is always
	 * true. Otherwise an orderType in sysconfigJson decides alone: {"orderType":199} gives true,
	 * and {"orderType":100} gives false without looking at the products. Without one, the first
	 * product's name must equal "银卡会员", and an empty product list gives false.
	 */
	private boolean isHuiyuanProduct(OrderResponseItem orderClass) {
		// 自赚应用一律视为会员商品
		boolean isHuiyuanProduct = true;
		if (!CurrentApp.cAisZizhuan()) {
			String sysconfigJson = orderClass.sysconfigJson;
			// The text "null" is skipped in the same way as an empty value.
			if (!TextUtils.isEmpty(sysconfigJson) && !sysconfigJson.equals("null")) {
				JSONObject json;
				try {
					json = new JSONObject(sysconfigJson);
					if (json.has("orderType")) {
						int orderType = json.getInt("orderType");
						isHuiyuanProduct = orderType == 199;
						return isHuiyuanProduct;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			List<ResponseProduct> list = orderClass.products;
			if (list.size() > 0) {
				isHuiyuanProduct = list.get(0).product.getName().equals("银卡会员");
			} else {
				isHuiyuanProduct = false;
			}
		}
		return isHuiyuanProduct;
	}

	/**
	 * Redraws every field from orderClass and runs only through uiHander. With no merchant the
	 * store block is hidden, and its fields keep their previous text.
	 */
	private void updateMainUi() {
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			storeName.setText(orderClass.merchants.getName());
			List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
			if (addresses != null && addresses.size() > 0) {
				MerchantsAddress a = addresses.get(0);
				String storeAddress = a.streetAddress;
				String tel = a.contactTelephone;
				this.storeAddress.setText(storeAddress);
				storeTel.setText(tel);
			}
			// This "0" is overwritten further down by the shipping amount, so the fee row ends up
			// showing shipping.
			installMoney.setText(ShoppingPeople.RMB + "0");
		}
		orderIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态\t:\t");
		moneyTitle.setText("订单金额\t:\t");
		// The order amount and the total below both show totalDue.
		money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间\t:\t");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));
		storeTitle.setText("安装商家\t:\t");
		storeAddressTitle.setText("商家地址\t:\t");
		storeTelTitle.setText("商家电话\t:\t");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费\t:\t");
		installMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.shipping));
		totalMoneyTitle.setText("总计\t:\t");
		totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));
		// The payment label checks the methods in this order. An unrecognised method falls back to
		// the Alipay label, and wallet payments get a different label in the Ruide app.
		if (orderClass.isAliPay()) {
			payWay.setText("支付方式\t:\t支付宝支付");
		} else if (orderClass.isWeixinPay()) {
			payWay.setText("支付方式\t:\t微信支付");
		} else if (orderClass.isYinlianPay()) {
			payWay.setText("支付方式\t:\t银联支付");
		} else if (orderClass.isCashPay()) {
			payWay.setText("支付方式\t:\t货到付款");
		} else if (orderClass.isWalletPay()) {
			if (CurrentApp.cAisRuide()) {
				payWay.setText("支付方式\t:\t恒远卡支付");
			} else {
				payWay.setText("支付方式\t:\t钱包支付");
			}
		} else {
			payWay.setText("支付方式\t:\t支付宝支付");
		}
		String trackingCode = orderClass.trackingCode;
		String str = "";
		// A tracking code that is null, empty or the text "null" shows "暂无" (none yet).
		if (trackingCode != null && !trackingCode.equals("") && !trackingCode.equals("null")) {
			str = "运单编号\t:\t" + orderClass.trackingCode;
		} else {
			str = "运单编号\t:\t暂无";
		}
		yundan.setText(str);
		if (isHuiyuanProduct(orderClass)) {
			yundan.setVisibility(View.GONE);
		}
		fapiao.setText("发票信息\t:\t不要发票");
		// The invoice line is set but always hidden.
		fapiao.setVisibility(View.GONE);
		orderNumberTitle.setText("订单编号\t:\t");
		orderNumber.setText(orderClass.invoiceNumber);
		goodsListAdapter = new GoodsListAdapter(orderClass.products);
		goodsListView.setAdapter(goodsListAdapter);
		// Header and footer views are rebuilt on every redraw; the previous copies are removed
		// first.
		setGoodsListViewHead();
		// The button is hidden before initDoneFunction, so states that never call showDoneBtn,
		// such as cancelled, leave it hidden.
		hideDoneBtn();
		initDoneFunction(orderClass);
	}

	/**
	 * Builds a buyer address header and a count-and-total footer, for non-member orders only. Each
	 * call first removes the pair added by the previous call, so repeated redraws never stack
	 * duplicates.
	 */
	private void setGoodsListViewHead() {
		if (goodsListHeadView != null) {
			goodsListView.removeHeaderView(goodsListHeadView);
			goodsListHeadView = null;
		}
		if (goodsListFootView != null) {
			goodsListView.removeFooterView(goodsListFootView);
			goodsListFootView = null;
		}
		if (isHuiyuanProduct(orderClass))
			return;

		LinearLayout addressInfoLayout = (LinearLayout) View
				.inflate(context, ResourceIndex.getResourceId("R.layout.pay_address_info"), null);
		TextView nameTv = (TextView) findViewById(addressInfoLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
		TextView phoneTv = (TextView) findViewById(addressInfoLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
		TextView addressTv = (TextView) findViewById(addressInfoLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));
		findViewById(addressInfoLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_righticon"))
				.setVisibility(View.GONE);

		final LinearLayout goodsListBottomLayout = (LinearLayout) View
				.inflate(context, ResourceIndex.getResourceId("R.layout.lazy_boss_order_foot"), null);
		TextView priceTotalSumTv = (TextView) goodsListBottomLayout
				.findViewById(ResourceIndex.getResourceId("R.id.lazy_boss_order_foot_heji"));

		// Passing false as isSelectable stops the header and footer from acting as selectable list
		// items.
		goodsListView.addHeaderView(addressInfoLayout, null, false);
		goodsListView.addFooterView(goodsListBottomLayout, null, false);
		goodsListHeadView = addressInfoLayout;
		goodsListFootView = goodsListBottomLayout;

		// 设置上方地址数据
		List<SuyunSingleAddressInfo> addresses = orderClass.getAddresses();
		// Only the first delivery address is shown. Tapping the header opens a call dialog for its
		// phone number.
		if (addresses != null && addresses.size() > 0) {
			final SuyunSingleAddressInfo address = addresses.get(0);
			nameTv.setText("联系人" + "\t:\t" + address.lastname);
			phoneTv.setText(address.phone);
			addressTv.setText("详细地址" + "\t:\t" + address.street);
			addressInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AyDialog.showCallPhoneDialog(context, address.phone);
				}
			});
		}

		// 设置下方合计数据
		double totalPrice = 0;
		// Products without productOrder are skipped in both sums. goodsCount += quantity adds the
		// float and truncates to int at each step: quantities 1.5 and 1.5 give 1, then 2. Prices
		// 12.5 x 2 and 3.0 x 1 give totalPrice 28.0 and goodsCount 3.
		int goodsCount = 0;
		for (ResponseProduct product : orderClass.products) {
			if (product.productOrder == null) {
				continue;
			}
			double mul = product.productOrder.price;
			float quantity = product.productOrder.quantity;
			totalPrice += DoubleOperationUtil.mul(mul, quantity);
			goodsCount += quantity;
		}
		String totalPriceStr = MousekeTools.getShowDouble(totalPrice);
		priceTotalSumTv.setText("共" + goodsCount + "件商品" + "  合计: " + ShoppingPeople.RMB + totalPriceStr);
	}

	/**
	 * Read-only list of the order's products. It holds the list it was given, without copying it,
	 * so the rows follow orderClass.products.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;

		public GoodsListAdapter(List<ResponseProduct> products) {
			currentGoodsList = products;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId returns 0, so neither identifies a
			// product.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so rows cannot be clicked or highlighted.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHoder = null;
			// A new row inflates the layout and stores its holder in the tag. A recycled row takes
			// the holder back from the tag.
			if (convertView == null) {
				itemHoder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.user_order_details_goodlist"), null);
				itemHoder.goodIcon = (SpotliveImageView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.user_order_details_shoplist_icon"));
				itemHoder.goodName = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				itemHoder.goodNum = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				itemHoder.goodPrice = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				convertView.setTag(itemHoder);
			} else {
				itemHoder = (ViewHolder) convertView.getTag();
			}
			ResponseProduct pro = currentGoodsList.get(position);
			itemHoder.goodName.setText(pro.product.getName());
			// Quantity and price are set only when productOrder exists.
			if (pro.productOrder != null) {
				// The quantity is cast to int for display, so 2.0 shows "x2".
				itemHoder.goodNum.setText("x" + (int) pro.productOrder.quantity);
				itemHoder.goodPrice.setText(ShoppingPeople.RMB
						+ MousekeTools.getShowDouble(pro.productOrder.price));
				// The member check reads the static orderClass, not the list this adapter holds.
				if (isHuiyuanProduct(BaseOrderDetails.orderClass)) {
                    itemHoder.goodNum.setVisibility(View.GONE);
                } else {
                    itemHoder.goodNum.setVisibility(View.VISIBLE);
                }
			}
			MerchantsImage.showPimgthumb(pro.product.getProductImg(), itemHoder.goodIcon);

			return convertView;
		}

	}

	/**
	 * Sends a discard operation for the order. On a reply without error it marks orderClass as
	 * deleted and pops this screen. Failures leave the screen unchanged.
	 */
	private void disCardOrder() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("operation", "discard");
			paramObject.put("order", BaseOrderDetails.orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.updateOrderUrl, paramObject);
		task.hideDialog(false);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					BaseOrderDetails.orderClass.isBeDeleted = true;
					ActivityStack.popAndFinish();
				}
			}

			@Override
			public void onFailed(String result) {
			}

		});
		task.execute();
	}

	/**
	 * Maps the status codes to the status text and to the visibility and label of the action
	 * button, its top divider and the delete button. orderStatus 4 wins over everything, and
	 * inside a branch serviceStatus 30 comes next. Otherwise a first chain on shipping 11, pay 200
	 * or pay 220 runs, and a separate chain on pay 211, 213 or 212 can then override it. For
	 * example, shipping 11 with pay 213 first shows "已发货" with the button, then the second chain
	 * replaces the text with "已付款" and hides the button.
	 */
	private void initDoneFunction(OrderResponseItem item) {
		int pay = item.paymentStatus;
		int serviceState = item.serviceStatus;
		int shipping = item.shippingStatus;
		Merchants store = item.merchants;
		// Cancelled returns early and leaves the delete button's visibility as it was.
		if (item.orderStatus == 4) {
			state.setText("已取消");
			hideDoneBtn();
			hideLineTopPay();
			return;
		} else if (CurrentApp.cAisRuide() || BasePay.yueOfIncome()) {
			if (serviceState == 30) {
				state.setText("已完成");
				hideDisCardBtn();
				hideDoneBtn();
				hideLineTopPay();
				// Both rating outcomes hide the same views, so whether the order was rated does
				// not change what shows.
				if (orderClass.hasRateTheBooth() || orderClass.hasRate) {
					hideDoneBtn();
					hideLineTopPay();
				} else {
					hideDoneBtn();
					hideLineTopPay();
				}
			} else {
				showLineTopPay();
				showDoneBtn();
				hideDisCardBtn();
				if (shipping == 11) {
					// Without a merchant the button confirms completion. With a merchant, the
					// Yangche app shows an install-done label, and member orders hide the button.
					if (store == null) {
						done.setText("确认完成");
						state.setText("已发货");
					} else {
						if (CurrentApp.currentAppIsYangche()) {
							state.setText("未安装");
							done.setText("安装完成");
						} else if (this.isHuiyuanProduct(orderClass)) {
							hideDoneBtn();
							hideLineTopPay();
						} else {
							done.setText("确认完成");
							state.setText("已发货");
						}
					}
				} else if (pay == 200) {
					done.setText("去付款");
					state.setText("待付款");
					// Cash-on-delivery orders waiting for payment get no pay button, but deletion
					// is still offered.
					if (orderClass.isCashPay()) {
						hideLineTopPay();
						hideDoneBtn();
					}
					showDisCardBtn();
				} else if (pay == 220) {
					done.setText("申请取消");
					hideDoneBtn();
					state.setText("已付款");
				}
				// This chain runs after the first one and can override its text and button.
				if (pay == 211) {
					done.setText("确认收款");
					state.setText("货到付款");
					hideLineTopPay();
					hideDoneBtn();
				} else if (pay == 213) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已付款");
				} else if (pay == 212) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已付款");
				}
			}
		} else {
			// In other apps the button only ever confirms cash receipt through clickDone, whatever
			// label is set here.
			if (serviceState == 30) {
				state.setText("已完成");
				hideDoneBtn();
				hideLineTopPay();
			} else {
				showLineTopPay();
				showDoneBtn();
				if (shipping == 11) {
					if (store == null) {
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
				} else if (pay == 200) {
					// Awaiting payment gets no button in this branch.
					done.setText("确认收款");
					state.setText("待付款");
					hideLineTopPay();
					hideDoneBtn();
				} else if (pay == 220) {
					state.setText("已付款");
					hideLineTopPay();
					hideDoneBtn();
				}
				// Only 211 leaves the button visible, so this is where cash receipt is confirmed.
				// Both 212 and 213 show "已收款" (received).
				if (pay == 211) {
					done.setText("确认收款");
					state.setText("货到付款");
				} else if (pay == 213) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已收款");
				} else if (pay == 212) {
					hideLineTopPay();
					hideDoneBtn();
					state.setText("已收款");
				}
			}
		}

	}

	/**
	 * These button helpers check for null, so they are no-ops before initMainLayout has found the
	 * buttons.
	 */
	private void hideDoneBtn() {
		if (done != null) {
			done.setVisibility(View.GONE);
		}
	}

	private void showDoneBtn() {
		if (done != null) {
			done.setVisibility(View.VISIBLE);
		}
	}

	private void hideDisCardBtn() {
		if (deleteOrder != null) {
			deleteOrder.setVisibility(View.GONE);
		}
	}

	private void showDisCardBtn() {
		if (deleteOrder != null) {
			deleteOrder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the divider above the action button. It is shown and hidden together with the button.
	 */
	private void hideLineTopPay() {
		if (mainLayout != null) {
			mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Cash-receipt confirmation, reached from clickDone in apps outside the Ruide or yueOfIncome
	 * branch.
	 */
	private void shoukuanOk() {
		cashNotify();
	}

	private void showLineTopPay() {
		if (mainLayout != null) {
			mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline"))
					.setVisibility(View.VISIBLE);
		}
	}

}
