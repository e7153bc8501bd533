/*
 * Runs the order confirmation screen for a shopping cart. It shows the goods being bought,
 * collapsed to two rows unless expanded, then rows for payment, invoice and coupon, and a choice
 * of whether an installation store and time are needed. Totals come from the static cart
 * `ShoppingPeople.shoppingPeople`, the static coupon `UserInfoCouponListModule.chooseCoupon` and
 * the static store `SubsidyShopsModule.selectShop`, all shared with other screens. Every view
 * field is created in initMainLayout, which only setAndStart calls, so setAndStart must run before
 * spotliveOnResume or any click handler. The buy button validates store, time, login and invoice
 * title, fills `SubsidyOrderClass.currentSubsidyOrderClass` and hands payment to the cart. Invoice
 * and payment choices persist as JSON strings in `SpotLiveEngine.userInfo`.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.CheckOrderModule;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.clean.CleanOrder;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;
import com.dalrator.sdk.ui.module.userinfo.coupon.ProductsBandCoupon;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetUserInfoInterface so afterGetUserInfo can fill in the coupon row, and
 * ActionSheetListener so onOtherButtonClick receives the payment or invoice choice picked in the
 * sheet.
 */
public class SubsidyOrderModule extends SpotliveModule implements
		GetUserInfoInterface, ActionSheet.ActionSheetListener {

	BaseListView cfListView;

	/**
	 * These row objects are the same instances stored in cfList. The row click handler tells rows
	 * apart by reference, so initCfListValue always recreates all three together with the list.
	 */
	OrderInfoKeyValue pay;
	OrderInfoKeyValue youhui;
	OrderInfoKeyValue fapiao;
	TextView commentTitle;

	AyEditText commentContext;

	UpdateUiHander updateCfListHander;

	PayTextView payMoneyTitle;
	PayTextView payMoney;
	AyButton postOrder;
	PayTextView goodsPrice;
	PayTextView youhuiquan;
	PayTextView serviceMoney;
	PayTextView serviceMoneyTitle;
	BaseListView shopsInfoListView;

	/**
	 * Rows shown by CfInfoAdapter, in the order pay, fapiao (absent in the Meimei app) and youhui.
	 */
	List<OrderInfoKeyValue> cfList;
	LinearLayout mainLayout;

	LinearLayout installLayout;

	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;
	LinearLayout allInfoLayout;

	// 所有发票相关代码
	LinearLayout invoiceLayout;
	TextView invoiceTitle;
	AyEditText invoiceContext;
	/**
	 * Keys 0, 1 and 2 match the values of invoiceInfo_currentState, so a state can be looked up
	 * directly to get the row text.
	 */
	Map<Integer, String> invoiceMap;
	// 所有支付方式相关代码
	Map<Integer, String> payMap;
	// 所有邮寄方式相关代码
	Map<Integer, String> postMap;

	// 本页所有actionsheet相关代码
	private int dialogStyle = 0;
	// 支付方式 payStateCurrent

	private static int payStateCurrent = 1;// 逻辑代码例如 1代表支付宝快捷支付 2代表银联支付
	/**
	 * Static, so the choice is shared by every instance of this screen.
	 * getInvoiceInfoStateFromSharedP overwrites it with the persisted value whenever showInvoice
	 * runs.
	 */
	private static int invoiceInfo_currentState = 0; // 逻辑代码 0 代表不开发票 1代表个人
														// 2代表单位

	CfInfoAdapter cfInfoAdapter;
	/**
	 * Titles passed to the action sheet. The index received in onOtherButtonClick is a position in
	 * this array, interpreted according to dialogStyle.
	 */
	String[] currentStr;
	List<String> showList;

	Drawable sf_select_red;
	Drawable sf_select_gray;
	/**
	 * Bounds for the install radio drawables, since setCompoundDrawables draws with the bounds
	 * already set on each drawable; for example, a 1080-pixel-wide screen gives 83 pixels.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;
	/**
	 * Starts false; setAndStart passes it to chooseInstallWay so the indicators, store row and
	 * totals match it.
	 */
	private boolean install; // 标识 true 安装 false 不安装

	TextView subsidy_installation;
	TextView subsidy_no_installation;
	LinearLayout.LayoutParams paramsMore;
	LinearLayout showMoreView;
	SpotliveImageView checkMore;

	/**
	 * Used both in the comment hint text and in the LengthFilter, so the two stay in step.
	 */
	private static final int commentMaxChars = 128;
	private boolean isServiceProduct = false;

	TextView getTime_title;
	TextView getTime_context;
	TextView getDate_context;
	TextView yue_title;
	TextView yue_context;
	/**
	 * Minimum number of whole hours between now and the chosen installation time, checked in
	 * chooseTimeIsRight.
	 */
	private static final int delayHours = 1;
	private CustomProgressDialog dialog;

	LinearLayout subsidy_shop;

	// 根据是否安装显示安装门店
	private void checkShowSubsidyShop() {
		// The store picker row is only relevant when installation is chosen.
		if (install) {
			subsidy_shop.setVisibility(View.VISIBLE);
		} else {
			subsidy_shop.setVisibility(View.GONE);
		}
	}

	// 选择是否安装
	private void chooseInstallWay(boolean install_) {
		// Stores the flag first, because checkShowSubsidyShop and getTotalMoney both read the
		// field rather than the argument. The installation price only enters the total while
		// install is true.
		this.install = install_;
		if (install_) {
			subsidy_installation.setCompoundDrawables(sf_select_red, null, null,
					null);
			subsidy_no_installation.setCompoundDrawables(sf_select_gray, null,
					null, null);
		} else {
			subsidy_installation.setCompoundDrawables(sf_select_gray, null,
					null, null);
			subsidy_no_installation.setCompoundDrawables(sf_select_red, null,
					null, null);
		}
		checkShowSubsidyShop();
		updateTotalMoney();
	}

	/**
	 * Writes the time as "-HH-mm" with a leading dash so it can be appended directly after the
	 * date text to form "yyyy-MM-dd-HH-mm"; for example, 9:05 becomes "-09-05".
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			StringBuffer buffer = new StringBuffer();
			// Values below 10 get a leading zero so that the SimpleDateFormat pattern used in
			// getTime parses fixed two-digit fields.
			if (hourOfDay < 10) {
				String hour = hourOfDay + "";
				buffer.append("0").append(hour);
			} else {
				buffer.append(hourOfDay + "");
			}
			StringBuffer buffer2 = new StringBuffer();
			if (minute < 10) {
				String min = minute + "";
				buffer2.append("0").append(min);
			} else {
				buffer2.append(minute + "");
			}

			String time = "-" + buffer.toString() + "-" + buffer2.toString();
			getTime_context.setText(time);

		}
	};

	/**
	 * Writes the date as "yyyy-MM-dd", which the time text is later appended to.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so index 0 becomes "01" and index 11 becomes "12".
			int mon = monthOfYear + 1;
			StringBuffer buffer = new StringBuffer();
			if (mon < 10) {
				String string = mon + "";
				buffer.append("0").append(string);
			} else {
				buffer.append(mon + "");
			}
			StringBuffer buffer2 = new StringBuffer();
			if (dayOfMonth < 10) {
				String string = dayOfMonth + "";
				buffer2.append("0").append(string);
			} else {
				buffer2.append(dayOfMonth + "");
			}
			String date = year + "-" + buffer.toString() + "-"
					+ buffer2.toString();
			getDate_context.setText(date);
		}
	};

	/**
	 * Serves as the invoice title hint and as a rejected value in saveInvoice, so typing exactly
	 * this text counts as no title.
	 */
	String defaultTitle = "请输入发票抬头";

	/**
	 * initMaps must run before initCfListValue, which looks up the payment and invoice texts in
	 * those maps. A coupon left over from an earlier order is cleared so the new total starts
	 * without a discount.
	 */
	public SubsidyOrderModule(Context context) {
		super(context);
		initMaps();
		initCfListValue();
		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}
	}

	// 弹出窗
	private DatePickerDialog createDateDialog() {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		DatePickerDialog picker = new DatePickerDialog(context, dateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		return picker;
	}

	private TimePickerDialog createTimeDialog() {
		Calendar c = Calendar.getInstance();
		// The final true selects a 24-hour picker, so hourOfDay in timeSetListener ranges from 0
		// to 23.
		TimePickerDialog timePickerDialog = new TimePickerDialog(context,
				timeSetListener, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), true);
		return timePickerDialog;
	}

	private void showTimeDialog() {
		TimePickerDialog dialog = createTimeDialog();
		dialog.show();
	}

	private void showDialog() {
		DatePickerDialog dialog = createDateDialog();
		dialog.show();
	}

	/**
	 * allBuyGoods points at the cart's own list; currentGoods is the possibly shortened copy that
	 * ShopsInfoAdapter displays.
	 */
	List<Goods> allBuyGoods = new ArrayList<Goods>();
	List<Goods> currentGoods = new ArrayList<Goods>();
	/**
	 * Set by afterGetUserInfo. The coupon row only opens the coupon list while this is true.
	 */
	boolean hasCoupons = false;

	/**
	 * Rebuilds currentGoods from a fresh read of the cart. When collapsed it keeps at most
	 * currentShowCount items. For example, 5 goods show 2 collapsed and 5 expanded, while 1 good
	 * shows 1 either way.
	 */
	private void initCurrentShopList(boolean showMore) {
		currentGoods.clear();
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int size = allBuyGoods.size();

		if (!showMore && size > currentShowCount) {
			size = currentShowCount;
		}
		for (int i = 0; i < size; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	/**
	 * Sets up the expand/collapse footer. The arrow is sized to one twentieth of the screen
	 * height, and each click toggles showMore, swaps the arrow image, rebuilds currentGoods and
	 * re-measures the list.
	 */
	private void initFootView() {
		showMoreView = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_show_more"));
		int size = SpotliveTabBarRootActivity.getScreenHeight() / 20;
		paramsMore = new LinearLayout.LayoutParams(size, size);
		checkMore = (SpotliveImageView) showMoreView
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_show_more_img"));
		checkMore.setLayoutParams(paramsMore);
		// initMainLayout overrides this visibility once the cart size is known.
		checkMore.setVisibility(View.VISIBLE);
		checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));

		showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates this and the other click handlers so a rapid second tap
				// is ignored.
				if (AvoidDoubleClick.clickAble()) {
					if (!showMore) {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_up"));
						showMore = true;
					} else {
						checkMore.setImageResource(ResourceIndex.getResourceId("R.drawable.more_down"));
						showMore = false;
					}

					initCurrentShopList(showMore);
					MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
					shopsInfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The goods list starts collapsed.
	 */
	boolean showMore = false;
	private static final int currentShowCount = 2;
	ShopsInfoAdapter shopsInfoAdapter;

	/**
	 * Inflates the screen and looks up and wires every view. Every other method that touches a
	 * view field depends on this having run.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.subsidy_order"), null);
		currentLayout.addView(mainLayout, params);

		// 安装方式布局
		installLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_installation_layout"));
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.subsidy_order_edit_info"));

		allInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editReceiveAddress();
				}
			}
		});
		// The receiver block is shown only when the cart needs posting.
		if (ShoppingPeople.needPost()) {

			allInfoLayout.setVisibility(View.VISIBLE);
		} else {
			allInfoLayout.setVisibility(View.GONE);
		}

		subsidy_shop = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_shops"));
		yue_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_yue_title"));
		yue_context = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_yue_context"));

		yue_title.setTextSize(currentTxtSize);
		yue_context.setTextSize(currentTxtSize - 2);
		yue_title.setText("安装门店");
		yue_context.setHint("点击选择安装门店");
		yue_context.setSingleLine();
		yue_context.setEllipsize(TextUtils.TruncateAt.END);
		yue_context.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the distinct service ids and service tags of all cart goods. They are
				// appended, comma separated, to the static SubsidyShopsModule.idSet and tagSet,
				// then the next screen opens. For example, goods with service ids 3, 3 and 5
				// append "3,5". The appending adds to whatever those fields already hold.
				if (AvoidDoubleClick.clickAble()) {
					List<Integer> asList = new ArrayList<Integer>();
					List<String> tagList = new ArrayList<String>();
					int size = allBuyGoods.size();
					for (int i = 0; i < size; i++) {
						Goods goods = allBuyGoods.get(i);
						int serviceId = goods.getServiceId();
						if (!asList.contains(serviceId)) {
							asList.add(serviceId);
						}
						String serviceTag = goods.getServiceTag();
						if (!tagList.contains(serviceTag)) {
							tagList.add(serviceTag);
						}
					}
					int size1 = asList.size();
					for (int i = 0; i < size1; i++) {
						int intValue = asList.get(i);
						SubsidyShopsModule.idSet = SubsidyShopsModule.idSet
								+ intValue;
						if (i < size1 - 1) {
							SubsidyShopsModule.idSet = SubsidyShopsModule.idSet
									+ ",";
						}
					}
					int size2 = tagList.size();
					for (int i = 0; i < size2; i++) {
						String string = tagList.get(i);
						SubsidyShopsModule.tagSet = SubsidyShopsModule.tagSet
								+ string;
						if (i < size2 - 1) {
							SubsidyShopsModule.tagSet = SubsidyShopsModule.tagSet
									+ ",";
						}
					}
					MousekeTools
							.displayNextUi(
									null,
									null,
									10063,
									"", null,
									SpotLiveEngine.userInfo,
									context);

				}

			}
		});

		// The two install options act as a radio pair; chooseInstallWay swaps their red and gray
		// indicators.
		subsidy_installation = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_installation"));
		subsidy_no_installation = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_no_installation"));
		subsidy_installation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseInstallWay(true);
			}
		});
		subsidy_no_installation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseInstallWay(false);

			}
		});

		getTime_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_gettime_title"));
		getDate_context = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_getdate_context"));

		getTime_title.setText("安装时间");

		getTime_title.setTextSize(currentTxtSize);
		getDate_context.setTextSize(currentTxtSize - 2);
		getDate_context.setHint("设置日期");
		// Tapping the date text opens a date picker whose result dateListener writes back into
		// this view.
		getDate_context.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showDialog();
				}
			}
		});

		getTime_context = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_gettime_context"));
		getTime_context.setTextSize(currentTxtSize - 2);
		getTime_context.setHint("设置时间");
		// Tapping the time text opens a 24-hour picker; timeSetListener writes "-HH-mm" back into
		// this view.
		getTime_context.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showTimeDialog();
				}
			}
		});

		allInfoName = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_edit_address"));

		allInfoName.setTextSize(currentTxtSize);
		allInfoPhone.setTextSize(currentTxtSize);
		allInfoAddress.setTextSize(currentTxtSize - 2);

		invoiceLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_check_invoiceInfo"));
		invoiceTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_check_invoiceInfo_title"));
		invoiceContext = (AyEditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_check_invoiceInfo_context"));
		invoiceTitle.setTextSize(currentTxtSize);
		invoiceTitle.setText("发票抬头:");
		invoiceContext.setTextSize(currentTxtSize);

		commentTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_comment_title"));
		commentContext = (AyEditText) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_comment_context"));
		commentTitle.setTextSize(currentTxtSize);
		commentTitle.setText("订单备注:");
		commentContext.setTextSize(currentTxtSize);
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		// The filter truncates typed or pasted text at 128 characters, matching the hint.
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				commentMaxChars) });

		cfListView = (BaseListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_Configuration_info_list"));
		shopsInfoListView = (BaseListView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_shops_info_list"));
		// Read before the visibility check below and before initCurrentShopList, both of which
		// depend on the cart size.
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		initFootView();
		// The expand arrow is only useful when the cart holds more goods than the collapsed view
		// shows.
		if (allBuyGoods.size() > currentShowCount) {
			checkMore.setVisibility(View.VISIBLE);
		} else {
			checkMore.setVisibility(View.GONE);
		}
		initCurrentShopList(showMore);
		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		payMoneyTitle = (PayTextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_total_title"));
		payMoney = (PayTextView) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_total_value"));
		payMoney.setTextColor(ThemeColors.scarletRed);
		goodsPrice = (PayTextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_goodsmoney_value"));
		youhuiquan = (PayTextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_youhui_value"));
		serviceMoney = (PayTextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_install_value"));
		serviceMoneyTitle = (PayTextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.subsidy_order_install_title"));
		// The discount shows 0 until spotliveOnResume finds a chosen coupon.
		youhuiquan.setText(ShoppingPeople.RMB + "0");
		updateServiceMoneyTitle();

		postOrder = (AyButton) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.subsidy_order_bottom_post"));
		postOrder.setSpecialBtn(context, ThemeColors.scarletRed,
				ThemeColors.lightGray, ThemeColors.white);
		postOrder.setTextSize(currentTxtSize);
		postOrder.setText("立即购买");
		postOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the checks in a fixed order: cart not empty, store chosen, time chosen,
				// time at least an hour ahead, logged in, then invoice title. Each failing check
				// returns without placing the order, and the first four show their own toast.
				if (AvoidDoubleClick.clickAble()) {

					int buyShopSize = ShoppingPeople.shoppingPeople
							.getBuyShops().size();
					// An empty cart ends the click silently.
					if (buyShopSize == 0) {
						return;
					}

					// 安装门店检测
					if (!checkSetShop()) {
						return;
					}

					// 安装时间检测
					if (!checkSetTime()) {
						return;
					}
					// 确保时间超过一小时
					if (!chooseTimeIsRight()) {
						return;
					}

					// Concatenates the date and time texts into "yyyy-MM-dd-HH-mm" for
					// CleanOrder.orderPickupTime. When install is off, the date and time checks
					// are skipped, so this can be empty or partial.
					StringBuffer buffer = new StringBuffer();
					buffer.append(getDate_context.getText().toString()).append(
							getTime_context.getText().toString()); // 时间格式
																	// yyyy-MM-dd-HH-mm
					CleanOrder.orderPickupTime = buffer.toString();

					// Login is checked only after the installation checks, so the user is not sent
					// to log in before fixing those fields.
					if (LoginUiActivity
							.needLoginFromLoginActivity(SubsidyOrderModule.this.context)) {
						return;
					}
					// check=true reads the title from the input, rejects an empty or hint-valued
					// title, then persists it.
					if (!saveInvoice(true)) { // 要在登录啊，订单备注 检查之后，提交之前 处理好保存发票信息
						return;
					}
					// The comment is trimmed into static order state and then cleared from the
					// screen.
					ShoppingPeople.order_comment = commentContext.getText()
							.toString().trim(); // 订单备注
					commentContext.setText("");

					dialog = new CustomProgressDialog(context, 0);

					// Each order gets a fresh SubsidyOrderClass, replacing any previous one in the
					// static slot.
					SubsidyOrderClass.currentSubsidyOrderClass = new SubsidyOrderClass();
					SubsidyOrderClass.currentSubsidyOrderClass
							.setGoodsList(ShoppingPeople.shoppingPeople
									.getBuyShops());
					// 设置安装方式 安装门店
					if (install && SubsidyShopsModule.selectShop != null) {
						SubsidyInstallStore subsidyInstallStore = new SubsidyInstallStore();
						subsidyInstallStore.storeName = SubsidyShopsModule.selectShop.shopName;
						subsidyInstallStore.storeAddress = SubsidyShopsModule.selectShop.address;
						subsidyInstallStore.storePhone = SubsidyShopsModule.selectShop.tel;
						subsidyInstallStore.lat = SubsidyShopsModule.selectShop.lat;
						subsidyInstallStore.lon = SubsidyShopsModule.selectShop.lon;
						subsidyInstallStore.id = SubsidyShopsModule.selectShop.id;
						SubsidyOrderClass.currentSubsidyOrderClass
								.setInstallStore(subsidyInstallStore);
						SubsidyOrderClass.currentSubsidyOrderClass
								.setHasInstall(true);
						SubsidyOrderClass.currentSubsidyOrderClass
								.setInstallMoney(SubsidyShopsModule.selectShop.price);
						// Adds the merchant's service goods to the cart before payForGoods, so
						// they are part of the payment.
						saveServiceProductToCat();
					} else {
						SubsidyOrderClass.currentSubsidyOrderClass
								.setHasInstall(false);
					}
					// Both addresses are attached as newly created SubsidyAddress objects with no
					// fields set here.
					SubsidyAddress invoiceAddress = new SubsidyAddress();
					SubsidyAddress shippingAddress = new SubsidyAddress();
					SubsidyOrderClass.currentSubsidyOrderClass
							.setInvoiceAddress(invoiceAddress);
					SubsidyOrderClass.currentSubsidyOrderClass
							.setShippingAddress(shippingAddress);

					// The progress dialog created above is handed to the cart's payment call.
					ShoppingPeople.shoppingPeople.payForGoods(context, dialog);

				}
			}

		});

		// Initial total. updateTotalMoney recomputes it whenever install or the store changes and
		// on every resume.
		payMoney.setText(ShoppingPeople.RMB + getTotalMoney());
		payMoney.setTextSize(currentTxtSize);
		goodsPrice.setText(ShoppingPeople.RMB
				+ ShoppingPeople.shoppingPeople.getPriceForBuyShops());
		cfInfoAdapter = new CfInfoAdapter(context);
		cfListView.setAdapter(cfInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(cfListView);

		// Rows are matched by reference: pay goes to case 0, fapiao to case 1, and any other row
		// (youhui) to case 2. This still holds when fapiao is left out of the list in the Meimei
		// app.
		cfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					OrderInfoKeyValue item = cfList.get(position);
					switch (item == pay ? 0 : (item == fapiao ? 1 : 2)) {
					case 0: // 编辑支付方式
						editPayWay();
						break;
					case 1: // 编辑发票
						editInvoiceInfo();
						break;
					case 2: // 优惠券
						// Set before opening the coupon list so that screen shows only some
						// coupons.
						UserInfoCouponListModule.showAllCouponItem = false;
						if (hasCoupons) {
							MousekeTools
									.displayNextUi(
											null,
											null,
											10070,
											"",
											null,
											SpotLiveEngine.userInfo,
											SubsidyOrderModule.this.context);
						}

						break;

					default:
						break;
					}
				}

			}
		});
	}

	/**
	 * Total = goods price + postage − chosen coupon value + store installation price when
	 * installation is on, all computed through DoubleOperationUtil. For example, goods 100,
	 * postage 10, coupon 20 and installation 30 give 120.
	 */
	private double getTotalMoney() {
		double money = DoubleOperationUtil.add(
				ShoppingPeople.shoppingPeople.getPriceForBuyShops(),
				ShoppingPeople.shoppingPeople
						.getTotalMoneyForPostageOfBuyShops());
		if (UserInfoCouponListModule.chooseCoupon != null) {
			money = DoubleOperationUtil.sub(money,
					UserInfoCouponListModule.chooseCoupon.value);
		}
		if (install && SubsidyShopsModule.selectShop != null) {
			money = DoubleOperationUtil.add(money,
					SubsidyShopsModule.selectShop.price);
		}
		return money;
	}

	/**
	 * Each map is filled only if it is still null.
	 */
	private void initMaps() {
		if (payMap == null) {
			payMap = new HashMap<Integer, String>();
			payMap.put(1, "支付宝快捷支付");
			payMap.put(2, "银联支付");
		}

		if (invoiceMap == null) {
			invoiceMap = new HashMap<Integer, String>();
			invoiceMap.put(0, "不开发票");
			invoiceMap.put(1, "个人");
			invoiceMap.put(2, "公司");
		}

	}

	/**
	 * Rebuilds showList and currentStr for the given sheet type. The payment sheet offers only one
	 * title, so index 0 (payStateCurrent 1) is the only payment index it can produce. Any other
	 * dialogStyle yields an empty array.
	 */
	private void initCurrentStr(int dialogStyle) {
		showList = new ArrayList<String>();
		switch (dialogStyle) {
		case 0: // 支付方式
			showList.add("支付宝快捷支付");
			break;
		case 2: // 发票信息
			showList.add("不开发票");
			showList.add("个人");
			showList.add("公司");
			break;
		default:
			break;
		}
		int size = showList.size();
		String[] ss = new String[size];
		currentStr = showList.toArray(ss);
	}

	/**
	 * Recreates the three rows from the current static states. It also copies the invoice state
	 * into ShoppingPeople.invoiceInfo. Each call resets the coupon row text to its loading value
	 * until afterGetUserInfo sets it again.
	 */
	private void initCfListValue() {
		if (cfList == null) {
			cfList = new ArrayList<OrderInfoKeyValue>();
		}
		cfList.clear();

		pay = new OrderInfoKeyValue();
		pay.name = "支付方式";

		// For example, a stored payStateCurrent of 2 shows "银联支付".
		pay.value = payMap.get(payStateCurrent);

		youhui = new OrderInfoKeyValue();
		youhui.name = "使用优惠券";
		youhui.value = "正在获取优惠券";

		fapiao = new OrderInfoKeyValue();
		fapiao.name = "发票";
		fapiao.value = invoiceMap.get(invoiceInfo_currentState);
		ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
		cfList.add(pay);
		if (!CurrentApp.currentAppIsMeimei())
			cfList.add(fapiao);
		cfList.add(youhui);
	}

	private void editPayWay() {
		// dialogStyle must be set before the sheet opens, because onOtherButtonClick reads it to
		// interpret the chosen index.
		dialogStyle = 0;
		initCurrentStr(dialogStyle);

		showActionSheet();
	}

	private void editInvoiceInfo() {
		dialogStyle = 2;
		initCurrentStr(dialogStyle);

		showActionSheet();
	}

	/**
	 * Reloads the persisted invoice state first, then hides the title input for "no invoice"
	 * (state 0), or fills it with the stored personal (state 1) or company (state 2) title.
	 */
	private void showInvoice() {
		// 获取发票状态
		getInvoiceInfoStateFromSharedP();
		if (invoiceInfo_currentState == 0) {
			invoiceLayout.setVisibility(View.GONE);
		} else {
			invoiceLayout.setVisibility(View.VISIBLE);
		}
		invoiceTitle.setText("发票抬头:");

		if (invoiceInfo_currentState == 1) {
			invoiceContext.setText(CheckOrderModule.taitou_geren);
		} else if (invoiceInfo_currentState == 2) {
			invoiceContext.setText(CheckOrderModule.taitou_com);
		}
		invoiceContext.setHint(defaultTitle);
		invoiceContext.setEnabled(true);
	}

	// 验证安装门店
	private boolean checkSetShop() {
		boolean flag = true;
		if (!isServiceProduct) {
			if (install) {
				String yue_context_text = yue_context.getText().toString();
				if (yue_context_text == null || yue_context_text.equals("")) {
					flag = false;
				}
				if (flag == false) {
					Toast.makeText(context, "请选择安装门店", Toast.LENGTH_SHORT)
							.show();

				}

			}
		}
		return flag;
	}

	// 验证安装时间
	private boolean checkSetTime() {
		boolean flag = true;
		if (!isServiceProduct) {
			if (install) {
				String getDate_context_text = getDate_context.getText()
						.toString();
				String getTime_context_text = getTime_context.getText()
						.toString();
				if (getDate_context_text == null
						|| getDate_context_text.equals("")) {
					flag = false;
				}

				if (getTime_context_text == null
						|| getTime_context_text.equals("")) {
					flag = false;
				}
				if (flag == false) {
					Toast.makeText(context, "请选择安装时间", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		return flag;
	}

	// 判断选定的安装时间是否在下单之后至少一小时
	private boolean chooseTimeIsRight() {

		boolean flag = true;
		if (!isServiceProduct) { // 不是服务类型商品
			if (install) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(getDate_context.getText().toString()).append(
						getTime_context.getText().toString()).append("-00"); // 时间格式
																				// yyyy-MM-dd-HH-mm-ss
				long builderTime = getTime(buffer.toString()); // 获取选定时间的毫秒数
				long currentTime = System.currentTimeMillis();
				long left = builderTime - currentTime; // 计算时间差，是否超过一小时
				long left_in_hour = left / 3600000; // 转化为整数小时

				if (left_in_hour < delayHours) {
					flag = false;
				}
				if (flag == false) {
					Toast.makeText(context, "请选择下单之后至少" + delayHours + "小时安装",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		return flag;
	}

	// 调用支付前检查发票信息 保存发票信息
	private boolean saveInvoice(boolean check) {
		boolean flag = false;
		if (invoiceInfo_currentState != 0 && check) {
			CheckOrderModule.default_Taitou = invoiceContext.getText()
					.toString().trim();
			if (CheckOrderModule.default_Taitou.equals("")
					|| CheckOrderModule.default_Taitou.equals(defaultTitle)) {
				Toast.makeText(context, defaultTitle, Toast.LENGTH_SHORT)
						.show();
				return flag;
			}
		}
		// Passes only the title belonging to the chosen state; the null argument makes
		// saveInvoiceInfoState2SharedP fall back to the value already held in CheckOrderModule.
		switch (invoiceInfo_currentState) {
		case 0: // 不开
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null, null);
			break;
		case 1: // 个人
			if (check) {
				CheckOrderModule.taitou_geren = CheckOrderModule.default_Taitou;
			}
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState,
					CheckOrderModule.taitou_geren, null);
			break;
		case 2: // 公司
			if (check) {
				CheckOrderModule.taitou_com = CheckOrderModule.default_Taitou;
			}
			saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null,
					CheckOrderModule.taitou_com);
			break;

		default:
			break;
		}
		flag = true;
		// 更改最新发票信息
		ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
		ShoppingPeople.invoiceInfo_title = CheckOrderModule.default_Taitou;
		return flag;
	}

	/**
	 * Restores the state and both titles from the "invoiceInfo" JSON. An empty or malformed
	 * string, or a missing key, throws JSONException, which is caught. Fields assigned before the
	 * failing read keep their new values, and the rest are unchanged.
	 */
	private static void getInvoiceInfoStateFromSharedP() {
		// 从本地获取选定的发票状态 开不开 个人 还是 公司 也获取抬头信息

		String result = SpotLiveEngine.userInfo.getString("invoiceInfo", "");
		try {
			JSONObject jsonObject = new JSONObject(result);
			invoiceInfo_currentState = jsonObject
					.getInt("invoiceInfo_state_key");
			CheckOrderModule.taitou_geren = jsonObject
					.getString("invoiceInfo_taitou_geren_key");
			CheckOrderModule.taitou_com = jsonObject
					.getString("invoiceInfo_taitou_com_key");

			if (invoiceInfo_currentState == 0) {
				invoiceInfo_currentState = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 保存发票信息
	private void saveInvoiceInfoState2SharedP(int state, String taitou_ge,
			String taitou_com) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("invoiceInfo_state_key", state);
			if (taitou_ge != null) {
				jsonObj.put("invoiceInfo_taitou_geren_key", taitou_ge);
			} else {
				jsonObj.put("invoiceInfo_taitou_geren_key",
						CheckOrderModule.taitou_geren);
			}
			if (taitou_com != null) {
				jsonObj.put("invoiceInfo_taitou_com_key", taitou_com);
			} else {
				jsonObj.put("invoiceInfo_taitou_com_key",
						CheckOrderModule.taitou_com);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpotLiveEngine.userInfo.edit()
				.putString("invoiceInfo", jsonObj.toString()).commit();

	}

	// actionsheet弹出方法
	private void showActionSheet() {
		// The cast requires the hosting context to be a FragmentActivity. The listener is this
		// module, so the chosen index arrives in onOtherButtonClick.
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	// 编辑收货人信息
	private void editReceiveAddress() {
		// The edited address is shown again when spotliveOnResume calls updateAddress.
		AyAddress.showAddressUi(context);
	}

	/**
	 * Label and current value for one row of the settings list.
	 */
	class OrderInfoKeyValue {
		public String name;
		public String value;
	}

	/**
	 * Reads cfList directly, so callers must call notifyDataSetChanged after initCfListValue or
	 * after changing a row value.
	 */
	class CfInfoAdapter extends BaseAdapter {
		Context context;

		public CfInfoAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return cfList.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned; click handling reads cfList instead of using this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		LinearLayout itemLayout;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SingleItemModuleViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given; the holder kept in the
			// tag lets recycled rows skip the view lookups.
			if (convertView == null) {
				viewHolder = new SingleItemModuleViewHolder();
				itemLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex.getResourceId("R.layout.shopping_check_order_cf_info_list_item"),
								null);

				viewHolder.txt_title = (TextView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
				viewHolder.txt_title.setTextSize(currentTxtSize);
				viewHolder.txt_subTitle = (TextView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_currentstate"));
				viewHolder.txt_subTitle.setTextSize(currentTxtSize - 1);
				viewHolder.spotliveImageView = (SpotliveImageView) itemLayout
						.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_img"));
				itemLayout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				convertView = itemLayout;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			OrderInfoKeyValue orderInfoKeyValue = cfList.get(position);
			viewHolder.txt_title.setText(orderInfoKeyValue.name);
			viewHolder.txt_subTitle.setText(orderInfoKeyValue.value);
			viewHolder.spotliveImageView
					.setImageResource(ResourceIndex.getResourceId("R.drawable.vanilla_right"));

			return convertView;
		}
	}

	/**
	 * Shows currentGoods, the possibly collapsed subset of the cart, not the whole cart.
	 */
	class ShopsInfoAdapter extends BaseAdapter {
		Context context;
		int imgSize;

		public ShopsInfoAdapter(Context context) {
			this.context = context;
			// Each product image is a square one fifth of the screen width.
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
		LinearLayout.LayoutParams params_img;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SingleItemModuleViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new SingleItemModuleViewHolder();
				shopMainLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex.getResourceId("R.layout.check_order_list_item"),
								null);

				viewHolder.txt_title_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_name_context"));
				viewHolder.txt_title_context.setTextSize(currentTxtSize);
				viewHolder.txt_title_context.setMaxLines(2);
				viewHolder.txt_subTitle_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_num_context"));
				viewHolder.txt_subTitle_context.setTextSize(currentTxtSize);
				viewHolder.txt_data_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_price_context"));
				viewHolder.txt_data_context.setTextSize(currentTxtSize);
				viewHolder.spotliveImageView = (SpotliveImageView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_item_shopimg"));
				viewHolder.txt_attrs = (TextView) shopMainLayout
						.findViewById(ResourceIndex.getResourceId("R.id.check_order_list_attrs"));
				viewHolder.txt_attrs.setTextSize(currentTxtSize - 1);
				viewHolder.txt_attrs.setTextColor(Color.GRAY);

				shopMainLayout
						.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				convertView = shopMainLayout;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			Goods goods = currentGoods.get(position);
			viewHolder.txt_title_context.setText(goods.getGoodsName());
			// Quantity is shown as "x" followed by the number, for example "x2".
			viewHolder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
			viewHolder.txt_data_context.setText(ShoppingPeople.RMB
					+ goods.getGoodsPrice());
			String attrStr = "";
			// In the Yangche app, attributes are built from the goods' JSON as "key:value " pairs
			// in the order keys() returns; for example, {"color":"red"} becomes "color:red ".
			// Other apps get the text from the cart.
			if (CurrentApp.currentAppIsYangche()) {
				StringBuffer sb = new StringBuffer();
				JSONObject json = goods.getAttrJsonStr();
				if (json != null) {
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String str = keys.next();
						try {
							sb.append(str + ":" + json.getString(str) + " ");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					attrStr = sb.toString();
				}
			} else {
				attrStr = ShoppingPeople.shoppingPeople.getAttrText(goods);
			}

			// Goods without attribute text hide the attribute line so recycled rows do not show
			// stale text.
			if (attrStr == null || "".equals(attrStr)) {
				viewHolder.txt_attrs.setVisibility(View.GONE);
			} else {
				viewHolder.txt_attrs.setVisibility(View.VISIBLE);
				viewHolder.txt_attrs.setText(attrStr);
			}

			// Image parameters come from the image id, then the URL adds the goods' modify time.
			viewHolder.pis = MousekeTools.getImagePis(
					goods.getGoodsImageId() + "", "0",
					AppHelper.screenSizeKey, "pimgthumb");
			String makeMerchantsImageUrl = MousekeTools
					.makeMerchantsImageUrl(goods.getModifyTime(), viewHolder.pis);

			viewHolder.spotliveImageView.setImageUrl(goods.getHasImage(),
					makeMerchantsImageUrl, viewHolder.pis, null,
					AppHelper.noImageResId, true);
			return convertView;
		}
	}

	/**
	 * With no saved address, the name line shows a placeholder and the phone and address lines are
	 * hidden.
	 */
	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (addressInfo == null) {
			allInfoName.setText("联系人地址");
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);

		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);
			allInfoName.setText(addressInfo.username);
			allInfoPhone.setText(addressInfo.phone);
			allInfoAddress.setText(addressInfo.address);
		}

	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}
	}

	@Override
	public void clearChildMemery() {
		// Adds the top-level views to the base class's allViewsInLayout and drops the list
		// references. It also clears the static store and merchant choices so the next order
		// starts with none.
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postOrder);

		if (cfListView != null)
			cfListView = null;
		if (shopsInfoListView != null)
			shopsInfoListView = null;
		if (cfList != null) {
			cfList.clear();
			cfList = null;
		}
		if (SubsidyShopsModule.selectShop != null)
			SubsidyShopsModule.selectShop = null;

		if (SubsidyShopsModule.selectMerchants != null)
			SubsidyShopsModule.selectMerchants = null;

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancal) {
	}

	private void updateTotalMoney() {
		// Refreshes both the total and the installation/postage breakdown after any input to
		// getTotalMoney changes.
		payMoney.setText(ShoppingPeople.RMB + getTotalMoney());
		updateServiceMoneyTitle();
	}

	private void updateServiceMoneyTitle() {
		// With installation on and a store chosen, the value shows the installation price, a
		// newline, then the postage.
		if (install && SubsidyShopsModule.selectShop != null) {
			serviceMoneyTitle.setText("安装+邮费");
			serviceMoney.setText(ShoppingPeople.RMB
					+ SubsidyShopsModule.selectShop.price
					+ "\n"
					+ ShoppingPeople.RMB
					+ ShoppingPeople.shoppingPeople
							.getTotalMoneyForPostageOfBuyShops());
		} else {
			serviceMoneyTitle.setText("邮费");
			serviceMoney
					.setText(ShoppingPeople.RMB
							+ ShoppingPeople.shoppingPeople
									.getTotalMoneyForPostageOfBuyShops());
		}
	}

	/**
	 * Parses "yyyy-MM-dd-HH-mm-ss" in the default time zone and returns 0 on a parse failure.
	 */
	private long getTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		long millionSeconds = 0;
		try {
			millionSeconds = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	@Override
	public void setAndStart(AyTransaction at) {
		initDrawable();
		setTitle("确认订单");
		if (DalratorLoginAdapter.needLogin(at, null, true)) {
			super.showLoginUi();
			UserInfoModule.isLogining = true;
		}
		updateCfListHander = new UpdateUiHander(
				new UpdateUiHander.UpdateUiListener() {
					@Override
					public void onUpdateUi() {

					}
				});
		initMainLayout();
		showInvoice();
		chooseInstallWay(install);
	}

	private void initDrawable() {

		// Bounds are set once here because setCompoundDrawables draws each drawable with the
		// bounds it already has.
		sf_select_red = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_red"));
		sf_select_red.setBounds(0, 0, drawableSize, drawableSize);
		sf_select_gray = context.getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.sf_select_gray"));
		sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (dialogStyle) {
		case 0:

			switch (index) {
			case 0:
				payStateCurrent = 1;
				break;
			case 1:
				payStateCurrent = 2;
				break;
			default:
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
			default:
				break;
			}
			saveInvoice(false);
			break;
		default:
			break;
		}
		// For the invoice sheet both calls do nothing; the invoice was already persisted by
		// saveInvoice.
		saveState2SharedP(dialogStyle);
		getStateFromSharedP(dialogStyle);

		initCfListValue();
		if (cfInfoAdapter != null) {

			cfInfoAdapter.notifyDataSetChanged();
		}
		showInvoice();
	}

	/**
	 * Persists only the payment state, as {"savePayState": n} under its own key.
	 */
	private void saveState2SharedP(int dialogStyle) {

		JSONObject jsonObj;
		switch (dialogStyle) {
		case 0:// 支付方式
			jsonObj = new JSONObject();
			try {
				jsonObj.put("savePayState", payStateCurrent);
				SpotLiveEngine.userInfo
						.edit()
						.putString("savePayState_sharedp_key",
								jsonObj.toString()).commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:// 发票

			break;

		default:
			break;
		}

	}

	/**
	 * Reads the payment state back, maps 0 to 1 and copies it to ShoppingPeople.payWay. A missing
	 * or malformed value throws JSONException, which is caught, and payWay is then left as it was.
	 */
	private static void getStateFromSharedP(int dialogStyle) {
		switch (dialogStyle) {
		case 0:// 支付方式
			String result = SpotLiveEngine.userInfo.getString(
					"savePayState_sharedp_key", "");
			try {
				JSONObject jsonObject = new JSONObject(result);
				payStateCurrent = jsonObject.getInt("savePayState");
				if (payStateCurrent == 0) {
					payStateCurrent = 1;
				}
				ShoppingPeople.payWay = payStateCurrent;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			break;
		default:
			break;
		}
	}

	/**
	 * For each cart good with a non-empty service tag, every product of the selected merchant
	 * carrying the same tag is turned into a Goods linked to the merchant id and given the same
	 * quantity. For example, a good tagged T with quantity 2 and two merchant products tagged T
	 * yield two service goods of quantity 2. The merchant is cleared afterwards, so another call
	 * adds nothing until a merchant is chosen again.
	 */
	private void saveServiceProductToCat() {

		if (SubsidyShopsModule.selectMerchants != null) {

			List<MerchantsProduct> taggedProducts = SubsidyShopsModule.selectMerchants
					.getTaggedProducts();
			List<Goods> allGoods = ShoppingPeople.shoppingPeople
					.getBuyShops();
			List<Goods> serviceGoods = new ArrayList<Goods>();
			int num = allGoods.size();
			for (int i = 0; i < num; i++) {
				Goods goods = allGoods.get(i);
				String serviceTag = goods.getServiceTag();
				if (serviceTag == null || serviceTag.equals("")) {

				} else {
					float goodsNum = goods.getGoodsNum();
					for (MerchantsProduct merchantsProduct : taggedProducts) {
						if (merchantsProduct.getTag().equals(serviceTag)) {
							Goods goodsFromMerchantsGoods = MerchantsGoodsDetailsModule
									.getGoodsFromMerchantsGoods(
											merchantsProduct, null);
							goodsFromMerchantsGoods
									.setRelatedBoothId(Integer
											.parseInt(SubsidyShopsModule.selectMerchants
													.getId()));
							goodsFromMerchantsGoods.setGoodsNum(goodsNum);
							serviceGoods.add(goodsFromMerchantsGoods);
						}
					}
				}

			}
			ShoppingPeople.shoppingPeople.addServiceGoodsToBuyShops(serviceGoods);
			SubsidyShopsModule.selectMerchants = null;
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			super.showLoginUi();
		}

		else {
			super.hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.tagEditUserInfo();

			DalratorLoginAdapter.saveUserInfo(context, this);
			UserInfoModule.isLogining = false;
		}

		List<Goods> buyShops = ShoppingPeople.shoppingPeople.getBuyShops();
		// An empty cart closes the hosting activity.
		if (buyShops.size() == 0) {
			payMoney.setText(ShoppingPeople.RMB + "0");
			Activity activity = (Activity) context;
			activity.finish();
		} else if (CurrentApp.currentAppUseNewProduct()) { // 根据不同app 加载不同的商品 与服务类商品关系
			// In apps using the new product model, goods count as service products, so the install
			// section is hidden and the installation checks are skipped.
			isServiceProduct = true;
			installLayout.setVisibility(View.GONE);
		} else {
			// Only the first good's tag decides whether the whole order is a service order.
			Goods goods = buyShops.get(0);
			String serviceTag = goods.getServiceTag();
			if (serviceTag != null && serviceTag.equals("服务类型商品")) {
				isServiceProduct = true;
				installLayout.setVisibility(View.GONE);
			} else {
				isServiceProduct = false;
				installLayout.setVisibility(View.VISIBLE);
			}
		}

		if (shopsInfoAdapter != null) {
			shopsInfoAdapter.notifyDataSetChanged();
		}

		// Picks up values other screens may have changed while this one was hidden: address,
		// chosen coupon and chosen store. The total is then recomputed.
		updateAddress();
		if (UserInfoCouponListModule.chooseCoupon != null) {
			youhuiquan
					.setText(ShoppingPeople.RMB
							+ UserInfoCouponListModule.chooseCoupon.value);
		}

		if (SubsidyShopsModule.selectShop != null) {
			yue_context.setText(SubsidyShopsModule.selectShop.shopName);
		}
		updateTotalMoney();
	}

	@Override
	public void afterGetUserInfo(String returnString) {
		UserInfo userInfo = UserInfo.getUserInfo(returnString);
		if (userInfo == null) {
			youhui.value = "没有可用的优惠券";
			hasCoupons = false;
		} else {
			Coupon coupon = userInfo.getCoupon();
			if (coupon != null) {
				Map<Long, List<ProductsBandCoupon>> productsBandCoupons = coupon
						.getProducts();
				if (productsBandCoupons != null) {
					List<Goods> buyShops = ShoppingPeople.shoppingPeople
							.getBuyShops();
					List<Long> couponids = new ArrayList<Long>();
					for (Goods goods : buyShops) {
						int pid = goods.getPid();
						for (Long long1 : productsBandCoupons.keySet()) {
							List<ProductsBandCoupon> list1 = productsBandCoupons
									.get(long1);
							for (ProductsBandCoupon productsBandCoupon : list1) {
								// The int pid is widened to long before subtracting, so equal ids
								// give exactly 0.
								if (pid
										- productsBandCoupon.id.longValue() == 0L) {
									if (!couponids.contains(long1)) {
										couponids.add(long1);
									}
								}
							}
						}
					}

					if (couponids.size() > 0) {
						youhui.value = "有可用的优惠券";
						hasCoupons = true;
					} else {
						youhui.value = "没有可用的优惠券";
						hasCoupons = false;
					}

				} else {
					youhui.value = "没有可用的优惠券";
					hasCoupons = false;
				}

			} else {
				youhui.value = "没有可用的优惠券";
				hasCoupons = false;
			}
		}

		// Refreshes the rows so the new coupon text is shown.
		cfInfoAdapter.notifyDataSetChanged();
	}

}
