/*
 * Builds the order-confirmation screen for a pickup cleaning order. The screen shows the contact
 * address, a pickup date and time chosen through pickers, an order comment, a payment-method row
 * and the cart goods from ShoppingPeople, with the total and a confirm button. The constructor
 * fills payMap and cfList, and setAndStart then inflates and wires every view through
 * initMainLayout. The date and time listeners write text fragments that are joined, checked for a
 * six-hour lead time and stored in CleanOrder.orderPickupTime before payForGoods runs. The payment
 * choice comes from an ActionSheet, is saved as JSON in SpotLiveEngine.userInfo and is read back
 * into the static payStateCurrent and ShoppingPeople.payWay.
 */
package com.dalrator.sdk.ui.module.clean;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.ActionSheet.ActionSheetListener;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionSheet listener for the payment-method sheet, and as the callback that
 * DalratorLoginAdapter.saveUserInfo reports back to through afterGetUserInfo.
 */
public class CleanOrderModule extends SpotliveModule implements
		GetUserInfoInterface, ActionSheetListener {
	/**
	 * A new progress dialog is created on each confirmed order and handed to payForGoods.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Selects which option set initCurrentStr builds and how onOtherButtonClick reads the picked
	 * index; 0, the payment method, is the only style handled.
	 */
	private int dialogStyle = 0;
	LinearLayout mainLayout;
	// 收货地址的信息布局
	LinearLayout allInfoLayout;
	TextView yue_title, yue_context;
	TextView getTime_title, getDate_context, getTime_context;

	TextView allInfoName, allInfoPhone, allInfoAddress;
	// 订单备注布局
	TextView commentTitle;
	AyEditText commentContext;
	// 支付状态信息(主要包含支付方式)
	ListView cfListView;
	List<OrderInfoKeyValue> cfList;
	CfInfoAdapter cfInfoAdapter;
	// 购物清单
	ListView shopsInfoListView;
	ShopsInfoAdapter shopsInfoAdapter;
	// 底部支付状态栏布局
	PayTextView payMoneyTitle;
	PayTextView payMoney;
	AyButton postOrder;

	/**
	 * Base text size for titles; secondary texts use one or two points less.
	 */
	int currentUITxtSize = AppHelper.defaultSpacing - 3;

	/**
	 * initMaps must run before initCfListValue, because the payment row's value is looked up in
	 * payMap.
	 */
	public CleanOrderModule(Context context) {
		super(context);
		initMaps();
		initCfListValue();
	}

	/**
	 * Minimum lead time for a pickup: 6 * 1000 * 60 * 60 = 21,600,000 ms, which still fits in an
	 * int.
	 */
	private static final int delayHours = 6;

	/**
	 * Both the date text and the time text must be non-empty; if either is missing, one toast
	 * asking the user to choose a pickup time is shown.
	 */
	private boolean checkSetTime() {
		boolean result = true;
		String getDateStr = getDate_context.getText().toString();
		String getTimeStr = getTime_context.getText().toString();
		if (null == getDateStr || getDateStr.equals("")) {
			result = false;
		}
		if (null == getTimeStr || getTimeStr.equals("")) {
			result = false;
		}
		if (!result) {
			Toast.makeText(context, "请选择取衣时间", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Joins the date text, the time text and "-00" into "yyyy-MM-dd-HH-mm-ss". For example, a
	 * chosen moment five hours ahead gives 18,000,000 < 21,600,000 and is rejected with a toast;
	 * past moments give a negative difference and are rejected too.
	 */
	private boolean chooseTimeIsRight() {
		boolean result = true;
		StringBuffer getTimeDate = new StringBuffer();
		getTimeDate.append(getDate_context.getText().toString());
		getTimeDate.append(getTime_context.getText().toString());
		getTimeDate.append("-00");
		// getTime returns 0 when the string cannot be parsed, which makes the difference strongly
		// negative, so the time is rejected.
		long setCurrent = getTime(getTimeDate.toString());
		long currentTime = System.currentTimeMillis();
		boolean isDelay = (setCurrent - currentTime) < (delayHours * 1000 * 60 * 60);
		if (isDelay) {
			result = false;
		}
		if (!result) {
			Toast.makeText(context, "请选择下单之后至少6小时上门取件",
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Parses with a SimpleDateFormat in the default time zone and returns epoch milliseconds, or 0
	 * after a ParseException.
	 */
	private long getTime(String dataTime) {
		SimpleDateFormat formatter;
		long timeStramp = 0;
		formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		try {
			Date date = formatter.parse(dataTime);
			timeStramp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStramp;
	}

	/**
	 * The picker opens on today's date; Calendar.MONTH is zero-based, which dateListener corrects.
	 */
	private DatePickerDialog createDateDialog() {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(context, dateListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private TimePickerDialog createTimeDialog() {
		Calendar c = Calendar.getInstance();
		// The final true puts the time picker in 24-hour mode, so hourOfDay runs from 0 to 23.
		return new TimePickerDialog(context, timeSetListener,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	private void showDialog() {
		createDateDialog().show();
	}

	private void showTimeDialog() {
		createTimeDialog().show();
	}

	/**
	 * Writes "-HH-mm" with a leading dash so that appending it to the date text gives
	 * "yyyy-MM-dd-HH-mm". For example, 9:05 becomes "-09-05".
	 */
	OnTimeSetListener timeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			StringBuffer hour = new StringBuffer();
			if (hourOfDay < 10) {
				hour.append("0").append("" + hourOfDay);
			} else {
				hour.append("" + hourOfDay);
			}
			StringBuffer minuteT = new StringBuffer();
			if (minute < 10) {
				minuteT.append("0").append("" + minute);
			} else {
				minuteT.append("" + minute);
			}
			getTime_context.setText("-" + hour.toString() + "-"
					+ minuteT.toString());
		}
	};

	/**
	 * The picker reports monthOfYear zero-based, so 1 is added, and month and day are padded to
	 * two digits. For example, month 2, day 7 gives "-03-07" after the year.
	 */
	OnDateSetListener dateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int monOfYear = monthOfYear + 1;
			StringBuffer monthStr = new StringBuffer();
			if (monOfYear < 10) {
				monthStr.append("0").append("" + monOfYear);
			} else {
				monthStr.append("" + monOfYear);
			}
			StringBuffer dayD = new StringBuffer();
			if (dayOfMonth < 10) {
				dayD.append("0").append("" + dayOfMonth);
			} else {
				dayD.append("" + dayOfMonth);
			}
			getDate_context.setText(year + "-" + monthStr.toString() + "-"
					+ dayD.toString());
		}
	};

	/**
	 * Rebuilds the single "payment method" row from scratch, taking its label from payMap for the
	 * current payStateCurrent; a key missing from payMap leaves the value null.
	 */
	private void initCfListValue() {
		if (cfList == null) {
			cfList = new ArrayList<OrderInfoKeyValue>();
		}
		cfList.clear();
		OrderInfoKeyValue name = new OrderInfoKeyValue();
		name.name = "支付方式";
		name.value = payMap.get(payStateCurrent);
		cfList.add(name);
	}

	/**
	 * Whether the goods list shows every cart item or only the first currentShowCount.
	 */
	boolean showMore = false;

	/**
	 * Order matters here: mainLayout is attached before its children are looked up, and
	 * initFootView assigns checkMore before its visibility is set. initCurrentShopList fills
	 * currentGoods before the adapter reads it, and list heights are measured only after each
	 * adapter is attached.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.clean_order_layout"),
				null);
		// currentLayout and params come from SpotliveModule.
		currentLayout.addView(mainLayout, params);
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_order_edit_info"));
		// Tapping the address block opens the address editor, guarded against rapid double taps.
		allInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editReceiveAddress();
				}
			}
		});
		yue_title = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_yue_title"));
		yue_context = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_yue_context"));
		yue_title.setTextSize(currentUITxtSize);
		yue_context.setTextSize(currentUITxtSize - 2);
		// The yue title and content are sized but kept hidden.
		yue_title.setVisibility(View.GONE);
		yue_context.setVisibility(View.GONE);
		getTime_title = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_gettime_title"));
		getDate_context = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_getdate_context"));
		getTime_title.setTextSize(currentUITxtSize);
		getDate_context.setTextSize(currentUITxtSize - 2);
		getDate_context.setHint("设置日期");
		getDate_context.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				showDialog();
			}
		});
		getTime_context = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_gettime_context"));
		getTime_context.setTextSize(currentUITxtSize - 2);
		getTime_context.setHint("设置时间");
		getTime_context.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				showTimeDialog();
			}
		});
		allInfoName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_order_edit_address"));
		allInfoName.setTextSize(currentUITxtSize);
		allInfoPhone.setTextSize(currentUITxtSize);
		allInfoAddress.setTextSize(currentUITxtSize - 2);
		// 订单备注布局
		commentTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_comment_title"));
		commentContext = (AyEditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_comment_context"));
		commentTitle.setTextSize(currentUITxtSize);
		commentTitle.setText("订单备注:");
		commentContext.setTextSize(currentUITxtSize);
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		// The length filter caps the comment at commentMaxChars, so the input matches the
		// 128-character hint.
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				commentMaxChars) });
		// 支付状态信息(主要包含支付方式)

		cfListView = (ListView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.clean_order_Configuration_info_list"));
		shopsInfoListView = (ListView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.clean_order_shops_info_list"));
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();

		initFootView();
		// The expand arrow appears only when the cart holds more goods than the collapsed view
		// shows, that is, three or more.
		if (allBuyGoods.size() > currentShowCount) {
			checkMore.setVisibility(View.VISIBLE);
		} else {
			checkMore.setVisibility(View.GONE);
		}
		initCurrentShopList(showMore);
		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		// The list height is computed from its children, so the ListView shows every current row
		// without scrolling inside the page.
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
		// 底部支付状态栏布局
		payMoneyTitle = (PayTextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.clean_order_bottom_total"));
		payMoney = (PayTextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.clean_order_bottom_total_price"));
		payMoney.setTextColor(ThemeColors.scarletRed);
		postOrder = (AyButton) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.clean_order_bottom_post"));
		postOrder.setText("确认订单");
		postOrder.setDefaultView(context);
		postOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// With an empty cart the click does nothing; the time checks then run in order,
				// and each shows its own toast on failure.
				if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
					return;
				}
				if (!checkSetTime()) {
					return;
				}
				if (!chooseTimeIsRight()) {
					return;
				}
				// The stored pickup time has no "-00" seconds suffix, in the form
				// "yyyy-MM-dd-HH-mm".
				StringBuffer pickUpTime = new StringBuffer();
				pickUpTime.append(getDate_context.getText().toString());
				pickUpTime.append(getTime_context.getText().toString());
				CleanOrder.orderPickupTime = pickUpTime.toString();
				// The pickup time is stored before the login check, so it is already set if the
				// user is sent off to log in and the click ends here.
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				// The trimmed comment is copied into ShoppingPeople.order_comment, and the field
				// is cleared before payment starts.
				ShoppingPeople.order_comment = commentContext.getText()
						.toString().trim();
				commentContext.setText("");
				dialog = new CustomProgressDialog(context,0);
				ShoppingPeople.shoppingPeople.payForGoods(context, dialog);
			}
		});
		// The total is the RMB prefix followed by ShoppingPeople's price for the whole cart, not
		// only the rows currently shown.
		payMoney.setText(ShoppingPeople.RMB
				+ ShoppingPeople.shoppingPeople.getPriceForBuyShops());
		payMoney.setTextSize(currentUITxtSize);
		cfInfoAdapter = new CfInfoAdapter(context);
		cfListView.setAdapter(cfInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(cfListView);
		// Row 0 is the only payment-info row; it opens the payment-method sheet, and other
		// positions are ignored.
		cfListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				switch (position) {
				case 0:
					editPayWay();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds the option labels for style 0, then shows the sheet; its answer arrives in
	 * onOtherButtonClick.
	 */
	private void editPayWay() {
		dialogStyle = 0;
		initCurrentStr(dialogStyle);
		showActionSheet();
	}

	private void editReceiveAddress() {
		displayNextLevel(null, null, "10034", "", null);
	}

	/**
	 * 当前显示的列表数
	 */
	private static final int currentShowCount = 2;
	/**
	 * Full cart snapshot from ShoppingPeople; currentGoods holds the slice the adapter displays.
	 */
	List<Goods> allBuyGoods = new ArrayList<Goods>();
	List<Goods> currentGoods = new ArrayList<Goods>();

	LinearLayout.LayoutParams paramsMore;
	LinearLayout showMoreView;
	SpotliveImageView checkMore;

	/**
	 * Re-reads the cart each time. For example, with 5 goods the collapsed list shows 2 and the
	 * expanded list shows 5, while 1 good shows 1 either way.
	 */
	private void initCurrentShopList(boolean more) {
		currentGoods.clear();
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int needShowCount = allBuyGoods.size();
		if (!more) {
			if (needShowCount > currentShowCount) {
				needShowCount = currentShowCount;
			}
		}
		for (int i = 0; i < needShowCount; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	/**
	 * The arrow is a square one-twentieth of the screen height, e.g. 96 px on a 1920 px screen.
	 * Each tap flips showMore and the arrow image, rebuilds currentGoods, re-measures the list and
	 * notifies the adapter.
	 */
	private void initFootView() {
		showMoreView = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.clean_order_show_more"));
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 20;
		paramsMore = new LinearLayout.LayoutParams(height, height);
		checkMore = (SpotliveImageView) showMoreView.findViewById(ResourceIndex
				.getResourceId("R.id.clean_show_more_img"));
		checkMore.setLayoutParams(paramsMore);
		checkMore.setVisibility(View.VISIBLE);
		checkMore.setImageResource(ResourceIndex
				.getResourceId("R.drawable.more_down"));
		showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (!showMore) {
						checkMore.setImageResource(ResourceIndex
								.getResourceId("R.drawable.more_up"));
						showMore = true;
					} else {
						checkMore.setImageResource(ResourceIndex
								.getResourceId("R.drawable.more_down"));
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
	 * 订单备注最大输入字符数
	 */
	private static final int commentMaxChars = 128;
	/**
	 * 支付 状态 value(支付方式等) ---key=1 支付宝快捷支付 2 银联支付
	 */
	private static int payStateCurrent = 1;

	/**
	 * Keys are the payStateCurrent values: 1 is Alipay quick pay and 2 is UnionPay.
	 * payStateCurrent is static, so the choice is shared by every instance and starts at 1.
	 */
	Map<Integer, String> payMap;

	Map<Integer, String> postMap;

	Map<Integer, String> invoiceMap;

	/**
	 * Labels handed to the ActionSheet; their index order is what onOtherButtonClick maps back to
	 * a pay state.
	 */
	String[] currentStr;

	/**
	 * Fills payMap only once, so repeated calls keep the existing map.
	 */
	private void initMaps() {
		if (payMap == null) {
			payMap = new HashMap<Integer, String>();
			payMap.put(1, "支付宝快捷支付");
			payMap.put(2, "银联支付");
		}

	}

	/**
	 * Reads back JSON such as {"savePayState":2}. A stored 0 is turned into 1, and the result is
	 * mirrored into ShoppingPeople.payWay. If nothing is stored, parsing "" throws JSONException,
	 * which is caught, so both values stay as they were.
	 */
	private static void getStateFromSharedP(int style) {
		switch (style) {
		case 0:
			try {
				String shoppState = SpotLiveEngine.userInfo.getString(
						"savePayState_sharedp_key", "");
				JSONObject object = new JSONObject(shoppState);
				payStateCurrent = object.getInt("savePayState");
				if (payStateCurrent == 0) {
					payStateCurrent = 1;// 支付宝快捷支付
				}
				ShoppingPeople.payWay = payStateCurrent;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Saves the current pay state under the same key that getStateFromSharedP reads; commit()
	 * writes synchronously.
	 */
	private void saveState2SharedP(int style) {
		JSONObject object = new JSONObject();
		switch (style) {
		case 0:
			try {
				object.put("savePayState", payStateCurrent);
				SpotLiveEngine.userInfo.edit()
						.putString("savePayState_sharedp_key", object.toString())
						.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	List<String> showList;

	/**
	 * For style 0, index 0 is always Alipay and index 1, when present, is UnionPay, matching the
	 * cases in onOtherButtonClick.
	 */
	private void initCurrentStr(int style) {
		showList = new ArrayList<String>();
		switch (style) {
		case 0:
			showList.add("支付宝快捷支付");
			// UnionPay is offered only when SpotLiveEngine.SecretKey equals neither of these two
			// fixed strings.
			if (!SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_1")
					&& !SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_2"))
				showList.add("银联支付");
			break;
		}
		int size = showList.size();
		String[] temp = new String[size];
		temp = showList.toArray(temp);
		currentStr = temp;
	}

	/**
	 * Renders currentGoods rather than the whole cart, reusing row views through a
	 * SingleItemModuleViewHolder stored in the view tag.
	 */
	class ShopsInfoAdapter extends BaseAdapter {

		LinearLayout shopMainLayout;

		Context context;

		int imgSize;

		LinearLayout.LayoutParams params_img;

		public ShopsInfoAdapter(Context context) {
			this.context = context;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// A new row is inflated and its holder filled only when no recycled view is supplied.
			if (null == convertView) {
				holder = new SingleItemModuleViewHolder();
				shopMainLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.check_order_list_item"),
								null);
				holder.txt_title_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.check_order_list_item_name_context"));
				holder.txt_title_context.setTextSize(currentUITxtSize);
				holder.txt_subTitle_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.check_order_list_item_num_context"));
				holder.txt_subTitle_context.setTextSize(currentUITxtSize);
				holder.txt_data_context = (TextView) shopMainLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.check_order_list_item_price_context"));
				holder.txt_data_context.setTextSize(currentUITxtSize);
				holder.spotliveImageView = (SpotliveImageView) shopMainLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.check_order_list_item_shopimg"));
				holder.txt_attrs = (TextView) shopMainLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.check_order_list_attrs"));
				holder.txt_attrs.setTextSize(currentUITxtSize - 1);
				holder.txt_attrs.setTextColor(Color.GRAY);
				shopMainLayout
						.setBackgroundResource(ResourceIndex
								.getResourceId("R.drawable.listview_bg_item"));
				convertView = shopMainLayout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Goods currentGood = currentGoods.get(position);
			holder.txt_title_context.setText(currentGood.getGoodsName());
			// The quantity is shown with an "x" prefix, e.g. "x3".
			holder.txt_subTitle_context.setText("x" + currentGood.getGoodsNum());
			holder.txt_data_context.setText(ShoppingPeople.RMB
					+ currentGood.getGoodsPrice());
			String realAttrText = ShoppingPeople.shoppingPeople
					.getAttrText(currentGood);
			// Visibility is set in both branches because a recycled row may have been hidden for
			// an earlier item.
			if (realAttrText == null || "".equals(realAttrText)) {
				holder.txt_attrs.setVisibility(View.GONE);
			} else {
				holder.txt_attrs.setVisibility(View.VISIBLE);
				holder.txt_attrs.setText(realAttrText);
			}
			// The image key is built from the goods image id and screen size, and the URL from
			// parentItem plus the goods modify time.
			holder.pis = MousekeTools.getImagePis(currentGood
					.getGoodsImageId() + "", "0", AppHelper.screenSizeKey,
					"explorer");
			String checkUrl = MousekeTools.makeImageUrl(parentItem,
					currentGood.getModifyTime() + "", holder.pis);
			holder.spotliveImageView.setImageUrl(currentGood.getHasImage(),
					checkUrl, holder.pis, null, AppHelper.noImageResId, true);
			return convertView;
		}
	}

	/**
	 * One label/value row of the payment-info list.
	 */
	class OrderInfoKeyValue {
		public String name;
		public String value;
	}

	/**
	 * Renders cfList rows, each a label, the current value and a right-arrow icon, reusing views
	 * through the holder in the tag.
	 */
	class CfInfoAdapter extends BaseAdapter {

		LinearLayout itemLayout;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (null == convertView) {
				holder = new SingleItemModuleViewHolder();
				itemLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.shopping_check_order_cf_info_list_item"),
								null);
				holder.txt_title = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
				holder.txt_title.setTextSize(currentUITxtSize);
				holder.txt_subTitle = (TextView) itemLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.shopping_check_order_cf_list_item_currentstate"));
				holder.txt_subTitle.setTextSize(currentUITxtSize - 1);
				holder.spotliveImageView = (SpotliveImageView) itemLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.shopping_check_order_cf_list_item_img"));
				itemLayout
						.setBackgroundResource(ResourceIndex
								.getResourceId("R.drawable.listview_bg_item"));
				convertView = itemLayout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			OrderInfoKeyValue currentBean = cfList.get(position);
			holder.txt_title.setText(currentBean.name);
			holder.txt_subTitle.setText(currentBean.value);
			holder.spotliveImageView.setImageResource(ResourceIndex
					.getResourceId("R.drawable.vanilla_right"));
			return convertView;
		}
	}

	/**
	 * 更新收货信息
	 */
	private void updateAddress() {
		// When no address is saved, a placeholder name is shown and the phone and address lines
		// are hidden; otherwise all three are shown and filled.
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

	/**
	 * Sets the "check order" title and builds the whole screen.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("核对订单");
		initMainLayout();
	}

	/**
	 * Calls the superclass first, then adds the main views to the inherited allViewsInLayout list,
	 * and drops the list views and cfList.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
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

	/**
	 * With an empty cart the total is set to zero and the hosting activity is finished, but the
	 * steps below still run. It then refreshes the goods list and address, switches the login UI,
	 * and, unless a login is in progress, requests user info with this object as the callback.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
			payMoney.setText(ShoppingPeople.RMB + "0");
			((Activity) context).finish();
		}
		if (shopsInfoAdapter != null) {
			shopsInfoAdapter.notifyDataSetChanged();
		}
		updateAddress();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	/**
	 * The context must be a FragmentActivity, because the sheet needs its support fragment
	 * manager.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Maps the tapped index to a pay state, e.g. index 1 gives 2. It saves that state, reads it
	 * back (which also sets ShoppingPeople.payWay), rebuilds the payment row and refreshes the
	 * list.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		switch (dialogStyle) {
		case 0:
			switch (index) {
			case 0:
				payStateCurrent = 1;// 支付宝快捷支付
				break;
			case 1:
				payStateCurrent = 2;// 银联支付
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		saveState2SharedP(dialogStyle);
		getStateFromSharedP(dialogStyle);
		initCfListValue();
		if (cfInfoAdapter != null) {
			cfInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hands the raw user-info string from saveUserInfo to UserInfo.getUserInfo.
	 */
	@Override
	public void afterGetUserInfo(String userInfoStr) {
		UserInfo.getUserInfo(userInfoStr);
	}

}
