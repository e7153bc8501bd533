/*
 * Checkout screen for the goods in the shared ShoppingPeople cart. It shows the receiving address,
 * the first few cart items with a toggle to show all of them, the user's points and the amount
 * due. It then submits the order either with points only (payType 1) or with points plus a money
 * payment (payType 2). setAndStart runs initData, which reads payType and the due amounts from the
 * transmitted JSON, before initMainLayout, because the layout and the totals depend on those
 * values. currentInfo is loaded by setLayoutValue and read by both pay paths for the balance
 * check. currentGoods is the visible slice of allBuyGoods that backs the list adapter.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YXBBOrderModule extends SpotliveModule implements GetUserInfoInterface {
	/**
	 * Number of cart items listed while the list is collapsed; checkMore only shows when the cart
	 * has more items than this.
	 */
	private static final int currentShowCount = 3;

	/**
	 * JSON keys that initData reads from the transmitted jsonString to fill needPayPoint and
	 * needPayMoney.
	 */
	public static final String key_needPayPoint = "key_needPayPoint";
	public static final String key_needPayMoney = "key_needPayMoney";

	String orderNumber;
	// 1: pay with points only, 2: pay with points and money
	private int payType;
	LinearLayout mainLayout;

	LinearLayout allInfoLayout, showMoreView;

	LinearLayout.LayoutParams paramsMore;
	SpotliveImageView allInfoImg;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;
	BaseListView shopsInfoListView;

	TextView payMoney, points, payMoneyTitle, pointsTitle;

	LinearLayout needPayMoneyLayout;
	TextView needPayMoneyText;

	ShopsInfoAdapter shopsInfoAdapter;

	UserInfo currentInfo;

	AyButton postOrder;

	/**
	 * Filled only by initData; used in payType 2 as the required points and the money to charge.
	 */
	int needPayPoint = 0;
	double needPayMoney = 0;

	/**
	 * Whether the list shows every cart item; flipped by the footer click and passed to
	 * initCurrentShopList.
	 */
	boolean showMore = false;

	SpotliveImageView checkMore;

	int currentPoints = 0;

	/**
	 * Payment-way code that payMoneyAndPoint tests through PayModuleItem to pick both the
	 * add-order URL and the payment SDK.
	 */
	String payWayCode = "8601";

	/**
	 * allBuyGoods is replaced by the cart list on each rebuild, and currentGoods is refilled from
	 * it. The adapter reads only currentGoods.
	 */
	List<Goods> allBuyGoods = new ArrayList<Goods>();
	List<Goods> currentGoods = new ArrayList<Goods>();

	public YXBBOrderModule(Context context) {
		super(context);
		payType = 1;
	}

	private void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Rebuilds currentGoods from the cart's current contents. For example, a 5-item cart gives 3
	 * rows when collapsed and 5 when expanded, while a 2-item cart gives 2 rows either way.
	 */
	private void initCurrentShopList(boolean isShowALl) {
		currentGoods.clear();
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int needAddSize = allBuyGoods.size();

		if (!isShowALl) {
			if (needAddSize > currentShowCount)
				needAddSize = currentShowCount;
		}
		for (int i = 0; i < needAddSize; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	/**
	 * Leaves payType at 1 and both due amounts at 0 when there is no transmitted object, no JSON
	 * string, or a key is absent. A parse error stops reading at the key that failed.
	 */
	private void initData() {
		Object o = getObject();
		if (o == null) {
			return;
		}
		// The object returned by getObject must be a Transmit, or this cast throws.
		Transmit t = (Transmit) o;
		String s = t.jsonString;
		if (s == null) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(s);
			if (json.has("quanmin_buy_type")) {
				payType = json.getInt("quanmin_buy_type");
			}
			if (json.has(key_needPayPoint)) {
				needPayPoint = json.getInt(key_needPayPoint);
			}
			if (json.has(key_needPayMoney)) {
				needPayMoney = json.getDouble(key_needPayMoney);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the expand/collapse footer. The arrow icon is sized to one twentieth of the screen
	 * height, for example 96 px on a 1920 px screen.
	 */
	private void initFootView() {
		showMoreView = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_show_more"));

		int size = SpotliveTabBarRootActivity.getScreenHeight() / 20;
		paramsMore = new LinearLayout.LayoutParams(size, size);
		checkMore = (SpotliveImageView) showMoreView
				.findViewById(ResourceIndex.getResourceId("R.id.show_more_img"));
		checkMore.setLayoutParams(paramsMore);
		checkMore.setVisibility(View.VISIBLE);
		checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));

		showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (!showMore) {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_up"));
						showMore = true;
					} else {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));
						showMore = false;
					}
					// The list view's height is recomputed from its children before the adapter is
					// notified, so the list grows or shrinks to fit the new row count.
					initCurrentShopList(showMore);
					MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
					shopsInfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Inflates the checkout layout into the inherited currentLayout and wires the address, item
	 * list, totals and submit button. It relies on payType, needPayPoint and needPayMoney already
	 * being set by initData.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.yxbb_check_order"),
				null);
		currentLayout.addView(mainLayout, params);

		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_edit_info"));
		needPayMoneyLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_bottom_total_money_layout"));
		needPayMoneyText = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_bottom_total_money"));
		allInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editReceiveAddress();
				}
			}
		});

		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_edit_info_lefticon"));

		allInfoImg.setImageResource(ResourceIndex.getResourceId("R.drawable.order_edit_address"));
		// Address icon is a square one tenth of the screen width, for example 108 px on a 1080 px
		// wide screen.
		int allInfoImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams allInfoImgParams = new LinearLayout.LayoutParams(
				allInfoImgSize, allInfoImgSize);
		allInfoImg.setLayoutParams(allInfoImgParams);

		allInfoName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.yxbb_check_order_edit_address"));

		shopsInfoListView = (BaseListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_shops_info_list"));
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		// initFootView must run first because it assigns checkMore, which the visibility check
		// below uses.
		initFootView();
		if (allBuyGoods.size() > currentShowCount) {
			checkMore.setVisibility(View.VISIBLE);
		} else {
			checkMore.setVisibility(View.GONE);
		}
		initCurrentShopList(showMore);
		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		// The list's height is set to fit its children.
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		payMoneyTitle = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_bottom_total"));
		payMoney = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_bottom_total_price"));
		payMoney.setTextColor(ThemeColors.scarletRed);
		pointsTitle = (TextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_points_title"));
		points = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_points"));
		points.setTextColor(ThemeColors.scarletRed);

		postOrder = (AyButton) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.yxbb_check_order_bottom_post"));
		postOrder.setText("提交");
		
		postOrder.setSpecialBtnByTitleLayoutColor(context, ThemeColors.scarletRed,
				ThemeColors.lightGray, ThemeColors.white);

		// Submit handler. It ignores repeated taps and an empty cart, and stops when the login
		// check reports that login is needed. It then dispatches on payType; any value other than
		// 1 or 2 does nothing.
		postOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				
				if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
					return;
				}
				
				if(LoginUiActivity.needLoginFromLoginActivity(context))
					return;
				
				switch (payType) {
				case 1:
					payByPointOnly();
					break;
				case 2:
					payMoneyAndPoint(ShoppingPeople.shoppingPeople.getBuyShops(), needPayPoint, needPayMoney);
					break;
				}

			}
		});

		// payType 2 shows the money row and displays the required points from the JSON. Every
		// other payType hides the money row and shows the cart price truncated to whole points,
		// for example 150.7 becomes 150. That truncated value is stored in currentPoints for
		// payByPointOnly.
		switch (payType) {
		case 2:
			needPayMoneyLayout.setVisibility(View.VISIBLE);
			needPayMoneyText.setText(needPayMoney + "");
			payMoney.setText(needPayPoint + "");
			break;
		default:
			needPayMoneyLayout.setVisibility(View.GONE);
			currentPoints = (int) ShoppingPeople.shoppingPeople
					.getPriceForBuyShops().doubleValue();
			payMoney.setText(currentPoints + "");
			break;
		}

		// Loads the locally cached user and shows the point balance.
		setLayoutValue();
	}

	/**
	 * Points-only purchase. It compares the balance with currentPoints and requests an order
	 * number. It then marks the cart as bought and posts the order serial to the notify URL. On
	 * success it saves the user info with this module as the callback, which leads to
	 * afterGetUserInfo.
	 */
	private void payByPointOnly() {
		int AllMonwyCount = 0;
		try {
			// The balance is cast to int, so 99.9 points counts as 99 and fails against a cost of
			// 100. If currentInfo is null, the exception is caught and the balance stays 0, so any
			// positive cost is rejected.
			AllMonwyCount = (int) currentInfo.getMainBonusPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AllMonwyCount < currentPoints) {
			AyDialog.showSimpleMsgOnlyOk(context, "积分不足");
			return;
		}
		ShoppingPeople.shoppingPeople
				.getOrderNumberByPoint(context, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String responseData) {
						String orderNumber = null;
						try {
							JSONObject json = new JSONObject(responseData);
							if (json.has("orderNumber")) {
								orderNumber = json.getString("orderNumber");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (orderNumber == null) {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
							return;
						} else {
							// Called as soon as an order number arrives, before the notify request
							// is sent.
							ShoppingPeople.shoppingPeople
									.put2HasBuyShopsList();

							Task_Body_JsonEntity poneyNotify = new Task_Body_JsonEntity(
									context);
							JSONObject json = new JSONObject();
							try {
								json.put("orderSerial", orderNumber);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							poneyNotify.setRequestUrl(ServerConfig.poneyNotifyUrl, json);
							poneyNotify
									.setResponseListener(new BaseTask.ResponseListener() {

										@Override
										public void onSuccess(
												String responseData) {
											AyDialog.showSimpleMsgOnlyOk(
													context, "兑换成功");
											DalratorLoginAdapter
													.tagEditUserInfo();
											DalratorLoginAdapter.saveUserInfo(
													context, YXBBOrderModule.this);
										}

										@Override
										public void onFailed(String msg) {
											AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
										}
									});
							poneyNotify.execute();
						}
					}

					@Override
					public void onFailed(String msg) {

					}
				});
	}

	/**
	 * Points-plus-money purchase. result is the required points and payMoney is the money amount,
	 * which shadows the TextView field of the same name. After the balance check, it builds the
	 * submit item, chooses the add-order URL from payWayCode, and on success hands the order
	 * number to the Alipay or WeChat flow.
	 */
	private void payMoneyAndPoint(List<Goods> shops, int result, double payMoney) {
		int AllMonwyCount = 0;
		try {
			// Uses the same int truncation and null handling as payByPointOnly: a missing user
			// leaves the balance at 0.
			AllMonwyCount =  (int) currentInfo.getMainBonusPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AllMonwyCount < result) {
			AyDialog.showSimpleMsgOnlyOk(context, "积分不足");
			return;
		}

		OrderSubmitItem item = MakeProductOrderTask.getOrderSubmitItem(shops,
				result, null);

		SuyunSubmitTask task = new SuyunSubmitTask(context, item);
		task.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
		// An Alipay code selects the Alipay URL and a WeChat code selects the WeChat URL. Any
		// other code selects the cash URL.
		if (PayModuleItem.payWay_alipay(payWayCode)) {
			task.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
		} else if (PayModuleItem.payWay_weixin(payWayCode)) {
			task.setRequestUrl(ServerConfig.weixinPayAddUrl);
		} else {
			task.setRequestUrl(ServerConfig.cashAddUrl);
		}
		
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			@Override
			public void onSuccess(String responseData, double needPayMoneyCount) {

				try {
					JSONObject json = new JSONObject(responseData);

					if (json.has("orderNumber")) {
						orderNumber = json.getString("orderNumber");
					}

					// Payment starts only when a non-empty order number was parsed. The order name
					// is taken from the first cart item, so shops must not be empty; the submit
					// handler already returns on an empty cart.
					if (orderNumber != null && !orderNumber.equals("")) {
						String orderName = shops.get(0).getGoodsName();
						ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
						if (PayModuleItem.payWay_alipay(payWayCode)) {
							// The context is cast to Activity for the Alipay SDK, so this module
							// must be hosted in an Activity.
							Fiap pay = new Fiap((Activity) context, orderNumber, orderName, true);
							pay.setAlipayListener(new  Fiap.AlipayListener(){

								@Override
								public void onCancel() {
									AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
								}

								@Override
								public void onFailed() {
									AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
								}

								@Override
								public void onSuccess() {
							 		// After a successful payment, the user's tap on OK closes the
							 		// current screen.
							 		AyDialog.showSimpleMsgOnlyOk(context, "预约支付成功!", new AyDialog.AyDialogListener(){

										@Override
										public void afterClick() {
											ActivityStack.popAndFinish();
										}
							 		});
								}
							});

							// Charges the money part passed in from the intent data; needPayMoneyCount is
							// the client's cart total, which includes the part paid in points.
							pay.android_pay(payMoney);
						} 
						else if (PayModuleItem.payWay_weixin(payWayCode)) {
							// The WeChat flow receives the whole response body along with the
							// order number.
							WXPayTools.payByWeiXin(context, orderNumber, responseData);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String err) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Refreshes currentInfo from local storage. The points text stays unchanged when no user is
	 * cached.
	 */
	private void setLayoutValue() {
		currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (currentInfo != null) {
			points.setText(currentInfo.getMainBonusPoint() + "");
		}
	}

	/**
	 * When no saved address exists, a prompt is shown in the name field and the phone and address
	 * fields are hidden. Otherwise all three fields are shown and filled.
	 */
	private void updateAddress() {
		AddressInfo info = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (info == null) {
			allInfoName.setText("亲，去完善一下地址信息吧！");
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);
			allInfoName.setText("联系人: " + info.username);
			allInfoPhone.setText(info.phone);
			allInfoAddress.setText("详细地址: " + info.address);
		}
	}

	/**
	 * Callback from saveUserInfo in the points-only path; it resets the title and reloads the
	 * point balance display.
	 */
	@Override
	public void afterGetUserInfo(String responseObject) {
		setTitle("核对订单");
		setLayoutValue();
	}

	/**
	 * After the parent's cleanup, this adds the main layout, the total views and the submit button
	 * to the inherited allViewsInLayout list.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();

		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postOrder);

		if (shopsInfoListView != null)
			shopsInfoListView = null;
	}

	/**
	 * Order matters here: initData must fill payType and the amounts before initMainLayout reads
	 * them.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		initData();
		setTitle("核对订单");
		initMainLayout();
	}

	/**
	 * The address is refreshed on every resume, so edits made in the address screen appear on
	 * return. When login is needed, the login UI is shown and nothing else is refreshed.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		updateAddress();
		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			showLoginUi();
			return;
		} else {
			hideLoginUi();
			setLayoutValue();
			// An empty cart zeroes the total and pops this screen.
			if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
				payMoney.setText("0");
				ActivityStack.popAndFinish();
			}
			
			if (shopsInfoAdapter != null) {
				shopsInfoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
	}

	/**
	 * List adapter over currentGoods. It reuses row views through a SingleItemModuleViewHolder
	 * stored as the view tag. Each row shows the name, quantity, points price, optional tax,
	 * optional attributes and an image.
	 */
	class ShopsInfoAdapter extends BaseAdapter {

		Context context;
		LinearLayout shopMainLayout;
		LinearLayout.LayoutParams params_img;
		int imgSize;

		public ShopsInfoAdapter(Context context) {
			this.context = context;
			// Row images are squares one fifth of the screen width, for example 216 px on a 1080
			// px wide screen.
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
		}

		@Override
		public int getCount() {
			// Row count follows currentGoods, so it changes only after initCurrentShopList refills
			// that list and the adapter is notified.
			return currentGoods.size();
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
			SingleItemModuleViewHolder singleItemModuleHandler;
			// A new row is inflated only when there is no recycled view. The holder's views are
			// looked up once and the holder is stored as the tag; recycled rows read it back
			// instead of searching again.
			if (convertView == null) {
				singleItemModuleHandler = new SingleItemModuleViewHolder();
				shopMainLayout = (LinearLayout) View.inflate(context,
						ResourceIndex.getResourceId("R.layout.check_order_list_item"), null);

				singleItemModuleHandler.txt_title_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_name_context"));
				singleItemModuleHandler.txt_subTitle_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_num_context"));
				singleItemModuleHandler.txt_data_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_price_context"));
				singleItemModuleHandler.tax = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_tax_context"));
				singleItemModuleHandler.tax.setTextColor(Color.GRAY);
				singleItemModuleHandler.spotliveImageView = (SpotliveImageView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_shopimg"));
				singleItemModuleHandler.txt_attrs = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_attrs"));
				singleItemModuleHandler.txt_attrs.setTextColor(Color.GRAY);
				
				shopMainLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				
				singleItemModuleHandler.txt_title_context.setMaxLines(2);
				singleItemModuleHandler.txt_title_context.setEllipsize(TextUtils.TruncateAt.END);
				convertView = shopMainLayout;

				convertView.setTag(singleItemModuleHandler);
			} else {
				singleItemModuleHandler = (SingleItemModuleViewHolder) convertView
						.getTag();
			}

			Goods singleDataTmp = currentGoods.get(position);

			singleItemModuleHandler.txt_title_context.setText(singleDataTmp
					.getGoodsName());
			singleItemModuleHandler.txt_subTitle_context.setText("x"
					+ singleDataTmp.getGoodsNum());
			singleItemModuleHandler.txt_data_context.setText("积分:"
					+ singleDataTmp.getGoodsPrice());
			// The tax line is shown only when SpotLiveEngine.SecretKey equals this literal;
			// otherwise it is hidden.
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY")) {
				singleItemModuleHandler.tax.setVisibility(View.VISIBLE);
				singleItemModuleHandler.tax
						.setText("税:"
								+ ShoppingPeople.RMB
								+ ShoppingPeople.shoppingPeople
										.getSingleGoodsTax(singleDataTmp));
			} else {
				singleItemModuleHandler.tax.setVisibility(View.GONE);
			}

			String attText = ShoppingPeople.shoppingPeople
					.getAttrText(singleDataTmp);
			// A null or empty attribute text hides the attribute row. Because rows are recycled,
			// visibility is set in both branches.
			if (attText == null || "".equals(attText)) {
				singleItemModuleHandler.txt_attrs.setVisibility(View.GONE);
			} else {
				singleItemModuleHandler.txt_attrs.setVisibility(View.VISIBLE);
				singleItemModuleHandler.txt_attrs.setText(attText);
			}

			// Box goods build their image URL with makeImageUrl using parentItem and the
			// "explorer" key. Other goods use makeMerchantsImageUrl with the "pimgthumb" key, and
			// both fall back to ServerConfig.noImageResId.
			if (Goods.isBoxGoods(singleDataTmp)) {
				singleItemModuleHandler.pis = MousekeTools.getImagePis(""
						+ singleDataTmp.getGoodsImageId(), "0",
						ServerConfig.screenSizeKey, "explorer");
				String sImageUrl = MousekeTools.makeImageUrl(
						parentItem, "" + singleDataTmp.getModifyTime(),
						singleItemModuleHandler.pis);
				singleItemModuleHandler.spotliveImageView.setImageUrl(
						singleDataTmp.getHasImage(), sImageUrl,
						singleItemModuleHandler.pis, null, Integer.valueOf(ServerConfig.noImageResId), true);
			} else {
				singleItemModuleHandler.pis = MousekeTools.getImagePis(""
						+ singleDataTmp.getGoodsImageId(), "0",
						ServerConfig.screenSizeKey, "pimgthumb");

				String sImageUrl = MousekeTools.makeMerchantsImageUrl(
						singleDataTmp.getModifyTime(),
						singleItemModuleHandler.pis);
				singleItemModuleHandler.spotliveImageView.setImageUrl(
						singleDataTmp.getHasImage(), sImageUrl,
						singleItemModuleHandler.pis, null, Integer.valueOf(ServerConfig.noImageResId), true);
			}
			return convertView;
		}
	}
}
