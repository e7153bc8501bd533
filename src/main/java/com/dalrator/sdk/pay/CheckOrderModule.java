/*
 * Builds the order-confirmation screen for the goods in the shopping cart: a product list that
 * starts collapsed to a few items, price, tax and postage lines, the receiver address, optional
 * invoice and message fields, and a list of setting rows for payment, delivery time, school and
 * invoice. Tapping a setting row opens an action sheet built from currentStr, and
 * onOtherButtonClick writes the choice into static state fields. Those fields are saved to
 * SpotLiveEngine.userInfo as small JSON strings and copied into ShoppingPeople's static fields,
 * which the payment calls then read. The views are created in setAndStart, and the click handlers
 * and spotliveOnResume rely on them. The confirm button either asks for an order number for cash
 * on delivery or starts online payment through ShoppingPeople.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so that every picker opened by showActionSheet
 * reports the chosen button back to onOtherButtonClick on this instance.
 */
public class CheckOrderModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	LinearLayout mainLayout;

	LinearLayout allInfoLayout;
	SpotliveImageView allInfoImg;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;

	LinearLayout invoiceLayout;
	TextView invoiceTitle;
	AyEditText invoiceContext;

	TextView commentTitle;
	AyEditText commentContext;
	/**
	 * One value drives both the hint text and the LengthFilter on the message field, so changing
	 * it keeps the two in step.
	 */
	private int commentMaxChars = 128;

	RefreshListView cfListView;
	CfInfoAdapter cfInfoAdapter;
	/**
	 * The rows of the settings list, rebuilt by initCfListValue; CfInfoAdapter renders them and
	 * the item click listener dispatches on their name.
	 */
	List<OrderInfoKeyValue> cfList;

	RefreshListView shopsInfoListView;
	ShopsInfoAdapter shopsInfoAdapter;

	public static final int payWayDialog = 0;
	public static final int postGoodsTimeDialog = 1;
	public static final int invoiceInfoDialog = 2;
	public static final int schoolDialog = 3;
	/**
	 * Holds the last opened picker's type (one of the four dialog constants 0 to 3), so
	 * onOtherButtonClick knows how to read the clicked index.
	 */
	private int dialogStyle = 0;
	/**
	 * The picker's button titles, built by initCurrentStr; in the school picker the chosen index
	 * is looked up here to get the stored text.
	 */
	String[] currentStr;
	/**
	 * Example: with 5 goods in the cart, the collapsed list shows the first 3, and expanding shows
	 * all 5.
	 */
	private static final int currentShowCount = 3; // 收起时显示的商品个数

	public static final String PAYWAY_alipay = "支付宝快捷支付";
	public static final String PAYWAY_Cash_on_delivery = "货到付款";
	public static final String PAYWAY_yinlian = "银联支付";
	public static final String PAYWAY_weixin = "微信支付";
	/**
	 * Per-instance flag, not saved to preferences, so each new module starts with online payment;
	 * set only from the payment picker in the builds that offer cash on delivery.
	 */
	private boolean cash_on_delivery = false;
	public static final String POSTWAY_weekend = "周末配送";
	public static final String POSTWAY_workingday = "工作日配送";
	public static final String POSTWAY_allday = "工作日或周末配送";
	public static final String FAPIAO_no = "不开发票";
	public static final String FAPIAO_geren = "个人";
	public static final String FAPIAO_gongsi = "公司";

	LinearLayout showMoreView;
	SpotliveImageView checkMore;
	/**
	 * Expanded/collapsed state of the goods list, flipped by the footer click and passed to
	 * initCurrentShopList.
	 */
	boolean showMore = false;
	LinearLayout.LayoutParams paramsMore;
	String defaultTitle = "请输入发票抬头";
	/**
	 * The full cart as last read from ShoppingPeople; currentGoods is taken from its front.
	 */
	List<Goods> allBuyGoods = new ArrayList<Goods>();

	/**
	 * The slice actually shown by ShopsInfoAdapter; it is cleared and refilled in place, so the
	 * adapter keeps a valid reference.
	 */
	List<Goods> currentGoods = new ArrayList<Goods>();

	/**
	 * Runs before any view exists, so it only prepares data; initMaps must come first because
	 * initCfListValue looks up the row labels in those maps.
	 */
	public CheckOrderModule(Context context) {
		super(context);
		initMaps();
		initCfListValue();
	}

	// 当前map点击回调参数，initMap初始化状态，initCfListValue根据回调改变界面的值
	Map<Integer, String> payMap;
	Map<Integer, String> postMap;
	Map<Integer, String> invoiceMap;

	/**
	 * 1, 支付宝快捷支付 2, 银联支付
	 */
	private void initMaps() {
		// Each map is filled only once per instance because of the null guards, so calling
		// initMaps again leaves them unchanged.
		if (payMap == null) {
			payMap = new HashMap<Integer, String>();

			payMap.put(1, PAYWAY_alipay);
			payMap.put(2, PAYWAY_yinlian);
		}
		if (postMap == null) {
			postMap = new HashMap<Integer, String>();
			// This build offers only two delivery keys (1 and 2), so the static default of 3 has
			// no label here and initCfListValue falls back to 1.
			if (CurrentApp.currentAppIsYuanfang()) {
				postMap.put(1, "极速送达");
				postMap.put(2, "备注时间送达");
			} else {
				postMap.put(1, POSTWAY_weekend);
				postMap.put(2, POSTWAY_workingday);
				postMap.put(3, POSTWAY_allday);
			}
		}
		if (invoiceMap == null) {
			invoiceMap = new HashMap<Integer, String>();
			invoiceMap.put(0, FAPIAO_no);
			invoiceMap.put(1, FAPIAO_geren);
			invoiceMap.put(2, FAPIAO_gongsi);
		}
	}

	/**
	 * Rebuilds showList for the requested picker type and copies it into currentStr, the array
	 * handed to the action sheet; an unknown type gives an empty array.
	 */
	private void initCurrentStr(int whichDialog) {

		showList = new ArrayList<String>();
		switch (whichDialog) {
		case payWayDialog:
			showList.add(PAYWAY_alipay);
			// The second payment option is added only when the engine's secret key equals this one
			// fixed value, which shifts the index of any later option.
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_A")) {
				showList.add(PAYWAY_yinlian);
			}
			
			// Cash on delivery goes last, so it sits at index 1 unless the second payment option
			// was also added.
			if (CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsTest()) {
				showList.add(PAYWAY_Cash_on_delivery);
			}
			break;
		case postGoodsTimeDialog:
			if (CurrentApp.currentAppIsYuanfang()) {
				showList.add("极速送达");
				showList.add("备注时间送达");
			} else {
				showList.add(POSTWAY_weekend);
				showList.add(POSTWAY_workingday);
				showList.add(POSTWAY_allday);
			}
			break;
		case invoiceInfoDialog:
			showList.add(FAPIAO_no);
			showList.add(FAPIAO_geren);
			showList.add(FAPIAO_gongsi);
			break;
		// School options are plain strings; the chosen text itself, not an index, is what gets
		// stored.
		case schoolDialog:
			showList.add("哈尔滨工业大学");
			showList.add("哈尔滨商业大学");
			showList.add("哈尔滨理工大学");
			showList.add("哈尔滨师范大学江北校区");
			showList.add("其它");
			break;
		default:
			break;
		}
		// toArray with a sized array fills and returns that same array, so currentStr ends up
		// holding exactly the list's items in order.
		int size = showList.size();
		currentStr = new String[size];
		currentStr = showList.toArray(currentStr);
	}

	/**
	 * Re-reads the cart on every call, so it reflects changes made elsewhere; with needShowMore
	 * false it keeps at most currentShowCount items.
	 */
	private void initCurrentShopList(boolean needShowMore) {

		currentGoods.clear();
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int currentSize = allBuyGoods.size();
		if (!needShowMore && currentSize > currentShowCount) {
			currentSize = currentShowCount;
		}
		for (int i = 0; i < currentSize; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	/**
	 * Finds the footer inside mainLayout, so it can only run after initMainLayout has inflated the
	 * layout.
	 */
	private void initFootView() {

		showMoreView = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_show_more"));

		// The expand icon is a square one twentieth of the screen height, e.g. 96 px on a 1920 px
		// tall screen.
		int viewHeight = SpotliveTabBarRootActivity.getScreenHeight() / 20;
		paramsMore = new LinearLayout.LayoutParams(viewHeight, viewHeight);

		checkMore = (SpotliveImageView) showMoreView
				.findViewById(ResourceIndex.getResourceId("R.id.show_more_img"));
		checkMore.setLayoutParams(paramsMore);
		checkMore.setVisibility(View.VISIBLE);
		checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));
		showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble gates every handler here so a quick second tap does
				// not toggle twice.
				if (AvoidDoubleClick.clickAble()) {
					if (!showMore) {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_up"));
						showMore = true;
					} else {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));
						showMore = false;
					}
					// The shown slice is rebuilt from the cart, the list height is recomputed, and
					// the adapter is told the data changed, so the list grows or shrinks.
					initCurrentShopList(showMore);

					MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
					shopsInfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Inflates the whole screen, binds every view, fills the totals and wires the address, confirm
	 * and settings-row click handlers; later methods assume these views exist.
	 */
	private void initMainLayout() {

		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.shopping_check_order_layout"), null);
		// The params used here is the inherited field; the local params declared further down is
		// not yet in scope.
		currentLayout.addView(mainLayout, params);

		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info"));
		allInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editReceiveAddress();
				}
			}
		});
		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(ResourceIndex.getResourceId("R.drawable.order_edit_address"));

		// The address icon is a square one tenth of the screen width, e.g. 108 px on a 1080 px
		// wide screen.
		int viewHeight = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				viewHeight, viewHeight);
		allInfoImg.setLayoutParams(params);

		allInfoName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));

		invoiceLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_invoiceInfo"));
		invoiceTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_invoiceInfo_title"));
		invoiceContext = (AyEditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_invoiceInfo_context"));
		invoiceTitle.setText("发票抬头:");

		commentTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_comment_title"));
		commentContext = (AyEditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_comment_context"));
		commentTitle.setText("留言内容");
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				commentMaxChars) });

		cfListView = (RefreshListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_Configuration_info_list"));

		shopsInfoListView = (RefreshListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_shops_info_list"));

		// The cart must be read before the icon visibility check, and initFootView must run before
		// it because checkMore is created there.
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		initFootView();

		if (allBuyGoods.size() > currentShowCount) {
			checkMore.setVisibility(View.VISIBLE);
		} else {
			checkMore.setVisibility(View.GONE);
		}

		// The list starts collapsed because showMore is false on a new instance.
		initCurrentShopList(showMore);

		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		payMoneyTitle = (PayTextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_bottom_total"));
		payMoney = (PayTextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_bottom_total_price"));
		payMoney.setTextColor(ThemeColors.scarletRed);
		postAge = (PayTextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_bottom_postage"));
		payTax = (PayTextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_bottom_tax"));
		payTax.setTextColor(Color.GRAY);

		// This local list shadows the field of the same name and is used only for the tax sums.
		List<Goods> allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		double goodsTaxNeedToPay = ShoppingPeople.shoppingPeople
				.getGoodsTaxNeedToPay(allBuyGoods);
		double exemptedTaxGoodsTax = ShoppingPeople.shoppingPeople
				.getGoodListTax(allBuyGoods);

		String tax_info = "";
		// Example: tax due 0 and exempted tax 12.5 gives the RMB-prefixed exemption note with
		// 12.5; tax due 8 gives the tax-included note with 8; both zero hides the line.
		if (goodsTaxNeedToPay - 0 == 0) {
			if (exemptedTaxGoodsTax > 0) {
				tax_info = "(免税" + ShoppingPeople.RMB
						+ exemptedTaxGoodsTax + ")";
			} else {
				payTax.setVisibility(View.GONE);
			}
		} else if (goodsTaxNeedToPay - 0 > 0) {
			payTax.setVisibility(View.VISIBLE);
			tax_info = "(含税" 
					+ ShoppingPeople.RMB
					+ goodsTaxNeedToPay+ ")";
		}
		payTax.setText(tax_info);
		// A positive postage is shown in black with its amount; zero or less shows the
		// free-shipping label in red.
		Double postAge_double = ShoppingPeople.shoppingPeople
				.getTotalMoneyForPostageOfBuyShops();
		if (postAge_double > 0) {
			postAge.setText(" 邮费: " + ShoppingPeople.RMB
					+ postAge_double);
			postAge.setTextColor(Color.BLACK);
		} else {
			postAge.setText(" 包邮");
			postAge.setTextColor(ThemeColors.scarletRed);
		}

		postOrder = (AyButton) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_bottom_post"));
		postOrder.setText("确认订单");
		postOrder.setDefaultView(context);
		postOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// With an empty cart the tap does nothing, and a needed login also stops here
					// before any order data is touched.
					if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
						return;
					}
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					// With needToast true, saveInvoice rejects an empty invoice title or one equal
					// to the hint text and shows a toast, so the order is not sent.
					if (!saveInvoice(true))
						return;

					// In this build a school must have been picked from the school row before the
					// order can be sent.
					if (CurrentApp.currentAppIsXiaoxiongyang()) {
						if (ShoppingPeople.order_comment_choose_school
								.equals("")) {
							AyDialog.showSimpleMsgOnlyOk(context, "请选择学校");
							return;
						}
					}

					// The message is copied to ShoppingPeople before the cash-on-delivery prefix
					// is added, and the field is cleared so it does not carry over.
					ShoppingPeople.order_comment = commentContext.getText()
							.toString().trim();
					commentContext.setText("");

					// Example: an empty message becomes just the cash-on-delivery label; "call
					// first" becomes the label, " - ", then "call first".
					if (cash_on_delivery) { //走货到付款流程
						if (ShoppingPeople.order_comment.equals("")) {
							ShoppingPeople.order_comment = "货到付款";
						} else {
							ShoppingPeople.order_comment = "货到付款" + " - "
									+ ShoppingPeople.order_comment;
						}
						ShoppingPeople.shoppingPeople
						.getOrderNumber(
								context,
								new GoodsOrderNumberTask.PayResponseListener() {

									@Override
									public void onFailed(
											String currentInfo) {
									}

									@Override
									public void onSuccess(
											String response, Object gson) {
										// The order number comes from the response's orderSN
										// field; the gson argument is cast to a JSONObject and
										// extended before it is handed on.
										String orderNumber = null;
										try {
											JSONObject json = new JSONObject(
													response);
											if (json.has("orderSN"))
												orderNumber = json
														.getString("orderSN");
											JSONObject jsonObject2 = (JSONObject) gson;
											// The order time is stored in seconds since the epoch,
											// not milliseconds.
											long orderTimeLong = System
													.currentTimeMillis() / 1000;
											jsonObject2
													.put("orderTime",
															orderTimeLong);
											jsonObject2.put(
													"orderNumber", orderNumber);

											ShoppingPeople.shoppingPeople
											.showPayCallBackModule(jsonObject2
													.toString());
											
											// After handing over to the pay callback module, this
											// screen's activity is popped.
											ActivityStack.popAndFinish();
										} catch (Exception e) {
										}
									}
								});
					} else {
					// Online payment path: ShoppingPeople.payForGoods gets a new progress dialog
					// and reads the pay way, delivery time and invoice values copied into
					// ShoppingPeople earlier.
					dialog = new CustomProgressDialog(
							context, 0);
					ShoppingPeople.shoppingPeople.payForGoods(context, dialog);
					}
				}
			}
		});

		payMoney.setText(ShoppingPeople.RMB
				+ ShoppingPeople.shoppingPeople.getPriceForBuyShops());

		cfInfoAdapter = new CfInfoAdapter(context);
		cfListView.setAdapter(cfInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(cfListView);
		
		// Each row's title decides which picker opens, so the titles here must match those set in
		// initCfListValue exactly.
		cfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long positionInAdapter) {
				if (AvoidDoubleClick.clickAble()) {
					// Header views count in the click position, so they are subtracted to index
					// into cfList; e.g. with one header, position 2 is row 1.
					int positionIndex = position - cfListView.getHeaderViewsCount();
					String clickTitle = cfList.get(positionIndex).name;

					if (clickTitle.equals("支付方式")) {
						editPayWay();
					} else if (clickTitle.equals("送货时间")) {
						editPostTime();
					} else if (clickTitle.equals("选择学校")) {
						editChooseSchool();
					} else if (clickTitle.equals("发票信息")) {
						editInvoiceInfo();
					}
				}

			}
		});
	}

	/**
	 * Rebuilds the setting rows from the current static state and copies each state into
	 * ShoppingPeople, so after any change the shown rows and the values used for payment agree.
	 */
	private void initCfListValue() {
		if (cfList == null) {
			cfList = new ArrayList<OrderInfoKeyValue>();
		}
		cfList.clear();

		OrderInfoKeyValue cfValue1 = new OrderInfoKeyValue();
		cfValue1.name = "支付方式"; // + 支付宝或者货到付款
		if (cash_on_delivery) {
			cfValue1.value = PAYWAY_Cash_on_delivery;
		} else {
			// payMap has labels only for keys 1 and 2; the cash-on-delivery label comes from the
			// flag, not from the map.
			cfValue1.value = payMap.get(payStateCurrent);
		}
		ShoppingPeople.payWay = payStateCurrent;

		OrderInfoKeyValue cfValue2 = new OrderInfoKeyValue();
		cfValue2.name = "送货时间"; // 1,周末配送2,工作日配送3,工作日或周末配送这三个中的一个
		// Guards against a saved or default delivery key that this build has no label for, e.g. 3
		// when only 1 and 2 exist.
		if (!postMap.containsKey(postStateCurrent)) {
			postStateCurrent = 1;
		}
		String postMapValue = postMap.get(postStateCurrent);
		ShoppingPeople.postGoodsTime = postStateCurrent;
		cfValue2.value = postMapValue;

		cfList.add(cfValue1);
		cfList.add(cfValue2);
		// The school row is added only in this build; its value starts empty, so the adapter shows
		// the "please choose" hint.
		if (CurrentApp.currentAppIsXiaoxiongyang()) {
			OrderInfoKeyValue cfValue4 = new OrderInfoKeyValue();
			cfValue4.name = "选择学校";
			cfValue4.value = ShoppingPeople.order_comment_choose_school;
			cfList.add(cfValue4);
		}
		
		// This build has no invoice row, so invoice state is not copied into ShoppingPeople here.
		if (!CurrentApp.currentAppIsYuanfang()) {
			OrderInfoKeyValue cfValue5 = new OrderInfoKeyValue();
			cfValue5.name = "发票信息"; // 发票信息
			cfValue5.value = invoiceMap.get(invoiceInfo_currentState);
			ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
			cfList.add(cfValue5);
		}
	}

	/**
	 * Saves only payment and delivery-time choices, each as a one-key JSON object under its own
	 * preference key; other picker types write nothing here.
	 */
	private void saveState2SharedP(int whichDialog) {
		JSONObject body = new JSONObject();
		switch (whichDialog) {
		case payWayDialog:
				try {
					body.put(savePayState_key, payStateCurrent);
					// commit writes synchronously, so the read in getStateFromSharedP right after
					// sees the new value.
					SpotLiveEngine.userInfo.edit().putString(savePayState_sharedp_key, body.toString()).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			break;
		case postGoodsTimeDialog:
				try {
					body.put(savePostState_key, postStateCurrent);
					SpotLiveEngine.userInfo.edit().putString(savePostState_sharedp_key, body.toString()).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * With needToast true it takes the title from the invoice field and checks it; with false it
	 * skips the field and keeps the stored titles. Either way it saves the state and copies it to
	 * ShoppingPeople.
	 */
	private boolean saveInvoice(boolean needToast) {
		if (invoiceInfo_currentState != 0 && needToast) {
			default_Taitou = invoiceContext.getText().toString().trim();
			// The hint text is also rejected, in case it was typed in as the title.
			if (default_Taitou.equals("") || default_Taitou.equals(defaultTitle)) {
				Toast.makeText(context, defaultTitle, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// Only the title for the chosen type is replaced; passing null for the other type keeps
		// its stored title.
		switch (invoiceInfo_currentState) {
		case 0:
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null, null);
			break;
		case 1:
			if (needToast) { 
				taitou_geren = default_Taitou;
			}
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState, taitou_geren, null);
			break;
		case 2:
			if (needToast) { 
				taitou_com = default_Taitou;
			}
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null, taitou_com);
			break;
		}

		// With needToast false, default_Taitou keeps whatever was last read from the field.
		ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
		ShoppingPeople.invoiceInfo_title = default_Taitou;

		return true;
	}

	private void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Each edit method sets dialogStyle before building currentStr and showing the sheet, so the
	 * click callback reads the index against the right list.
	 */
	private void editInvoiceInfo() {
		dialogStyle = invoiceInfoDialog;
		initCurrentStr(dialogStyle);
		showActionSheet();
	}

	private void editPayWay() {
		dialogStyle = payWayDialog;
		initCurrentStr(dialogStyle);
		showActionSheet();
	}

	private void editPostTime() {
		dialogStyle = postGoodsTimeDialog;
		initCurrentStr(dialogStyle);
		showActionSheet();
	}

	private void editChooseSchool() {
		dialogStyle = schoolDialog;
		initCurrentStr(dialogStyle);
		showActionSheet();
	}

	/**
	 * Static fields, so choices outlive this instance and are shared by every instance;
	 * getStateFromSharedP can update them without a module.
	 */
	private static int payStateCurrent = 1; // 1 alipay; 2 yinlian
	private static int postStateCurrent = 3; // 1 weekend; 2 workingday; 3 allday

	/**
	 * Preference keys and JSON field names; readers and writers must use the same pairs.
	 */
	public static final String invoiceInfo = "invoiceInfo";
	public static final String invoiceInfo_state_key = "invoiceInfo_state_key";
	public static final String invoiceInfo_taitou_geren_key = "invoiceInfo_taitou_geren_key";
	public static final String invoiceInfo_taitou_com_key = "invoiceInfo_taitou_com_key";

	public static final String savePayState_sharedp_key = "savePayState_sharedp_key";
	public static final String savePayState_key = "savePayState";
	public static final String savePostState_sharedp_key = "savePostState_sharedp_key";
	public static final String savePostState_key = "savePostState";

	/**
	 * Reads the saved payment or delivery choice back into the static state and ShoppingPeople; a
	 * missing or non-JSON value leaves the current state, and a zero state is bumped to 1.
	 */
	public static void getStateFromSharedP(int whichDialog) {
		String state_payOrPost_json = null;
		int state_payOrPost_1_or_2_or_3 = 0;
		String payPutParamsInJson = savePayState_sharedp_key;
		String postPutParamsInJson = savePostState_sharedp_key;
		switch (whichDialog) {
		case payWayDialog:
			try {
				state_payOrPost_json = SpotLiveEngine.userInfo.getString(payPutParamsInJson, "");
				// The preference default is the empty string, which fails this JSON check, so
				// nothing is parsed before the first save.
				if (MousekeTools.isJsonString(state_payOrPost_json)) {
					JSONObject json = new JSONObject(state_payOrPost_json);	
					state_payOrPost_1_or_2_or_3 = json.getInt(savePayState_key);
					payStateCurrent = state_payOrPost_1_or_2_or_3;
				}
				if (payStateCurrent == 0) {
					payStateCurrent = 1;
				}
				ShoppingPeople.payWay = payStateCurrent;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case postGoodsTimeDialog:
			try {
				state_payOrPost_json = SpotLiveEngine.userInfo.getString(postPutParamsInJson, "");
				if (MousekeTools.isJsonString(state_payOrPost_json)) {
					JSONObject json = new JSONObject(state_payOrPost_json);	
					state_payOrPost_1_or_2_or_3 = json.getInt(savePostState_key);
					postStateCurrent = state_payOrPost_1_or_2_or_3;
				}
				if (postStateCurrent == 0) {
					postStateCurrent = 1;
				}
				ShoppingPeople.postGoodsTime = postStateCurrent;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		AyLog.d("当前状态", "postStateCurrent = " + postStateCurrent);
		AyLog.d("当前状态", "payStateCurrent = " + payStateCurrent);
	}

	
	/**
	 * Loads invoice state and both titles from preferences; the state is read first, so it is kept
	 * even when a later title lookup throws and the titles are left unchanged.
	 */
	private static void getInvoiceInfoStateFromSharedP() {
		String strGson = SpotLiveEngine.userInfo.getString(invoiceInfo, "");
		JSONObject json;
		try {
			// When nothing has been stored the empty string fails to parse, and all three static
			// values stay as they were.
			json = new JSONObject(strGson);
			invoiceInfo_currentState = json.getInt(invoiceInfo_state_key);
			taitou_geren = json.getString(invoiceInfo_taitou_geren_key);
			taitou_com = json.getString(invoiceInfo_taitou_com_key);
			if (invoiceInfo_currentState == 0) {
				invoiceInfo_currentState = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private static int invoiceInfo_currentState = 0; //0 不开发票
	public static String taitou_geren;
	public static String taitou_com;
	/**
	 * The title last read from the invoice field; saveInvoice copies it into the per-type title
	 * and into ShoppingPeople.
	 */
	public static String default_Taitou = "";
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * Writes state and both titles as one JSON object; a null argument falls back to the stored
	 * static title, e.g. saving a company title keeps the earlier personal one.
	 */
	private void saveInvoiceInfoState2SharedP(int state, String geren, String com) {
		JSONObject body = new JSONObject();
		try {
			body.put(invoiceInfo_state_key, state);
			if (geren != null) {
				body.put(invoiceInfo_taitou_geren_key, geren);
			}
			else {
				body.put(invoiceInfo_taitou_geren_key, taitou_geren);
			}
			if (com != null) {
				body.put(invoiceInfo_taitou_com_key, com);
			}
			else {
				body.put(invoiceInfo_taitou_com_key, taitou_com);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpotLiveEngine.userInfo.edit().putString(invoiceInfo, body.toString()).commit();
	}
	
	/**
	 * Turns the clicked index into state for the open picker, then saves it, reads it back,
	 * rebuilds the rows and refreshes the invoice section.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (dialogStyle) {
		case 0:

			switch (index) { // 1 alipay; 2 yinlian
			case 0:
				payStateCurrent = 1;
				if (CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsTest()) {
					cash_on_delivery = false;
				}
				break;
			case 1:
				// Outside the cash-on-delivery builds, index 1 is the second payment option; in
				// those builds index 1 turns on cash on delivery and keeps pay state 1.
				if (!CurrentApp.currentAppIsYuanfang() && !CurrentApp.currentAppIsTest()) {
					payStateCurrent = 2;
				} else {
					cash_on_delivery = true;
					payStateCurrent = 1;
				}
				break;
			}
			break;
		case 1:
			// 1 weekend; 2 workingday; 3 allday
			switch (index) {
			case 0:
				postStateCurrent = 1;
				break;
			case 1:
				postStateCurrent = 2;
				break;
			case 2:
				postStateCurrent = 3;
				break;
			}
			break;
		case 2:
			switch (index) {
			case 0:
				invoiceInfo_currentState = 0;
				break;
			case 1:
				invoiceInfo_currentState = 1;
				break;
			case 2:
				invoiceInfo_currentState = 2;
				break;
			}
			// Saves the new invoice type without checking the field, because the title cannot be
			// typed until the section becomes visible.
			saveInvoice(false);
			break;
		case 3:
			// The school is stored by its text from currentStr at the clicked index.
			ShoppingPeople.order_comment_choose_school = currentStr[index];
			break;
		}


		// Save comes before reading back so the static state and ShoppingPeople match what is
		// stored, and initCfListValue then shows that state.
		saveState2SharedP(dialogStyle);
		getStateFromSharedP(dialogStyle);
		initCfListValue();
		if (cfInfoAdapter != null) {
			cfInfoAdapter.notifyDataSetChanged();
		}
		
		// Re-reads invoice preferences so the title field appears or hides for the new type.
		showInvoice();
		
	}

	/**
	 * The context must be a FragmentActivity for the cast to give a fragment manager; the sheet
	 * uses currentStr as its buttons and this class as its listener.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	PayTextView payMoneyTitle;
	PayTextView payMoney;
	PayTextView postAge;
	PayTextView payTax;
	AyButton postOrder;


	/**
	 * One setting row: name is both the displayed title and the key the click listener dispatches
	 * on; value is the current choice's label.
	 */
	class OrderInfoKeyValue {
		public String name;
		public String value;
	}

	/**
	 * Renders cfList and reads it on each call, so notifyDataSetChanged after initCfListValue is
	 * enough to refresh.
	 */
	class CfInfoAdapter extends BaseAdapter {
		Context context;

		public CfInfoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cfList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		LinearLayout itemLayout;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows keep their child views in the tag holder, so only the texts and icon are
			// reset for each position.
			SingleItemModuleViewHolder holder = null;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();

				itemLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex.getResourceId("R.layout.shopping_check_order_cf_info_list_item"),
								null);

				holder.txt_title = (TextView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
				holder.txt_subTitle = (TextView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_currentstate"));
				holder.spotliveImageView = (SpotliveImageView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_img"));
				itemLayout
						.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));

				convertView = itemLayout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			OrderInfoKeyValue keyValue = cfList.get(position);
			holder.txt_title.setText(keyValue.name);

			String value = keyValue.value;
			// An empty value gets the "please choose" hint, which shows because the text set next
			// is empty.
			if (value != null && value.equals("")) {
				holder.txt_subTitle.setHint("请选择");
			}

			holder.txt_subTitle.setText(keyValue.value);

			holder.spotliveImageView
					.setImageResource(ResourceIndex.getResourceId("R.drawable.vanilla_right"));

			return convertView;
		}

	}

	List<String> showList;

	/**
	 * Renders currentGoods, the possibly collapsed slice, not the whole cart.
	 */
	class ShopsInfoAdapter extends BaseAdapter {
		Context context;

		public ShopsInfoAdapter(Context context) {
			this.context = context;
			// The image size is one fifth of the screen width, e.g. 216 px on a 1080 px wide
			// screen.
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
		}

		@Override
		public int getCount() {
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

		LinearLayout shopMainLayout;
		int imgSize;
		LinearLayout.LayoutParams params_img;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SingleItemModuleViewHolder holder = null;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				shopMainLayout = (LinearLayout) View
						.inflate(context,
								ResourceIndex.getResourceId("R.layout.check_order_list_item"), null);
				holder.txt_title_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_name_context"));
				holder.txt_subTitle_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_num_context"));
				holder.txt_data_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_price_context"));
				holder.tax = (TextView) shopMainLayout.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_tax_context"));
				holder.spotliveImageView = (SpotliveImageView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_shopimg"));
				holder.txt_attrs = (TextView) shopMainLayout.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_attrs"));
				shopMainLayout
						.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));

				holder.txt_title_context.setMaxLines(2);
				holder.txt_title_context.setEllipsize(TextUtils.TruncateAt.END);
				convertView = shopMainLayout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Goods goods = currentGoods.get(position);

			holder.txt_title_context.setText(goods.getGoodsName());
			holder.txt_subTitle_context.setText("x"
					+ goods.getGoodsNum());
			holder.txt_data_context.setText(ShoppingPeople.RMB
					+ goods.getGoodsPrice());
			// The per-item tax line appears only when the engine's secret key equals this other
			// fixed value.
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
				holder.tax.setVisibility(View.VISIBLE);
				holder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods));
			} else {
				holder.tax.setVisibility(View.GONE);
			}
			
			String attrText = ShoppingPeople.shoppingPeople.getAttrText(goods);
			if (attrText != null && !"".equals(attrText)) {
				holder.txt_attrs.setVisibility(View.VISIBLE);
				holder.txt_attrs.setText(attrText);
			} else {
				holder.txt_attrs.setVisibility(View.GONE);
			}
			
			// Box goods build their image URL from parentItem with the "explorer" size key; other
			// goods use the merchant URL builder with "pimgthumb".
			if (Goods.isBoxGoods(goods)) {
				holder.pis = MousekeTools.getImagePis(goods
						.getGoodsImageId()
						+ "", 0 + "",
						AppHelper.screenSizeKey, "explorer");
				String url = MousekeTools.makeImageUrl(
						parentItem, goods.getModifyTime() + "",
						holder.pis);
				holder.spotliveImageView.setImageUrl(
						goods.getHasImage(), url,
						holder.pis, null,
						AppHelper.noImageResId, true);
			} else {
				holder.pis = MousekeTools.getImagePis(goods
						.getGoodsImageId()
						+ "",
						0 + "",
						AppHelper.screenSizeKey,
						"pimgthumb");
				String url = MousekeTools.makeMerchantsImageUrl(
						goods.getModifyTime(),
						holder.pis);
				holder.spotliveImageView.setImageUrl(
						goods.getHasImage(), url,
						holder.pis, null,
						AppHelper.noImageResId, true);
			}
			
			return convertView;
		}

	}

	/**
	 * setAndStart builds the screen; showInvoice must follow initMainLayout because it uses the
	 * invoice views created there.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("核对订单");

		initMainLayout();
		showInvoice();
	}

	/**
	 * Without a saved address only the placeholder label shows; with one, name, phone and full
	 * address are filled and made visible.
	 */
	private void updateAddress() {
		AddressInfo addressInfoFromShared = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (addressInfoFromShared == null) {
			allInfoName.setText("收货人地址");
			
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);
			
			allInfoName.setText("联系人: " + addressInfoFromShared.username);
			allInfoPhone.setText(addressInfoFromShared.phone);
			allInfoAddress.setText("详细地址: " + addressInfoFromShared.address);
		}
		
	}

	/**
	 * Hands the main views to the inherited allViewsInLayout list after the parent's cleanup, then
	 * drops list references and clears the rows.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postAge);
		allViewsInLayout.add(postOrder);

		if (cfListView != null) {
			cfListView = null;
		}
		if (shopsInfoListView != null) {
			shopsInfoListView = null;
		}

		if (cfList != null) {
			cfList.clear();
			cfList = null;
		}

	}

	private CustomProgressDialog dialog;

	/**
	 * On return, an emptied cart zeroes the total and closes the screen; otherwise the goods list
	 * and the address are refreshed, for example after the address screen was used.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
			payMoney.setText(ShoppingPeople.RMB + "0");
			ActivityStack.popAndFinish();
		}

		if (shopsInfoAdapter != null) {
			shopsInfoAdapter.notifyDataSetChanged();
		}
		updateAddress();
	}
	
	/**
	 * Reads invoice state from preferences first, so the section matches what is stored; type 0
	 * hides it, 1 or 2 fills the field with that type's saved title.
	 */
	private void showInvoice() {
		getInvoiceInfoStateFromSharedP();
		if (invoiceInfo_currentState == 0) {
			invoiceLayout.setVisibility(View.GONE);
		} else {
			invoiceLayout.setVisibility(View.VISIBLE);
		}
		invoiceTitle.setText("发票抬头:");
		if (invoiceInfo_currentState == 1) {
			invoiceContext.setText(taitou_geren);
		} else if (invoiceInfo_currentState == 2) {
			invoiceContext.setText(taitou_com);
		}
		invoiceContext.setHint(defaultTitle);
		invoiceContext.setEnabled(true);
	}
}
