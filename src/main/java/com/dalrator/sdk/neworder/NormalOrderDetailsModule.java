/*
 * Shows the details of one order, read from the static orderClass, and lets the user confirm
 * completion, pay by Alipay or rate the merchant. setAndStart picks the money unit, creates the UI
 * handler, builds the layout and then asks the server for the payment status while the screen is
 * hidden. When the reply arrives, the status is stored in orderClass and the handler runs
 * updateMainUi, which fills every view and the goods list and then lets initDoneFunction choose
 * the button label and state text. Click and network callbacks change orderClass and call
 * uiHander.sendUpdateUiMsg, so every refresh redraws the whole screen from that shared object.
 */
package com.dalrator.sdk.neworder;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalOrderDetailsModule extends SpotliveModule {
	public NormalOrderDetailsModule(Context context) {
		super(context);
		// Icons are square at one eleventh of the screen width, with a margin of a tenth of that
		// on each side; for a 1080-pixel screen this gives 98-pixel icons and 9-pixel margins,
		// because integer division drops the remainders.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(width, width);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		width = width / 10;
		iconParams.setMargins(width, width, width, width);

	}

	/**
	 * Static and shared by every instance, so it must be set before setAndStart runs; if it is
	 * null, setAndStart builds nothing. Click handlers read it when clicked, so they see any
	 * status changed since the screen was drawn.
	 */
	public static OrderResponseItem orderClass;
	/**
	 * Prefix placed before every amount shown on the screen, including the goods list rows;
	 * setAndStart may replace it with a points unit.
	 */
	private String danwei = ShoppingPeople.RMB;

	private SubsidyGetOrderStateTask getOrderStateTask;
	private UpdateUiHander uiHander;
	private AyButton done;
	AyListView goodsListView;
	private GoodsListAdapter goodsListAdapter;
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
	LinearLayout installStoreLayout;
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
	private TextView orderNumberTitle;
	private TextView orderNumber;
	private TextView storeTelTitle;
	private TextView storeTel;

	/**
	 * Sends a "shipmentStep" update for the current order with the given mark. Mark 11 sends
	 * invoice "yes" and every other mark sends "no". The order's invoiceNumber is copied into a
	 * static field of LazyBossOrderAdapter before the request is sent. Only mark 14 triggers a
	 * follow-up request on success, and a failed update does nothing.
	 */
	private void modifyOrderState(int mark, String notice) {
		String orderNum = orderClass.orderSerialNumber;

		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
		String invoice = "no";
		switch (mark) {
		case 10:
			invoice = "no";
			break;
		case 11:
			invoice = "yes";
			break;
		default:
			break;
		}
		SubsidyUpdateOrderStateTask updateTask = new SubsidyUpdateOrderStateTask(
				context, "shipmentStep", orderNum, mark, "1", invoice);
		updateTask.setNotice(notice);
		updateTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Equivalent to mark == 14. Only the completion mark chains the "service" request
				// that closes the order.
				if (mark - 14 == 0) {
					SubsidyUpdateOrderStateTask serviceTask = new SubsidyUpdateOrderStateTask(
							context, "service", orderClass.orderSerialNumber,
							-1, null, null);
					serviceTask.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);

								// A reply without an "err" key shows nothing; err 0 means success,
								// and any other value shows the server's "msg" text.
								if (jsonObject.has("err")) {
									if (jsonObject.getInt("err") == 0) {
										AyDialog.showSimpleMsgOnlyOk(
												context, "订单已完成",
												new AyDialog.AyDialogListener() {
													@Override
													public void afterClick() {

														// Setting 30 locally before the refresh makes
														// initDoneFunction show the finished state and hide
														// the button. It also sends the next click on the
														// button to the rating branch.
														orderClass.serviceStatus = 30;
														uiHander.sendUpdateUiMsg();
													}
												});

									} else {
										String msg = jsonObject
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
						public void onFailed(String response) {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");

						}
					});
					serviceTask.execute();

				}
			}

			@Override
			public void onFailed(String response) {

			}
		});
		updateTask.execute();
	}

	/**
	 * Maps the three status codes to the state text and the button label. Service status 30
	 * overrides everything else. Otherwise shipping status 11 wins over the payment codes 200 and
	 * 220, and the 211 check runs last, so it can overwrite text set earlier. For example,
	 * shipping 11 with payment 211 first sets the delivering label and then replaces the state
	 * text with cash on delivery. Any other combination keeps the texts the views already had,
	 * with the button shown.
	 */
	private void initDoneFunction(OrderResponseItem orderItem) {

		int paymentStatus = orderItem.paymentStatus;
		int serviceStatus = orderItem.serviceStatus;
		int shippingStatus = orderItem.shippingStatus;
		Merchants merchants = orderItem.merchants;
		if (serviceStatus == 30) {
			state.setText("已完成");
			hideDoneBtn();
			hideLineTopPay();
		} else {
			showLineTopPay();
			showDoneBtn();

			// With a merchant in the Yangche app the order is waiting for installation; in other
			// apps, or when there is no merchant, it is being delivered.
			if (shippingStatus == 11) {
				if (merchants == null) {
					done.setText("确认完成");

					state.setText("配送中");
				} else if (CurrentApp.currentAppIsYangche()) {
					state.setText("未安装");
					done.setText("安装完成");
				} else {
					done.setText("确认完成");
					state.setText("配送中");
				}
				// In the Kayidai app the button and its separator are hidden, but the texts are
				// still set.
				if (CurrentApp.cAisKayidai()) {
					hideDoneBtn();
					hideLineTopPay();
				}
			} else {
				if (paymentStatus == 200) {
					done.setText("去付款");
					state.setText("待付款");
				} else {
					if (paymentStatus == 220) {
						done.setText("等待配送");
						state.setText("已付款");
						if (CurrentApp.cAisKayidai()) {
							hideDoneBtn();
							hideLineTopPay();
						}
					}
				}
			}
			// Not tied to the shipping branch above, so cash on delivery relabels the button even
			// while shipping status is 11. In Kayidai the button stays hidden if the earlier
			// branch hid it.
			if (paymentStatus == 211) {
				done.setText("确认完成");
				state.setText("货到付款");
			}

		}
	}

	/**
	 * Looks up the separator above the button on every call. The null checks make it a no-op
	 * before the layout exists or when the layout lacks that id.
	 */
	private void hideLineTopPay() {
		if (mainLayout != null) {
			View line = mainLayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.subsidy_order_details_ok_upline"));
			if (line != null) {
				line.setVisibility(View.GONE);
			}
		}
	}

	private void showLineTopPay() {
		if (mainLayout != null) {
			View line = mainLayout
					.findViewById(ResourceIndex
							.getResourceId("R.id.subsidy_order_details_ok_upline"));
			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requires initMainLayout to have assigned done; calling it earlier throws a
	 * NullPointerException.
	 */
	private void hideDoneBtn() {
		done.setVisibility(View.GONE);
	}

	private void showDoneBtn() {
		done.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the details layout into currentLayout, caches every view in a field, applies theme
	 * colours and wires the three click listeners. It must run before updateMainUi, which
	 * dereferences these fields without checks.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);
		orderIcon = (ImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.subsidy_order_details_address_icon"));
		orderIcon.setLayoutParams(iconParams);
		storeIcon.setLayoutParams(iconParams);
		installStoreLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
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
		money.setTextColor(ThemeColors.slateGray);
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
		callStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click that AvoidDoubleClick.clickAble rejects is ignored, which stops quick
				// repeat taps from opening the dialog twice.
				if (AvoidDoubleClick.clickAble()) {
					Merchants merchants = orderClass.merchants;
					List<MerchantsAddress> addresses = merchants
							.getAddressesList();
					if (addresses != null && addresses.size() != 0) {
						// The phone number comes from the merchant's first address. Any exception
						// while reading it is swallowed, and no dialog appears.
						try {
							MerchantsAddress merchantsAddress = addresses
									.get(0);
							String phone = merchantsAddress.contactTelephone;
							AyDialog.showCallPhoneDialog(context, phone);
						} catch (Exception e) {
						}
					}
				}
			}
		});
		naviStore = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(ThemeColors.skyAzure);
		naviStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					Merchants merchants = orderClass.merchants;
					List<MerchantsAddress> addresses = merchants
							.getAddressesList();
					if (addresses != null && addresses.size() != 0) {
						// Navigation goes to the merchant's first address; coordinates that are
						// missing or not numbers show the "no coordinates" message instead.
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
		// Kept hidden until a status is known; initDoneFunction shows it again when the order is
		// not finished.
		hideDoneBtn();
		done.setDefaultView(context);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the statuses at click time, so the action matches the latest refresh. An
				// unfinished order that is shipping or cash on delivery is marked complete with
				// mark 14. An unfinished order awaiting payment (200) goes to payment. A finished
				// order opens rating.
				int paymentStatus = orderClass.paymentStatus;
				int serviceStatus = orderClass.serviceStatus;
				int shippingStatus = orderClass.shippingStatus;
				if (serviceStatus != 30) {
					if (shippingStatus == 11
							|| paymentStatus == 211) {
						modifyOrderState(14,
								"");
					} else if (paymentStatus == 200) {
						if (orderClass.isAliPay()) {
							// The payment description is every product name followed by a space;
							// products "A" and "B" give "A B ".
							StringBuffer sb = new StringBuffer();
							for (ResponseProduct item : orderClass.products) {
								String productName = item.product.getName() + " ";
								sb.append(productName);
							}
							Fiap fap = new Fiap((Activity) context,
									orderClass.orderSerialNumber,
									sb.toString(), true);
							fap.android_pay(orderClass.totalDue);
							fap.setAlipayListener(new Fiap.AlipayListener() {
								@Override
								public void onSuccess() {
									// Marks the order paid only locally; the refresh then shows
									// the paid state and the waiting-for-delivery label.
									orderClass.paymentStatus = 220;
									// 付款成功刷新
									uiHander.sendUpdateUiMsg();
								}

								@Override
								public void onFailed() {
								}

								@Override
								public void onCancel() {
								}
							});
						} else if (orderClass.isWeixinPay()) {
							// Weixin orders cannot be paid from this screen; only a message is
							// shown.
							AyDialog.showSimpleMsgOnlyOk(context,
									"订单详情中还未开通微信支付功能");
						}
					}
				} else {
					// The merchant to rate is the cloudBooth of the first by-product, not
					// orderClass.merchants. With no by-products, or a null cloudBooth, the click
					// does nothing.
					List<OrderByProduct> listOrderByProduct = orderClass
							.getByProducts();
					Merchants merchants = null;
					if (listOrderByProduct != null
							&& listOrderByProduct.size() > 0) {
						merchants = listOrderByProduct.get(0).cloudBooth;
					}
					if (merchants != null) {
						RateTools.evaluation(context, merchants, true,
								new RateWithImageModule.AfterRateListener() {

									@Override
									public void onSuccess() {
										// The button and its separator are hidden at once, without
										// waiting for the refresh.
										orderClass.hasRate = true;
										hideDoneBtn();
										hideLineTopPay();
										// The current time in whole seconds is passed as a string
										// to getDateFromTime, and a "buyer has rated" note is
										// appended; the result becomes the notice of the following
										// update.
										String closeInfo = MousekeTools
												.getDateFromTime(""
														+ System.currentTimeMillis()
														/ 1000L)
												+ ",买家已经评价";
										// Sends mark 14 again with the note, so a successful reply
										// also repeats the "service" request and its dialog.
										modifyOrderState(
												14,
												closeInfo);
									}

									@Override
									public void onFailed() {

									}
								});
					}
				}
			}
		});

	}

	/**
	 * Rebuilds every view from orderClass and runs on each uiHander refresh. The merchant block is
	 * hidden when there is no merchant. Otherwise it shows the merchant's name and the street
	 * address and phone of its first address. Each amount is danwei followed by
	 * MousekeTools.getShowDouble of the value.
	 */
	private void updateMainUi() {
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(ResourceIndex
					.getResourceId("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			String name = orderClass.merchants.getName();
			storeName.setText(name);
			List<MerchantsAddress> merchantsAddresses = orderClass.merchants
					.getAddressesList();
			// With no addresses, the address and phone views keep their previous text.
			if (merchantsAddresses != null && merchantsAddresses.size() > 0) {
				String address = merchantsAddresses.get(0).streetAddress;
				String tel = merchantsAddresses.get(0).contactTelephone;
				storeAddress.setText(address);
				storeTel.setText(tel);
			}
			String sbMoney = danwei + "0";
			installMoney.setText(sbMoney);
		}
		orderIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态\t:\t");
		moneyTitle.setText("订单金额\t:\t");
		String sbDouble = MousekeTools
				.getShowDouble(orderClass.totalDue);
		String sb = danwei + sbDouble;
		money.setText(sb);
		timeTitle.setText("下单时间\t:\t");
		String time2 = ShopOrder.getStrTime(orderClass.orderDate);
		time.setText(time2);
		storeTitle.setText("安装商家\t:\t");
		storeAddressTitle.setText("商家地址\t:\t");
		storeTelTitle.setText("商家电话\t:\t");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		installMoneyTitle.setText("运费\t:\t");
		String sbDouble2 = MousekeTools
				.getShowDouble(orderClass.shipping);
		String sb2 = danwei + sbDouble2;
		// The shipping fee is written here whether or not a merchant exists.
		installMoney.setText(sb2);
		totalMoneyTitle.setText("总计\t:\t");
		String sb3 = MousekeTools.getShowDouble(orderClass.totalDue);
		totalMoney.setText(danwei + sb3);
		// Any order that is neither Alipay nor Weixin is labelled cash on delivery.
		if (orderClass.isAliPay()) {
			payWay.setText("支付方式\t:\t支付宝");
		} else if (orderClass.isWeixinPay()) {
			payWay.setText("支付方式\t:\t微信支付");
		} else {
			payWay.setText("支付方式\t:\t货到付款");
		}
		fapiao.setText("发票信息\t:\t" + "不要发票");
		orderNumberTitle.setText("订单编号\t:\t");
		// The order number view shows invoiceNumber, not orderSerialNumber.
		orderNumber.setText(orderClass.invoiceNumber);
		// A new adapter is made on every refresh, so the list always reflects the current products
		// list.
		goodsListAdapter = new GoodsListAdapter(orderClass.products);
		goodsListView.setAdapter(goodsListAdapter);

		// Hidden first so that initDoneFunction alone decides whether it is shown.
		hideDoneBtn();
		initDoneFunction(orderClass);
	}

	/**
	 * Set once in the constructor and shared by both icons, so changing it changes both.
	 */
	private LinearLayout.LayoutParams iconParams;

	/**
	 * Caches the views of one row in the row's tag, so reused rows skip the findViewById lookups.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName;
		TextView goodNum;
		TextView goodPrice;
	}

	/**
	 * Shows the ordered products as rows that cannot be selected, because isEnabled returns false.
	 * It reads the list it was given, so a new adapter is needed to show a changed list.
	 */
	class GoodsListAdapter extends BaseAdapter {
		List<ResponseProduct> currentGoodsList;

		BitmapDisplaySize displaySize;

		public GoodsListAdapter(List<ResponseProduct> goodsList) {
			int wholeWidth = SpotliveTabBarRootActivity.getScreenWidth();
			// Thumbnails are square at one fifth of the screen width; 1080 pixels gives 216.
			int iconWidth = wholeWidth / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(iconWidth);
			displaySize.setWidth(iconWidth);
			currentGoodsList = goodsList;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index rather than the product, and every row has id 0.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise the holder comes
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.user_order_details_goodlist"),
								null);
				holder.goodIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_details_shoplist_icon"));
				holder.goodName = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				holder.goodNum = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				holder.goodPrice = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResponseProduct responseProduct = currentGoodsList.get(position);
			String name = responseProduct.product.getName();
			holder.goodName.setText(name);
			// Quantity shows as "x" followed by the count, so 3 becomes "x3", and the price uses
			// danwei. Both are set only when productOrder exists.
			if (responseProduct.productOrder != null) {
				String sb = "x"
						+ String.valueOf(responseProduct.productOrder.quantity);
				holder.goodNum.setText(sb);

				String goodsPriceStr = danwei
						+ MousekeTools
								.getShowDouble(responseProduct.productOrder.price);
				holder.goodPrice.setText(goodsPriceStr);
			}
			MerchantsImage.showPimgthumb(responseProduct.product.getProductImg(), holder.goodIcon);

			return convertView;
		}
	}

	/**
	 * Sets the title, and builds the screen only when orderClass is set. A traderCode of "0"
	 * switches the unit to points, except in the Shangchengshenghuo app. uiHander is created
	 * before the layout and the request because both callbacks use it.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("订单详情");
		if (orderClass != null) {
			if (orderClass.traderCode.equals("0")
					&& !CurrentApp.currentAppIsShangchengshenghuo()) {
				danwei = "积分";
			}
			uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
				@Override
				public void onUpdateUi() {
					updateMainUi();
				}
			});
			initMainLayout();
			postOrderStateRequest();
		}
	}

	/**
	 * Hides currentLayout until the server answers. On success, a reply with no "paymentStatus",
	 * or one that cannot be parsed, leaves the default 200, so the order is shown as awaiting
	 * payment. The status is stored and a refresh is sent before the layout is shown again. On
	 * failure the no-data view appears with a message and the details stay hidden.
	 */
	private void postOrderStateRequest() {
		currentLayout.setVisibility(View.GONE);
		getOrderStateTask = new SubsidyGetOrderStateTask(context,
				orderClass.orderSerialNumber);
		getOrderStateTask
				.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
					@Override
					public void onSuccess(String response) {
						int state = 200;
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("paymentStatus")) {
								state = jsonObject.getInt("paymentStatus");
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

}
