/*
 * Shows the detail screen for the order held in the static orderClass and drives its payment and
 * fulfilment steps. setAndStart builds the views and asks the server for the order's current
 * payment, shipping and service status. On success, updateMainUi runs through a UI handler: it
 * fills in the labels, the goods list, the address block and the booth header, then calls
 * initDoneFunction. initDoneFunction sets the status text and button captions, and
 * controlDoneDisplay decides which buttons are visible. The main button runs clickDone, which pays
 * (Alipay in place, or WeChat with its result arriving in getBroadCastMessage), requests a
 * down-payment number, or advances the shipping step. Every server callback writes status fields
 * back into orderClass and re-runs initDoneFunction.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SapeOrderDetailsModule extends SpotliveModule {
	/**
	 * Must be assigned before the module starts, because setAndStart builds nothing when it is
	 * null. Status fields, hasRate and isBeDeleted are written straight into this shared object,
	 * so anyone holding the same reference sees the changes.
	 */
	public static OrderResponseItem orderClass;

	/**
	 * Parses the order's options JSON and returns the string under key, or "" when options is not
	 * JSON, the key is absent or parsing fails. For example {"备注信息":"a\nb"} with that key gives
	 * "a\tb".
	 */
	private String getOptionsValue(String options, String key) {
		if (MousekeTools.isJsonString(options)) {
			try {
				JSONObject object = new JSONObject(options);
				if (object.has(key)) {
					// Newlines become tabs so a multi-line value stays on the single label line it
					// is appended to.
					return object.getString(key).replaceAll("\n", "\t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * One LayoutParams instance shared by orderIcon and storeIcon, so changing it affects both
	 * icons.
	 */
	private LinearLayout.LayoutParams iconParams;

	public SapeOrderDetailsModule(Context context) {
		super(context);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The icon is a square one eleventh of the screen width with a tenth of that as margin; a
		// 1080 px screen gives a 98 px icon and 9 px margins on every side.
		int iconSize = screenWidth / 11;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		int innerIconSize = iconSize / 10;
		iconParams.setMargins(innerIconSize, innerIconSize, innerIconSize,
				innerIconSize);
	}

	private LinearLayout mainLayout;
	private ImageView orderIcon, storeIcon;
	private LinearLayout installStoreLayout;
	private TextView stateTitle, state;
	private TextView moneyTitle, money;
	private TextView timeTitle, time;
	private TextView storeTitle, storeName;
	private TextView storeTelTitle, storeTel;
	private TextView storeAddressTitle, storeAddress;
	private TextView callStore, naviStore;
	private TextView installMoneyTitle, installMoney;
	private TextView totalMoneyTitle, totalMoney;
	private TextView payWay;
	private TextView fapiao;
	private TextView orderNumberTitle, orderNumber;
	private AyListView goodsListView;
	private GoodsListAdapter goodsListAdapter;

	private TextView haspayTitle, haspayMoney;
	private TextView payAnotherTitle, payAnotherMoney;

	private AyButton done;
	private AyButton rate;
	private AyButton deleteOrder;

	private RelativeLayout haspayLayout, payAnotherLayout;
	LinearLayout addressInfoLayout;
	LinearLayout allInfoLayout;
	SpotliveImageView allInfoImg;
	TextView allInfoName, allInfoPhone, allInfoAddress;

	/**
	 * Inflates the detail layout and binds every view used later, so it must run before any other
	 * method touches a view field. It also wires the contact, navigation, done, rate and delete
	 * buttons.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.subsidy_order_details"),
				null);
		currentLayout.addView(mainLayout, params);
		// Needs mainLayout already assigned, because it looks up the prepaid and remaining-balance
		// rows inside it.
		initPayDetails();
		orderIcon = (ImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_address_icon"));
		// Both icons receive the same params object built in the constructor.
		orderIcon.setLayoutParams(iconParams);
		storeIcon.setLayoutParams(iconParams);
		installStoreLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(ThemeColors.textColor);

		state = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_state"));
		state.setTextColor(ThemeColors.textColor);

		moneyTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(ThemeColors.textColor);

		money = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_money"));
		money.setTextColor(ThemeColors.textColor);
		timeTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(ThemeColors.textColor);

		time = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_time"));
		time.setTextColor(ThemeColors.textColor);
		storeTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(ThemeColors.textColor);

		storeName = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_name"));
		storeName.setTextColor(ThemeColors.textColor);
		storeTelTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(ThemeColors.textColor);

		storeTel = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(ThemeColors.textColor);
		storeAddressTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(ThemeColors.textColor);

		storeAddress = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(ThemeColors.textColor);

		callStore = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(ThemeColors.linkColor);
		callStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped here before any dialog opens.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The phone number always comes from the merchant's first address; with no
				// addresses the tap does nothing.
				List<MerchantsAddress> addressesList = orderClass.merchants
						.getAddressesList();
				if (addressesList == null || addressesList.size() == 0) {
					return;
				}
				AyDialog.showCallPhoneDialog(context, addressesList.get(0).contactTelephone);
			}
		});
		naviStore = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.linkColor);
		naviStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				List<MerchantsAddress> addressesList = orderClass.merchants
						.getAddressesList();
				if (addressesList == null || addressesList.size() == 0) {
					return;
				}
				// Navigation goes to the merchant's first address; coordinates that are missing
				// or not numbers show the "no coordinates" message instead.
				try {
					MapNaviTools.startNavi(context,
							Double.parseDouble(addressesList.get(0).latitude),
							Double.parseDouble(addressesList.get(0).longitude));
				} catch (Exception e) {
					AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
				}
			}
		});

		installMoneyTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(ThemeColors.textColor);
		installMoney = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(ThemeColors.textColor);

		totalMoneyTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(ThemeColors.textColor);
		totalMoney = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(ThemeColors.priceColor);
		payWay = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(ThemeColors.textColor);
		fapiao = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(ThemeColors.textColor);
		orderNumber = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(ThemeColors.textColor);
		orderNumberTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(ThemeColors.textColor);
		goodsListView = (AyListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_goodslist"));
		done = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_ok"));
		done.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonBgColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickDone();
			}

		});
		rate = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_rate"));
		// Starts hidden; controlDoneDisplay shows it only once the service is done and the booth
		// has not been rated.
		hideRateBtn();
		rate.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonBgColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		rate.setText("去评价");
		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateBooth();
			}
		});
		deleteOrder = (AyButton) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_delete"));
		deleteOrder.setText("删除订单");
		deleteOrder.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonBgColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		// Deletion goes through a confirmation dialog, and disCardOrder runs only from its confirm
		// callback.
		deleteOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AyDialog.showSimpleMsg(context, "确认删除订单吗?",
						new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						disCardOrder(orderClass.orderSerialNumber);
					}});
			}
		});
	}

	/**
	 * Binds the rows for the prepaid amount and the remaining balance; their visibility is
	 * switched later by showYufuLayout and hideYufuLayout.
	 */
	private void initPayDetails() {
		haspayLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_details_haspay_layout"));
		haspayTitle = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_haspay_title"));
		haspayMoney = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_haspay_money"));
		payAnotherLayout = (RelativeLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_pay_another_layout"));
		payAnotherTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_pay_another_title"));
		payAnotherMoney = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_pay_another_money"));

		haspayTitle.setTextColor(ThemeColors.textColor);
		haspayMoney.setTextColor(ThemeColors.textColor);
		payAnotherTitle.setTextColor(ThemeColors.textColor);
		payAnotherMoney.setTextColor(ThemeColors.textColor);
	}

	/**
	 * Acts only when the service is not done. Reservation orders in the SAPE app either pay the
	 * whole order when unpaid, or move shipping to step 14, which then completes the service.
	 * Other SAPE orders that are unpaid pay through a down-payment number. Outside the SAPE app, a
	 * partly paid order toggles its shipping step: 10 goes to 11, and anything else goes to 10.
	 * All other combinations do nothing.
	 */
	private void clickDone() {
		// 有预约项目
		if (isYuyue()) {
			// In the reservation branch a non-SAPE app has no action at all, which matches
			// controlDoneDisplay hiding the button there.
			if (isSape()) {
				if (!isServiceDone()) {
					if (notPay()) {
						payOrder(orderClass.orderSerialNumber, null);
					} else {
						modifyOrderState(14, null);
						initDoneFunction(orderClass);
					}
				}
			}
		} else {
			if (isSape()) {
				if (!isServiceDone()) {
					if (notPay()) {
						// The listener fires only when down_payment has to ask the server for a
						// number; with an existing number it pays directly and the listener is
						// never used.
						down_payment(new BaseTask.ResponseListener() {
							@Override
							public void onSuccess(String result) {
								// 获取定金单号
								String needPayOrderNumber = null;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									if (jsonObject.has("downPaymentNumber")) {
										needPayOrderNumber = jsonObject
												.getString("downPaymentNumber");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// If the response has no downPaymentNumber, or is not JSON,
								// nothing is paid and nothing is shown.
								if (needPayOrderNumber != null) {
									payOrder(needPayOrderNumber, result);
								}
							}

							@Override
							public void onFailed(String message) {
							}
						});
					}
				}
			} else {
				// Non-SAPE flow: the button only moves the making state forward for orders that
				// are already partly paid.
				if (!isServiceDone()) {
					if (payPart()) {
						if (startMake()) {
							modifyOrderState(11, null);
						} else {
							modifyOrderState(10, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Reuses the order's existing need-pay number when there is one; otherwise it posts the order
	 * number to the down-payment endpoint that matches the order's payment method.
	 */
	private void down_payment(BaseTask.ResponseListener listener) {
		String needPayOrderNumber = orderClass.getNeedPayOrderNumber();
		if (needPayOrderNumber == null) {
			// 无订单号先生成订单(请求服务器生成)
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject params = TaskJsonBody.makeSapeDownPaymentJson(orderClass.orderSerialNumber);
			// The URL stays empty when the order is neither a WeChat nor an Alipay order.
			String url = "";
			if (orderClass.isWeixinPay()) {
				url = ServerConfig.weixinDownPaymentUrl;
			} else if (orderClass.isAliPay()) {
				url = ServerConfig.zhifubaoDownPaymentUrl;
			}
			task.setRequestUrl(url, params);
			task.setResponseListener(listener);
			task.executeFirst(taskTag);
		} else {
			payOrder(needPayOrderNumber, null);
		}
	}

	/**
	 * True when any product from getCurrentBoothProduct(true) uses the reservation layout; false
	 * for a null order or an empty list. It always passes true, while updateMainUi passes
	 * isBuyer().
	 */
	private boolean isYuyue() {
		if (orderClass == null) {
			return false;
		}
		List<ResponseProduct> responseProducts = orderClass
				.getCurrentBoothProduct(true);
		for (ResponseProduct product : responseProducts) {
			if (product.product.getSpotLayout() == MerchantsProduct.spot_sape_yuyue) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores a null or empty number. It records the number and amount for the WeChat callback,
	 * then either runs Alipay with a subject built from the product names or hands off to WeChat
	 * with the server result, which is null on the reservation path and the existing-number path.
	 */
	private void payOrder(String needPayOrderNumber, String result) {
		if (needPayOrderNumber == null || "".equals(needPayOrderNumber)) {
			return;
		}
		double needPayMoney = orderClass.getSapeNeedPayMoney();
		// WeChat reports its outcome later through getBroadCastMessage, which reads these two
		// fields to know which payment finished.
		currentPayOrderNumber = needPayOrderNumber;
		currentPayMoney = needPayMoney;
		if (orderClass.isAliPay()) {
			// Each name is followed by a space, so products "A" and "B" give the subject "A B ".
			StringBuffer buffer = new StringBuffer();
			for (ResponseProduct product : orderClass.products) {
				buffer.append(product.product.getName() + " ");
			}
			Fiap fiap = new Fiap((Activity) context, needPayOrderNumber,
					buffer.toString(), true);
			// A history entry with amount 0 is written before paying; the non-reservation success
			// path writes it again with the real amount.
			orderClass.writeHisInfo2Order(needPayOrderNumber, 0d);
			fiap.android_pay(needPayMoney);
			fiap.setAlipayListener(new Fiap.AlipayListener() {
				@Override
				public void onSuccess() {
					// 成功完成
					if (isYuyue()) {
						// A reservation is marked fully paid at once. Otherwise the order counts
						// as paid, and shipping moves to step 14, only when lastPay() reports this
						// was the final instalment.
						orderClass.paymentStatus = 220;
					} else {
						if (orderClass.lastPay()) {
							orderClass.paymentStatus = 220;
							modifyOrderState(14, null);
						}
						orderClass.writeHisInfo2Order(needPayOrderNumber,
								needPayMoney);
					}
					initDoneFunction(orderClass);
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
			});
		} else if (orderClass.isWeixinPay()) {
			// No listener is attached here; completion is handled in getBroadCastMessage.
			WXPayTools.payByWeiXin(context, needPayOrderNumber, result);
		}
	}

	String currentPayOrderNumber;
	double currentPayMoney;

	/**
	 * paymentStatus 220 makes hasPay true and 200 makes notPay true; any other value makes both
	 * false.
	 */
	private boolean hasPay() {
		return orderClass.paymentStatus == 220;
	}

	/**
	 * The status-fetch callback defaults to 200 when the server omits paymentStatus, so such an
	 * order reads as unpaid.
	 */
	private boolean notPay() {
		return orderClass.paymentStatus == 200;
	}

	/**
	 * Partial payment is decided by the order object itself, not by the status codes used by the
	 * neighbouring helpers.
	 */
	private boolean payPart() {
		return orderClass.hasPayPart();
	}

	/**
	 * shippingStatus 11 satisfies makeComplete and 10 satisfies startMake; other values satisfy
	 * neither.
	 */
	private boolean makeComplete() {
		return orderClass.shippingStatus == 11;
	}

	private boolean startMake() {
		return orderClass.shippingStatus == 10;
	}

	private boolean isServiceDone() {
		return orderClass.serviceStatus == 30;
	}

	/**
	 * Equivalent to returning CurrentApp.currentAppIsSAPE() directly.
	 */
	private boolean isSape() {
		if (CurrentApp.currentAppIsSAPE()) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isSapeBooth() {
		if (CurrentApp.currentAppIsSAPE_booth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 控制“完成”按钮显示属性
	 */
	private void controlDoneDisplay() {
		// Reservation orders: in the SAPE app, a finished service hides done and delete and shows
		// rate until rated. Before that, done is shown and delete stays only while the order is
		// unpaid. Outside the SAPE app both buttons are hidden.
		if (isYuyue()) {
			if (isSape()) {
				if (isServiceDone()) {
					hideDone();
					hideDiscardBtn();
					if (orderClass.hasRateTheBooth()) {
						hideRateBtn();
					} else {
						showRateBtn();
					}
				} else {
					showDone();
					if (hasPay()) {
						hideDiscardBtn();
					} else {
						showDiscardBtn();
					}
				}
			} else {
				hideDiscardBtn();
				hideDone();
			}
		} else {
			// Non-reservation SAPE orders never show delete except when unpaid with no making
			// state and no partial payment. Done is shown then, and when making is complete; it is
			// hidden while making, after partial payment, and once paid.
			if (isSape()) {
				if (isServiceDone()) {
					hideDone();
					hideDiscardBtn();
					if (orderClass.hasRateTheBooth()) {
						hideRateBtn();
					} else {
						showRateBtn();
					}
				} else {
					hideDiscardBtn();
					if (notPay()) {
						if (startMake()) {
							hideDone();
						} else if (makeComplete()) {
							showDone();
						} else {
							if (payPart()) {
								hideDone();
							} else {
								showDiscardBtn();
								showDone();
							}
						}
					} else {
						hideDone();
					}
				}
			} else {
				// Non-SAPE apps never show delete. Done is visible only for a partly paid,
				// unfinished order whose shipping step is not makeComplete.
				hideDiscardBtn();
				if (isServiceDone()) {
					hideDone();
				} else {
					if (payPart()) {
						if (startMake()) {
							showDone();
						} else if (makeComplete()) {
							hideDone();
						} else {
							showDone();
						}
					} else {
						hideDone();
					}
				}
			}
		}
	}

	private void showDiscardBtn() {
		deleteOrder.setVisibility(View.VISIBLE);
	}

	private void hideDiscardBtn() {
		deleteOrder.setVisibility(View.GONE);
	}

	/**
	 * The divider line above the button is toggled together with it, so hideDone leaves no stray
	 * line behind.
	 */
	private void showDone() {
		done.setVisibility(View.VISIBLE);
		mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.VISIBLE);
	}

	private void hideDone() {
		done.setVisibility(View.GONE);
		mainLayout.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_details_ok_upline")).setVisibility(View.GONE);
	}

	private void showRateBtn() {
		rate.setVisibility(View.VISIBLE);
	}

	private void hideRateBtn() {
		rate.setVisibility(View.GONE);
	}

	/**
	 * Created in setAndStart; the status-fetch callback reaches updateMainUi through this handler
	 * rather than calling it directly.
	 */
	private UpdateUiHander uiHander;

	/**
	 * The header is attached to the goods list only when the order is not payNone(). Its name,
	 * phone and icon are bound either way, so updateHeadView can always fill them.
	 */
	private void initProductListHeadView() {
		headView = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lazy_boss_order_head"),
				null);
		if (orderClass != null) {
			if (!orderClass.payNone()) {
				// With isSelectable false the standard ListView header cannot be selected.
				goodsListView.addHeaderView(headView, null, false);
			}
		}
		name = (TextView) headView
				.findViewById(ResourceIndex
						.getResourceId("R.id.lazy_boss_order_head_booth_name"));
		phone = (TextView) headView
				.findViewById(ResourceIndex
						.getResourceId("R.id.lazy_boss_order_head_booth_phone"));
		headIcon = (SpotliveImageView) headView
				.findViewById(ResourceIndex
						.getResourceId("R.id.lazy_boss_order_head_booth_icon"));
	}

	private void hideYufuLayout() {
		haspayLayout.setVisibility(View.GONE);
		payAnotherLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills both rows from the order: the amount already paid and getSapeNeedPayMoney() as the
	 * remaining balance, each prefixed with the currency sign.
	 */
	private void showYufuLayout(OrderResponseItem orderClass) {
		haspayLayout.setVisibility(View.VISIBLE);
		payAnotherLayout.setVisibility(View.VISIBLE);

		haspayTitle.setText("已预付:");
		haspayMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.getHasPayMoney()));

		payAnotherTitle.setText("剩余尾款:");
		payAnotherMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.getSapeNeedPayMoney()));
	}

	/**
	 * Central refresh after any state change. It runs controlDoneDisplay first, then sets the
	 * status label, the done caption and the prepaid rows. Every call here passes the orderClass
	 * field, and the status helpers read that field directly.
	 */
	private void initDoneFunction(OrderResponseItem orderClass) {
		controlDoneDisplay();
		if (isYuyue()) {
			hideYufuLayout();
			if (isSape()) {
				if (isServiceDone()) {
					state.setText("已完成");
				} else if (hasPay()) {
					state.setText("已支付");
					done.setText("确认完成");
				} else {
					state.setText("待付款");
					done.setText("去支付");
				}
			} else {
				if (isServiceDone()) {
					state.setText("已完成");
				} else if (hasPay()) {
					state.setText("已支付");
				} else {
					state.setText("待付款");
				}
			}
		} else {
			// Non-reservation SAPE orders show the prepaid rows only while partly paid. After the
			// goods are made the button becomes the balance payment.
			if (isSape()) {
				if (isServiceDone()) {
					state.setText("已完成");
					hideYufuLayout();
				} else if (hasPay()) {
					state.setText("已支付");
					hideYufuLayout();
				} else {
					if (payPart()) {
						if (startMake()) {
							// 当前状态为正在制作
							state.setText("制作中");
						} else if (makeComplete()) {
							state.setText("制作完成");
							done.setText("支付尾款");
						} else {
							// 正常已经预付，未有任何改变制作状态
							state.setText("已预付");
						}
						showYufuLayout(orderClass);
					} else {
						// 之前没有预付
						state.setText("待付款");
						done.setText("去支付");
						hideYufuLayout();
					}
				}
			} else {
				// Outside the SAPE app the button caption follows the making step: start making,
				// then mark made. This matches clickDone toggling shipping between 10 and 11.
				if (isServiceDone()) {
					state.setText("已完成");
					hideYufuLayout();
				} else if (hasPay()) {
					state.setText("已支付");
					hideYufuLayout();
				} else {
					if (payPart()) {
						if (startMake()) {
							state.setText("制作中");
							done.setText("制作完成");
						} else if (makeComplete()) {
							state.setText("制作完成");
						} else {
							state.setText("已预付");
							done.setText("开始制作");
						}
						showYufuLayout(orderClass);
					} else {
						state.setText("待付款");
						done.setText("去支付");
						hideYufuLayout();
					}
				}
			}
		}
	}

	TextView name, phone;
	SpotliveImageView headIcon;
	LinearLayout headView;

	/**
	 * Posts a shipmentStep update with serviceId as the new shipping status. The paymentStatus
	 * flag is "yes" only for step 11 and "no" for every other step. A failure is ignored and
	 * leaves the screen unchanged.
	 */
	private void modifyOrderState(final int serviceId, final String notice) {
		String orderSerialNumber = orderClass.orderSerialNumber;
		String paymentStatus = "no";
		switch (serviceId) {
		case 10:
			paymentStatus = "no";
			break;
		case 11:
			paymentStatus = "yes";
			break;
		default:
			break;
		}
		SubsidyUpdateOrderStateTask updateOrderStateTask = new SubsidyUpdateOrderStateTask(
				context, "shipmentStep",
				orderSerialNumber, serviceId, "1", paymentStatus);
		updateOrderStateTask.setNotice(notice);
		updateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				// The local status changes only after the server accepts. Step 14 chains into
				// orderSuccess; every other step just refreshes the screen.
				orderClass.shippingStatus = serviceId;
				if (orderClass.shippingStatus == 14) {
					orderSuccess();
				} else {
					initDoneFunction(orderClass);
				}
			}

			@Override
			public void onFailed(String message) {
			}
		});
		updateOrderStateTask.execute();
	}

	/**
	 * Posts a service update with -1 and null extras. On success it sets serviceStatus to 30, so
	 * the refresh shows the order as finished and can bring up the rate button.
	 */
	private void orderSuccess() {
		String orderSerialNumber = orderClass.orderSerialNumber;
		SubsidyUpdateOrderStateTask updateOrderStateTask = new SubsidyUpdateOrderStateTask(
				context, "service",
				orderSerialNumber, -1, null, null);
		updateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				orderClass.serviceStatus = 30;
				initDoneFunction(orderClass);
			}

			@Override
			public void onFailed(String message) {

			}

		});
		updateOrderStateTask.execute();
	}

	/**
	 * Looks up the first by-booth entry's merchant for the rating dialog. If the lookup throws,
	 * booth stays null and is passed to RateTools.evaluation as is.
	 */
	private void rateBooth() {
		Merchants booth = null;
		try {
			booth = orderClass
					.getBoothInfoById(String.valueOf(orderClass
							.getByBooths().get(0).boothId));
		} catch (Exception e) {
		}
		RateTools.evaluation(context, booth, true,
				new RateWithImageModule.AfterRateListener() {
					@Override
					public void onSuccess() {
						// A successful rating refreshes the screen so controlDoneDisplay can
						// re-check whether the rate button should stay.
						orderClass.hasRate = true;
						initDoneFunction(orderClass);
					}

					@Override
					public void onFailed() {
						orderClass.hasRate = false;
					}
				});
	}

	/**
	 * Per-row cache of the product-name label, the horizontal image strip and that strip's
	 * adapter, kept in the row's tag.
	 */
	class ViewHolder {
		TextView goodName;
		HorizontalListView imageHList;
		HAdapter hAdapter;
	}

	/**
	 * Each row shows one product's name and its custom images. Rows are disabled through
	 * isEnabled, getItem returns the position and getItemId is always 0.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;
		BitmapDisplaySize displaySize;

		public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(width);
			displaySize.setWidth(width);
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
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Inflates and tags a new row only when no recycled view is supplied; otherwise it reuses
		 * the holder stored in the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.sape_order_details_goodlist"),
								null);
				holder.goodName = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.sape_order_details_shoplist_goodsname"));

				holder.imageHList = (HorizontalListView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.sape_order_details_shopimages"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The product name is prefixed with the label "服务名称" and tab separators, in the same
			// label format as the detail fields.
			ResponseProduct goodsByIndex = currentGoodsList.get(position);
			holder.goodName.setText("服务名称\t:\t"+goodsByIndex.product.getName());
			List<MerchantsImage> customImgs = goodsByIndex.customImgs;
			if (customImgs != null && customImgs.size() != 0) {
				holder.imageHList.setVisibility(View.VISIBLE);
				// A recycled row keeps its image adapter; only the image list is swapped and the
				// strip is told to redraw.
				if (holder.hAdapter == null) {
					holder.hAdapter = new HAdapter();
					holder.hAdapter.setImgList(customImgs);
					holder.imageHList.setAdapter(holder.hAdapter);
				} else {
					holder.hAdapter.setImgList(customImgs);
					holder.hAdapter.notifyDataSetChanged();
				}
			} else {
				// Rows whose product has no custom images hide the strip entirely instead of
				// showing it empty.
				holder.imageHList.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Sets the title, then, only when orderClass is present, builds the UI in a fixed order. The
	 * views must exist before the status request hides the layout and before the address and
	 * header bindings look them up.
	 */
	@Override
	public void setAndStart(AyTransaction aytran) {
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
			initAddressInfo();
			initProductListHeadView();
		}
	}

	private void postOrderStateRequest() {
		// The whole page stays hidden until fresh status arrives. On failure it remains hidden
		// behind the no-data message.
		currentLayout.setVisibility(View.GONE);
		SubsidyGetOrderStateTask getOrderStateTask = new SubsidyGetOrderStateTask(
				context, orderClass.orderSerialNumber);
		getOrderStateTask
				.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

					@Override
					public void onSuccess(String json) {
						try {
							// Defaults to unpaid (200) when the response has no paymentStatus
							// field.
							int paymentStatus = 200;
							JSONObject object = new JSONObject(json);
							if (object.has("paymentStatus")) {
								paymentStatus = object
										.getInt("paymentStatus");
							}
							// A missing or non-integer shipping or service status leaves the
							// order's current value untouched.
							if (object.has("shippingStatus")) {
								try {
									int shippingStatus = object.getInt("shippingStatus");
									orderClass.shippingStatus = shippingStatus;
								} catch (Exception e) {}
							}
							if (object.has("serviceStatus")) {
								try {
									int serviceStatus = object.getInt("serviceStatus");
									orderClass.serviceStatus = serviceStatus;
								} catch (Exception e) {}
							}
							// Assigned only after the JSON parsed; if parsing fails, paymentStatus
							// keeps its old value and the UI still refreshes with the current
							// data.
							orderClass.paymentStatus = paymentStatus;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The refresh runs after both success and parse failure, so the page
						// always becomes visible once the request succeeds.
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
	 * Fills every label from orderClass, rebuilds the goods adapter, then refreshes state, the
	 * address block and the booth header. It is called only through uiHander, after the status
	 * request succeeds.
	 */
	private void updateMainUi() {
		// Without a merchant the whole installer-store block is hidden, so the call and navigation
		// links become unreachable.
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon
			.setImageResource(ResourceIndex
					.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			storeName.setText(orderClass.merchants.getName());
			List<MerchantsAddress> addressesList2 = orderClass.merchants
					.getAddressesList();
			if (addressesList2 != null && addressesList2.size() > 0) {
				String streetAddress = addressesList2.get(0).streetAddress;
				String contactTelephone = addressesList2.get(0).contactTelephone;
				storeAddress.setText(streetAddress);
				storeTel.setText(contactTelephone);
			}
			// This placeholder is overwritten a few lines later, and both shipping views are then
			// hidden.
			installMoney.setText(ShoppingPeople.RMB + "0");
		}
		orderIcon
				.setImageResource(ResourceIndex
						.getResourceId("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态"+"\t:\t");
		moneyTitle.setText("订单金额"+"\t:\t");
		money.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间"+"\t:\t");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));
		storeTitle.setText("安装商家"+"\t:\t");
		storeAddressTitle.setText("商家地址"+"\t:\t");
		storeTelTitle.setText("商家电话"+"\t:\t");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费"+"\t:\t");
		installMoney.setText(ShoppingPeople.RMB + orderClass.shipping);
		installMoneyTitle.setVisibility(View.GONE);
		installMoney.setVisibility(View.GONE);
		totalMoneyTitle.setText("总计"+"\t:\t");
		totalMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		if (orderClass.isAliPay()) {
			payWay.setText("支付方式"+"\t:\t"+"支付宝");
		} else if (orderClass.isWeixinPay()) {
			payWay.setText("支付方式"+"\t:\t"+"微信支付");
		}
		// The invoice and order-number views are reused to show option values. Non-reservation
		// orders show the remarks and measurement data; reservation orders show only the
		// appointment time.
		if (!isYuyue()) {
			fapiao.setText("备注信息"+"\t:\t"+getOptionsValue(orderClass.options, "备注信息"));
			orderNumberTitle.setText("量体数据"+"\t:\t"+getOptionsValue(orderClass.options, "量体数据"));
		} else {
			fapiao.setText("预约时间"+"\t:\t"+getOptionsValue(orderClass.options, "预约时间"));
			orderNumberTitle.setVisibility(View.GONE);
		}
		orderNumber.setVisibility(View.GONE);

		// The goods list takes the product side chosen by isBuyer(), unlike isYuyue, which always
		// passes true.
		boolean buyer = orderClass.isBuyer();
		List<ResponseProduct> currentBoothProduct = orderClass
				.getCurrentBoothProduct(buyer);
		goodsListAdapter = new GoodsListAdapter(currentBoothProduct);
		goodsListView.setAdapter(goodsListAdapter);
		initDoneFunction(orderClass);
		updateAddressInfo();
		updateHeadView();
	}

	/**
	 * Fills the header from the first by-booth entry. Any exception, such as an empty booth list,
	 * leaves the header unfilled without notice.
	 */
	private void updateHeadView() {
		try {
			Merchants booth = orderClass
					.getBoothInfoById(String.valueOf(orderClass
							.getByBooths().get(0).boothId));
			if (booth != null) {
				AyLog.d("示例商家", "booth name => " + booth.getName());
				name.setText(booth.getName());
				final Merchants currentBooth = booth;
				name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the booth name does something only in the Lanzhuanggui apps. A
						// booth with no categories shows a message instead of opening its details.
						if (CurrentApp.currentAppIsLanzhuanggui()
								|| CurrentApp.currentAppIsLanzhuanggui_booth()) {
							if (currentBooth.getCategories().size() == 0) {
								AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
							} else {
								Merchants.showBoothDetails(context, currentBooth);
							}
						}
					}
				});
				MerchantsImage.showPimgthumb(booth.getFirstImg(), headIcon);
				final MerchantsAddress address = booth.getFirstAddress();
				// Phone text and the call action are set only when the booth has a first address;
				// an empty number shows a message instead of a dialog.
				if (address != null) {
					phone.setText(address.contactTelephone);
					phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!AvoidDoubleClick.clickAble()) {
								return;
							}
							if (address.contactTelephone.isEmpty()) {
								AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置联系方式");
								return;
							} else {
								AyDialog.showCallPhoneDialog(context, address.contactTelephone);
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the first delivery address, with the contact name, phone and street, and makes the
	 * whole block open a call dialog for that phone. The block is hidden when the order or its
	 * address list is empty.
	 */
	private void updateAddressInfo() {
		if (orderClass != null) {
			final List<SuyunSingleAddressInfo> addresses = orderClass
					.getAddresses();
			if (addresses.size() > 0) {
				addressInfoLayout.setVisibility(View.VISIBLE);
				final SuyunSingleAddressInfo info = addresses.get(0);
				allInfoName.setText("联系人: " + info.getShowName());
				allInfoPhone.setText(info.phone);
				String street = info.street;
				String street2 = info.street2;
				String detailAddress = street;
				// A null or empty street falls back to street2.
				if (street == null || street.equals("")) {
					detailAddress = street2;
				}
				allInfoAddress.setText("详细地址: " + detailAddress);
				addressInfoLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AyDialog.showCallPhoneDialog(context, info.phone);
					}
				});
			} else {
				addressInfoLayout.setVisibility(View.GONE);
			}
		} else {
			addressInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the delivery-address block inside mainLayout, so it must run after initMainLayout. The
	 * right-hand arrow icon is hidden.
	 */
	private void initAddressInfo() {
		addressInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.address_info_layout"));
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info"));
		findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_righticon"))
				.setVisibility(View.GONE);
		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(ResourceIndex
				.getResourceId("R.drawable.order_edit_address"));
		// A square icon one twelfth of the screen width; 1080 px gives 90 px. This local
		// iconParams is separate from the field of the same name.
		int listHeight = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				listHeight, listHeight);
		allInfoImg.setLayoutParams(iconParams);
		allInfoName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.shopping_check_order_edit_address"));
	}

	/**
	 * Receives the WeChat payment result. Only weixinCodeTag 1 is handled; it repeats the Alipay
	 * success steps for the number and amount stored by payOrder.
	 */
	@Override
	public void getBroadCastMessage(Object obj) {
		super.getBroadCastMessage(obj);
		if (obj instanceof JSONObject) {
			JSONObject object = (JSONObject) obj;
			if (object.has("weixinCodeTag")) {
				int weixinTag;
				try {
					weixinTag = object.getInt("weixinCodeTag");
					switch (weixinTag) {
					case 1:
						// The locally stored WeChat payment record for this number is removed
						// first.
						WXPayTools
								.deleteWXPayInfo(context, currentPayOrderNumber);
						if (isYuyue()) {
							orderClass.paymentStatus = 220;
						} else {
							if (orderClass.lastPay()) {
								orderClass.paymentStatus = 220;
								modifyOrderState(14, null);
							}
							orderClass.writeHisInfo2Order(
									currentPayOrderNumber, currentPayMoney);
						}
						initDoneFunction(orderClass);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a discard operation for the order. Only a response without an error shows the success
	 * dialog; errors and failures show nothing.
	 */
	private void disCardOrder(String orderSerialNumber) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "discard");
			json.put("order", orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(ServerConfig.updateOrderUrl, json);
		task.hideDialog(false);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					AyDialog.showSimpleMsgOnlyOk(context, "订单删除成功!", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							// The shared order is flagged as deleted before this screen is popped,
							// so the screen returned to can see the flag.
							orderClass.isBeDeleted = true;
							ActivityStack.popAndFinish();
						}
					});
				}
			}

			@Override
			public void onFailed(String message) {
			}
		});
		task.executeFirst(taskTag);
	}

}
