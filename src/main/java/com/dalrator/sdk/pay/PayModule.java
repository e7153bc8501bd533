/*
 * Builds the order confirmation screen: a list of the goods chosen for purchase, an address card,
 * a set of option rows and a bottom summary row. The option rows and the summary cells come from a
 * JSON description, taken from PayModuleItem.orderSubmitJson or else read from the order_ui.json
 * asset. setAndStart runs the init steps in a fixed order, because each later step looks up views
 * inside the mainLayout that the first step inflates. Worker threads refresh prices from the
 * server and post to mHandler, which redraws the list and the totals. The submit button checks
 * login, permission, address and required rows. It then either opens a password screen, whose
 * result returns through sendInitImageMessage into payByYue, or calls payByDiSanfang. The chosen
 * coupon is shared static state in UserInfoCouponListModule, which the constructor, payByDiSanfang
 * and ayRecycle clear.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.lazyboss.bean.SysconfigControl;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.ruide.InputPassWordActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheetListener so that the sheet opened by a "choose" row reports the tapped
 * index back to onOtherButtonClick.
 */
public class PayModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	private PayTextView postMoneyTitle;
	private PayTextView postMoney;
	private PayTextView payMoneyTitle;
	private PayTextView payMoney;
	private AyButton postOrder;
	/**
	 * JSON text holding the optional keys userGroup and alert, parsed by haveBuyPermission on each
	 * submit; null lifts the restriction.
	 */
	public static String buyingPermission;
	private BaseListView goodsListView;
	private PayModuleGoodsAdapter shopsInfoAdapter;

	private LinearLayout allInfoLayout;
	private TextView allInfoName;
	private TextView allInfoPhone;
	private TextView allInfoAddress;
	private SpotliveImageView allInfoImg;
	private LinearLayout payModuleLayout;
	private LinearLayout mainLayout;
	private LinearLayout bottomLayout;
	private LinearLayout bottomInfoLayout;

	/**
	 * Labels of the most recently opened action sheet; onOtherButtonClick reads it with the tapped
	 * index, in parallel with paywayArray.
	 */
	String[] currentShowArray;
	/**
	 * Title of the "choose" row that opened the sheet; setValue matches it against each row
	 * value's tag to know which row to fill.
	 */
	private String currentClickItem;
	private PayTextView goodsPriceTitle;
	private PayTextView goodsPrice;
	private PayTextView youhuiquanTitle;
	private PayTextView youhuiquan;
	/**
	 * These tags are compared with the entries of buttomInterfaceArray to decide which summary
	 * cell each inflated bottom item becomes.
	 */
	private static final String tag_subTotal = "subTotal";
	private static final String tag_shipping = "shipping";
	private static final String tag_coupon = "coupon";
	private static final String tag_total = "total";
	/**
	 * Coupon picked on the coupon list screen, copied in spotliveOnResume and subtracted in
	 * getTotalMoney; null means no discount.
	 */
	private CouponItem currentCoupon;

	/**
	 * Mirrors the state of the "switch" row's toggle; it is passed to setPartDebitWallet and
	 * drives updateYueMoney.
	 */
	private boolean payWay_yue = false;

	public PayModule(Context context) {
		super(context);
		// Drops a coupon left over from an earlier screen, so a new order starts without a
		// discount until one is picked again.
		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}
		// A single dialog instance shared by the price check failure path, which shows it, and by
		// mHandler, which dismisses it once a re-sync changes the total.
		whilePriceChange = new AyDialog(context);

	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.pay_order"), null);
		// Attached before any lookup, because every later init method searches mainLayout for its
		// views.
		currentLayout.addView(mainLayout, params);
		goodsListView = (BaseListView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_order_shops_info_list"));
		// Holds one child per PayModuleItem, added in list order; checkInfo, getOptionsObj and
		// setValue walk these children by index.
		payModuleLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_order_"));
	}

	private void initListViewData() {
		// The goods list must be assigned before syncAllProducts, which starts one request per
		// item in this list.
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		syncAllProducts(firstTime);
		shopsInfoAdapter = new PayModuleGoodsAdapter(context);
		shopsInfoAdapter.setGoodsList(allBuyGoods);
		goodsListView.setAdapter(shopsInfoAdapter);
		goodsListView.setFocusable(false);
		MousekeTools.setListViewHeightBasedOnChildren(goodsListView);
	}

	private void initAddressInfo() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();

		// Runs before the address card views are looked up; the card text itself is filled later
		// by updateAddress on resume.
		EditUserInfoModule.saveShippingAddress(userInfo);
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.shopping_check_order_edit_info"));
		// When the card is hidden, checkAddressInfo skips its phone check, because that check only
		// applies to a visible card.
		if (shouldHideAddressLayout()) {
			allInfoLayout.setVisibility(View.GONE);
		}
		allInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when AvoidDoubleClick refuses the tap, so quick repeated taps do
				// not open the address screen more than once.
				if (!AvoidDoubleClick.clickAble())
					return;
				editReceiveAddress();
			}
		});
		allInfoImg = (SpotliveImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(ResourceIndex
				.getResourceId("R.drawable.order_edit_address"));
		// The icon is a square one tenth of the screen width; for example, a 1080 px screen gives
		// 108 px.
		int picLength = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picLength, picLength);
		allInfoImg.setLayoutParams(layoutParams);
		allInfoName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shopping_check_order_edit_address"));
		allInfoName.setTextColor(ThemeColors.mediumGray);
		allInfoPhone.setTextColor(ThemeColors.mediumGray);
		allInfoAddress.setTextColor(ThemeColors.mediumGray);

	}

	/**
	 * Parsed row descriptions; entry i matches child i of payModuleLayout, and checkInfo depends
	 * on that match when it reads the item's alert text.
	 */
	private List<PayModuleItem> payModuleItems = new ArrayList<PayModuleItem>();

	private void initPayModuleLayout() {
		JSONObject jsonObject = null;
		// Prefers the JSON already held by PayModuleItem and falls back to the asset file; a parse
		// failure leaves jsonObject null, and the method then adds no rows.
		if (PayModuleItem.orderSubmitJson == null) {
			String content = FileTools.readFileFromAssets(context,
					"order_ui.json");
			try {
				jsonObject = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonObject = PayModuleItem.orderSubmitJson;
		}
		if (jsonObject == null)
			return;
		payModuleItems = PayModuleItem.getPayModuleItems(jsonObject);
		int size = payModuleItems.size();
		LinearLayout moduleItem;
		// Row icons are squares of one eighteenth of the screen width, e.g. 60 px on a 1080 px
		// screen; all rows share this one params object.
		int picLength = SpotliveTabBarRootActivity.getScreenWidth() / 18;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picLength, picLength);
		for (int index = 0; index < size; index++) {
			final PayModuleItem item = payModuleItems.get(index);
			moduleItem = (LinearLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.pay_module_item"),
					null);
			payModuleLayout.addView(moduleItem);

			TextView payModuleName = (TextView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_name"));
			final EditText payModuleValue = (EditText) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_value"));
			ImageView payModuleIv = (ImageView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_icon"));

			ToggleButton payModuleTogBtn = (ToggleButton) findViewById(moduleItem,
					ResourceIndex.getResourceId("R.id.pay_module_tog_btn"));

			// The views' tags carry per-row flags for later passes. The name tag says whether the
			// row goes into the options JSON (getOptionsObj), the icon tag says whether it is
			// required (checkInfo), and the value tag holds the row title (setValue).
			if (item.save2Options()) {
				payModuleName.setTag(true);
			} else {
				payModuleName.setTag(false);
			}

			if (item.mustWrite()) {
				payModuleIv.setTag(true);
			} else {
				payModuleIv.setTag(false);
			}
			payModuleIv.setLayoutParams(layoutParams);

			payModuleName.setTextColor(ThemeColors.mediumGray);
			payModuleValue.setTextColor(ThemeColors.mediumGray);

			payModuleValue.setTag(item.title);

			payModuleName.setText(item.title);
			// A valid default option fills in the text; on the pay-way row it also sets the
			// starting pay code.
			ChooseOption defaultOption = item.getChooseOption(item.DefaultIndex);
			// A default index that maps to no option leaves the row empty and, on the pay way row,
			// leaves payWayCode as it was.
			if (defaultOption != null) {
				payModuleValue.setText(defaultOption.showName);
				if (MousekeTools.getTextFromResId(context, "paymodule_payway").equals(item.title)) {
					payWayCode = defaultOption.targetValue;
				}
			}

			// rowType picks the behaviour; a type not listed here keeps the inflated EditText with
			// no listener or hint set.
			if (item.rowType.equals("choose")) {
				payModuleValue.setFocusable(false);
				payModuleValue.setHint(MousekeTools.getTextFromResId(context, "hint_choose"));
				payModuleValue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the labels and their target values in two parallel arrays at tap
						// time, so the index the sheet returns maps to the options of the row that
						// was actually tapped.
						currentClickItem = (String) payModuleValue.getTag();
						List<ChooseOption> options = item.options;
						int count = options.size();
						String[] array = new String[count];
						paywayArray = new String[count];
						for (int i = 0; i < count; i++) {
							array[i] = options.get(i).showName;
							paywayArray[i] = options.get(i).targetValue;
						}
						showActionSheet(array);
					}

				});
			} else if (item.rowType.equals("switch")) {
				// The toggle replaces the icon, and the value field becomes a read-only balance
				// display; yueValue keeps it for updateYueMoney, so with several switch rows only
				// the last one is updated.
				payModuleTogBtn.setVisibility(View.VISIBLE);
				payModuleIv.setVisibility(View.GONE);
				payModuleValue.setFocusable(false);
				yueValue = payModuleValue;
				UserInfo localUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
				if (localUserInfo == null) {
					// Without a logged-in local user, the balance shows as zero.
					yueValue.setText(ShoppingPeople.RMB + "0.00");
				} else {
					yueValue.setText(ShoppingPeople.RMB
							+ MousekeTools.getShowDouble(localUserInfo.getMainCredit()));
				}
				payModuleTogBtn.setOnCheckedChangeListener(compoundBtnCheckedChangeListener);
			} else if (item.rowType.equals("input")) {
				payModuleValue.setFocusable(true);
				payModuleValue.setHint(MousekeTools.getTextFromResId(context, "login_hint_enter"));
				// Only the last "input" row is remembered; its trimmed text becomes the order
				// comment in both pay paths.
				commentEdit = payModuleValue;
			} else if (item.rowType.equals("pushVC")) {
				payModuleValue.setFocusable(false);
				payModuleValue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AvoidDoubleClick.clickAble())
							return;
						// Opens the coupon list in its filtered mode; the coupon chosen there
						// comes back through UserInfoCouponListModule.chooseCoupon, which
						// spotliveOnResume reads.
						UserInfoCouponListModule.showAllCouponItem = false;
						MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_UserInfoCouponListModule, context);
					}
				});
			}
		}

	}

	EditText yueValue;
	EditText commentEdit;
	/**
	 * Values of Message.what that tell mHandler which tip to show: firstTime for the sync started
	 * on screen setup, lastTime for the re-sync after a price check failure.
	 */
	private static final int firstTime = 1;
	private static final int lastTime = 2;
	public static String firstTimeGetNewestPrice = "商品价格已更新,请您核对订单无误后再下单!";
	public static String lastTimeGetNewestPrice = "已经获取到部分商品的最新价格, 请您核对订单无误后再下单!";

	AyDialog whilePriceChange;
	/**
	 * Total shown at the last check; mHandler only pops a tip when the recomputed total differs.
	 * For example, setAndStart stores 100, a sync changes prices to 95, the tip is shown and
	 * lastTotal becomes 95.
	 */
	double lastTotal = 0;
	boolean updateUi = true;
	/**
	 * A Handler built with no Looper argument binds to the looper of the constructing thread, so
	 * the view updates sent from sync threads run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			String tip = "";
			double nowTotal = getTotalMoney();
			switch (what) {
			case firstTime:
				tip = firstTimeGetNewestPrice;
				break;
			case lastTime:
				tip = lastTimeGetNewestPrice;
				// For the re-sync case, the waiting dialog shown by onGetOrderNumberFailed is
				// closed only when the prices actually changed the total.
				if (nowTotal != lastTotal) {
					whilePriceChange.dismiss();
				}
				break;

			default:
				break;
			}

			if (nowTotal != lastTotal) {
				lastTotal = nowTotal;
				AyDialog.showSimpleMsgOnlyOk(context, tip);
			}
			// Persists the cart with its updated prices, then redraws the goods list and every
			// money field.
			ShoppingPeople.saveShoppingCatContext2SharedP();
			shopsInfoAdapter.setGoodsList(allBuyGoods);
			shopsInfoAdapter.notifyDataSetChanged();
			updateTotalMoney();
		}
	};

	private List<Goods> allBuyGoods = new ArrayList<Goods>();

	/**
	 * Starts one thread per goods item. Responses can arrive in any order; each success marks
	 * every goods item with a matching product id as updated. The handler message is sent only
	 * when all items report hasupdate, so a failed or empty response for any item means no message
	 * is sent.
	 */
	private void syncAllProducts(final int timeTag) {
		int size = allBuyGoods.size();
		for (int t = 0; t < size; t++) {
			// The filter text is built from one product id; for example, pid 42 gives
			// "productIds=[42]".
			JSONObject getJsonBody = TaskJsonBody.json_GetProductsByFilter("productIds=["
					+ allBuyGoods.get(t).getPid() + "]", null, 1);
			AyRunnable runnable = new AyRunnable(context, AppHelper.syncUrl,
					getJsonBody);
			runnable.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String msg) {

				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.has("options")) {
							return;
						}
						String options = jsonObject.getString("options");
						List<MerchantsProduct> productList = MerchantsProduct
								.getMerchantsProductsFromStr(options);
						if (productList.size() <= 0)
							return;
						MerchantsProduct syncProduct = productList.get(0);
						for (Goods r : allBuyGoods) {
							// A valueSetId of -1 takes the product's sell price. Any other id
							// takes the value of the type "60" attribute inside the attribute set
							// with that id, and leaves the price unchanged if no such set exists.
							if (r.getPid() == syncProduct.getId()) {
								r.hasupdate = true;
								int valueSetId = r.getValueSetId();
								if (valueSetId == -1) {
									r.setGoodsPrice(String.valueOf(syncProduct.getSellPrice()));
								} else {
									List<MerchantsAttributes> attrList = syncProduct.getInventory()
											.getAttributesList();
									for (MerchantsAttributes mkas : attrList) {
										if (mkas.getValueSetId() != valueSetId) {
											continue;
										}
										List<MerchantsAttribute> atts = mkas.getAttributeList();

										int attsLength = atts.size();
										for (int i = 0; i < attsLength; i++) {
											MerchantsAttribute ma = atts.get(i);
											if (ma.type.equals("60")) {
												r.setGoodsPrice(ma.value);
											}
										}
									}
								}
								r.setGoodsNum(r.getGoodsNum());
							}
						}
						// updateUi is a shared field written from every sync thread and recomputed
						// from the whole list after each response.
						updateUi = true;
						for (Goods good : allBuyGoods) {
							if (!good.hasupdate) {
								updateUi = false;
							}
						}
						if (updateUi) {
							// The message carries the caller's timeTag, so mHandler can tell the
							// first sync from a re-sync.
							Message message = new Message();
							message.what = timeTag;
							mHandler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			new Thread(runnable).start();
		}
	}

	/**
	 * Works on the full cart from ShoppingPeople.getShops rather than on this screen's list. A
	 * request is made only if an entry matching both product id and value set reports needSync;
	 * with several matches, the last one decides. Its lastSyncTime is stamped in seconds before
	 * the request, so repeated calls inside the sync window do nothing.
	 */
	public static void syncSingleGoods(final Context context, final Goods r) {
		boolean needSync = false;
		for (Goods good : ShoppingPeople.shoppingPeople.getShops()) {
			int goodValueSetId = good.getValueSetId();
			if (good.getPid() == r.getPid() && goodValueSetId == r.getValueSetId()) {
				needSync = good.needSync();
				if (needSync) {
					good.lastSyncTime = System.currentTimeMillis() / 1000;
				}
			}
		}
		if (!needSync)
			return;
		JSONObject getJsonBody = TaskJsonBody.json_GetProductsByFilter("productIds=[" + r.getPid()
				+ "]", null, 1);
		AyRunnable runnable = new AyRunnable(context, AppHelper.syncUrl, getJsonBody);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String msg) {

			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (!jsonObject.has("options")) {
						return;
					}
					String options = jsonObject.getString("options");
					List<MerchantsProduct> productList = MerchantsProduct
							.getMerchantsProductsFromStr(options);
					if (productList.size() <= 0)
						return;
					MerchantsProduct syncProduct = productList.get(0);
					List<Goods> allBuyGoods = ShoppingPeople.shoppingPeople.getShops();
					// The local r shadows the parameter; every cart entry with the returned
					// product id is repriced, whatever its value set.
					for (Goods r : allBuyGoods) {
						if (r.getPid() == syncProduct.getId()) {
							r.hasupdate = true;
							int valueSetId = r.getValueSetId();
							if (valueSetId == -1) {
								r.setGoodsPrice(String.valueOf(syncProduct.getSellPrice()));
							} else {
								List<MerchantsAttributes> attrList = syncProduct.getInventory()
										.getAttributesList();
								for (MerchantsAttributes mkas : attrList) {
									if (mkas.getValueSetId() != valueSetId) {
										continue;
									}
									List<MerchantsAttribute> atts = mkas.getAttributeList();

									int attsLength = atts.size();
									for (int i = 0; i < attsLength; i++) {
										MerchantsAttribute ma = atts.get(i);
										if (ma.type.equals("60")) {
											r.setGoodsPrice(ma.value);
										}
									}
								}
							}
							// Stamps the sync time again in seconds once the new price has been
							// applied.
							r.lastSyncTime = System.currentTimeMillis() / 1000;
							r.setGoodsNum(r.getGoodsNum());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Saving runs after a successful update or after a JSONException, but not after
				// the early returns for a missing "options" key or an empty product list.
				ShoppingPeople.saveShoppingCatContext2SharedP();
			}
		});
		new Thread(runnable).start();
	}

	/**
	 * Reads the same JSON source as initPayModuleLayout and builds one equal-width summary cell
	 * per entry of buttomInterfaceArray.
	 */
	private void initBottomLayoutByJson() {
		JSONObject jsonObject = null;
		if (PayModuleItem.orderSubmitJson == null) {
			String content = FileTools.readFileFromAssets(context,
					"order_ui.json");
			try {
				jsonObject = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonObject = PayModuleItem.orderSubmitJson;
		}
		if (jsonObject == null)
			return;
		JSONArray height0title = null;
		try {
			// A missing key or a non-array value returns without building the summary row; the
			// money fields then stay null, which is why every update method checks them.
			height0title = jsonObject.has("buttomInterfaceArray") ? jsonObject
					.getJSONArray("buttomInterfaceArray") : null;
		} catch (Exception e) {
		}
		if (height0title == null)
			return;

		bottomLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_order_bottom_layout"));
		bottomInfoLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_order_bottom_info_layout"));
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		bottomLayout.setPadding(padding, padding, padding, padding);
		bottomInfoLayout.setPadding(0, 0, 0, padding * 2);
		int titleLength = height0title.length();
		// Cells split the padded width evenly; for example, a 1080 px screen gives padding 13 and,
		// for three entries, a width of (1080 - 26) / 3 = 351 px.
		int width = (SpotliveTabBarRootActivity.getScreenWidth() - padding * 2) / titleLength;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout innerBottomInfoLayout;
		for (int i = 0; i < titleLength; i++) {
			try {
				String itemType = height0title.getString(i);
				innerBottomInfoLayout = (LinearLayout) View.inflate(
						context,
						ResourceIndex.getResourceId("R.layout.pay_order_bottom_item"),
						null);
				// An entry matching no tag still adds an inflated cell, but binds none of its
				// fields.
				if (itemType.equals(tag_subTotal)) {
					goodsPriceTitle = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_title"));
					goodsPrice = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_value"));
					goodsPriceTitle.setText(MousekeTools.getTextFromResId(context,
							"paymodule_product_price"));
					// Raw subtotal for the first draw; updateTotalMoney later replaces it with the
					// formatted value.
					goodsPrice.setText(ShoppingPeople.RMB
							+ ShoppingPeople.shoppingPeople.getPriceForBuyShops());
				} else if (itemType.equals(tag_shipping)) {
					postMoneyTitle = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_title"));
					postMoney = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_value"));
					postMoneyTitle.setText(MousekeTools.getTextFromResId(context,
							"paymodule_post_money"));
				} else if (itemType.equals(tag_coupon)) {
					youhuiquanTitle = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_title"));
					youhuiquan = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_value"));
					youhuiquanTitle.setText(MousekeTools.getTextFromResId(context, "paymodule_youhuiquan"));

					// The coupon cell starts at zero; spotliveOnResume writes the chosen coupon's
					// value here.
					youhuiquan.setText(ShoppingPeople.RMB + "0");
				} else if (itemType.equals(tag_total)) {
					payMoneyTitle = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_title"));
					payMoney = (PayTextView) innerBottomInfoLayout
							.findViewById(ResourceIndex
									.getResourceId("R.id.pay_order_bottom_item_value"));
					payMoneyTitle.setText(MousekeTools.getTextFromResId(context,
							"paymodule_heji_money"));
					payMoney.setTextColor(ThemeColors.scarletRed);
				}
				bottomInfoLayout.addView(innerBottomInfoLayout, params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initSubmitLayout() {
		postOrder = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.pay_order_bottom_post"));
		postOrder.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.scarletRed, ThemeColors.lightGray,
				ThemeColors.white);
		postOrder
				.setText(MousekeTools.getTextFromResId(context, "pizzas_product_buy_soon"));
        postOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // The checks run in order, and each one that fails shows its own message or screen
                // and stops the submit.
                if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                    return;
                }
                if (!haveBuyPermission()) {
                    return;
                }
                if (allBuyGoods.size() == 0)
                    return;

				if (!checkAddressInfo())
					return;
				if (!checkInfo())
					return;

				if (useYuePay()) {
					// operation_current records the wallet path, so that when the password result
					// arrives, sendInitImageMessage knows it belongs to a wallet payment.
					operation_current = operation_walletPay;
					if (yueIsEnough()) {
						Intent intent = new Intent();
						intent.setClass(context, InputPassWordActivity.class);
						((Activity) context).startActivityForResult(intent,
								DazibaoModule.RESULT_input_password);
					} else {
						// The wording of the insufficient balance message depends on
						// CurrentApp.cAisRuide.
						if (CurrentApp.cAisRuide()) {
							AyDialog.showSimpleMsgOnlyOk(context, "您的示例卡余额不足,请先进行充值");
						} else {
							AyDialog.showSimpleMsgOnlyOk(context, "余额不足");
						}
					}

				} else {
					// Every pay code other than the wallet code goes through payByDiSanfang with
					// no password step.
					operation_current = operation_otherPay;
					payByDiSanfang();
				}
			}
		});
	}

	private boolean checkAddressInfo() {
		// Fails only for a visible card whose phone text is blank after trimming; a hidden card or
		// a null phone view passes.
		if (allInfoLayout.getVisibility() != View.GONE)
			if (!(allInfoPhone != null && allInfoPhone.getText().toString().trim().equals(""))) {

			} else {
				AyDialog.showSimpleMsgOnlyOk(context,
						MousekeTools.getTextFromResId(context, "paymodule_enter_address"));
				return false;
			}
		return true;
	}

	/**
	 * Stops at the first required row whose trimmed value is empty. The alert is the item's own
	 * text if set, otherwise the row's hint followed by its title.
	 */
	private boolean checkInfo() {
		int child = payModuleLayout.getChildCount();
		if (child <= 0)
			return true;
		for (int i = 0; i < child; i++) {
			PayModuleItem item = payModuleItems.get(i);
			View moduleItem = payModuleLayout.getChildAt(i);

			TextView payModuleName = (TextView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_name"));
			EditText payModuleValue = (EditText) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_value"));
			ImageView payModuleIv = (ImageView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_icon"));

			String module_name = payModuleName.getText().toString().trim();
			String module_value = payModuleValue.getText().toString().trim();
			// The icon tag was set in initPayModuleLayout; child i is paired with payModuleItems
			// entry i.
			boolean mustWrite = (Boolean) payModuleIv.getTag();
			if (mustWrite && module_value.equals("")) {
				String alert = item.alert;
				if (alert == null || alert.equals("")) {
					alert = payModuleValue.getHint() + module_name;
				}
				AyDialog.showSimpleMsgOnlyOk(context, alert);
				return false;
			}
		}
		return true;
	}

	private static final int operation_walletPay = 1;
	private static final int operation_otherPay = 2;
	/**
	 * -1 means no payment path has been chosen yet.
	 */
	private int operation_current = -1;

	/**
	 * Maps each flagged row's title to its trimmed value; with no rows the result is an empty
	 * object, and a repeated title keeps the last row's value, because JSONObject.put replaces
	 * existing keys.
	 */
	private JSONObject getOptionsObj() {
		JSONObject jsonObject = new JSONObject();
		int child = payModuleLayout.getChildCount();
		if (child <= 0)
			return jsonObject;
		for (int i = 0; i < child; i++) {
			View moduleItem = payModuleLayout.getChildAt(i);

			TextView payModuleName = (TextView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_name"));
			EditText payModuleValue = (EditText) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_value"));
			String module_name = payModuleName.getText().toString().trim();
			String module_value = payModuleValue.getText().toString().trim();

			boolean save2Options = (Boolean) payModuleName.getTag();
			if (save2Options) {
				try {
					jsonObject.put(module_name, module_value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Gathers goods, comment, address list, partial wallet flag, options and coupon into a
	 * BasePay, then pays with the code chosen on screen.
	 */
	private void payByDiSanfang() {
		BasePay pay = new BasePay(context, allBuyGoods);
		String comment = "";
		if (commentEdit != null) {
			comment = commentEdit.getText().toString().trim();
		}
		pay.setComment(comment);
		List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		if (addressInfo != null) {
			SuyunSingleAddressInfo suyunSingleAddressInfo = new SuyunSingleAddressInfo();
			suyunSingleAddressInfo.lastname = addressInfo.username;
			suyunSingleAddressInfo.street = addressInfo.address;
			suyunSingleAddressInfo.phone = addressInfo.phone;
			addressInfos.add(suyunSingleAddressInfo);
		}
		// For this app, a second address entry carries a sysconfig. Its street comes from the
		// goods' CANGKULEIXING attribute, where the last non-empty value wins, and editable
		// becomes "1" if any goods item has P_CHANGE_QUANTITY set to YES.
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			SuyunSingleAddressInfo suyunSingleAddressInfo = new SuyunSingleAddressInfo();
			if (addressInfo != null) {
				suyunSingleAddressInfo.lastname = addressInfo.username;
				suyunSingleAddressInfo.phone = addressInfo.phone;
			}

			String editable = "0";
			int allBuyGoodsSize = allBuyGoods.size();
			for (int i = 0; i < allBuyGoodsSize; i++) {
				Goods goods = allBuyGoods.get(i);
				String cangkuleixig = goods.getValueOtherAttr("CANGKULEIXING");
				if (cangkuleixig != null && !cangkuleixig.equals("")) {
					suyunSingleAddressInfo.street = cangkuleixig;
				}
				String p_change_quantity = goods.getValueOtherAttr("P_CHANGE_QUANTITY");
				if (p_change_quantity != null && p_change_quantity.equals("YES")) {
					editable = "1";
				}
			}
			if (TextUtils.isEmpty(suyunSingleAddressInfo.street)) {
				// When no goods item supplied a warehouse value, the street gets this fixed text.
				suyunSingleAddressInfo.street = "其它配送中心";
			}
			String group = null;
			String delivery = null;
			JSONObject sysconfig = new JSONObject();
			try {
				sysconfig.put("editable", editable);
				sysconfig.put("logisticsTag", suyunSingleAddressInfo.street);
				UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
				if (userInfo != null) {
					List<String> huiyuanLevelName = userInfo.getHuiyuanLevelName();
					if (huiyuanLevelName != null) {
						// The user's level names carry a prefix; the matching prefix is removed
						// and the rest trimmed, and a later matching level overrides an earlier
						// one.
						for (String level : huiyuanLevelName) {
							if (level.startsWith("订单")) {
								group = level.replaceAll("订单", "").trim();
							}
							if (level.startsWith("配送")) {
								delivery = level.replaceAll("配送", "").trim();
							}
						}
					}
				}

				if (!TextUtils.isEmpty(group)) {
					sysconfig.put("groupTag", group);
				}
				boolean noDelivery = true;
				if (!TextUtils.isEmpty(delivery)) {
					noDelivery = false;
					sysconfig.put("deliveryTag", delivery);
				}

				// orderNoteTag is "1" only when the trimmed comment has text.
				if (TextUtils.isEmpty(comment) || comment.length() <= 0) {
					sysconfig.put("orderNoteTag", "0");
				} else {
					sysconfig.put("orderNoteTag", "1");
				}

				// With no delivery tag and a sysconfigControl in ZZT.specialDataDict, the user
				// sees a call dialog and the method returns before paying, which also leaves the
				// shared coupon in place.
				if (noDelivery && ZZT.specialDataDict != null) {
					SysconfigControl sysconfigControl = ZZT.specialDataDict.sysconfigControl;
					if (sysconfigControl != null) {
						String alertMessage = sysconfigControl.alertMessage;
						AyDialog.showCallPhoneDialog(context, alertMessage, "拨打",
								sysconfigControl.serviceCellphone);
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			addressInfos.add(suyunSingleAddressInfo);
			pay.setSysconfig(sysconfig);
		}
		pay.setPartDebitWallet(payWay_yue);
		pay.setShippingAddress(addressInfos);
		pay.setOptions(getOptionsObj());
		pay.setYouhuiquan(currentCoupon);

		// Clears the shared coupon before paying so it is not picked up again; currentCoupon
		// itself was already handed to pay.
		UserInfoCouponListModule.chooseCoupon = null;
		pay.pay(payWayCode, false, new BuyProductListener() {
			@Override
			public void onGetOrderNumberFailed(String msg) {
				// A failed price check shows the waiting dialog and re-syncs with lastTime;
				// mHandler closes the dialog once the total changes.
				whilePriceChange.showOnlyOk(validationFails);
				syncAllProducts(lastTime);
			}

			@Override
			public void onSuccess(double weChatPayAmount, String outTradeNo) {

			}

			@Override
			public void onUpdateUiView() {
			}

			@Override
			public void onPayFailed() {

			}
		});
	}

	public static String validationFails = "价格校验失败,正在为您获取最新价格,请等待...";

	String payWayCode;

	String[] paywayArray;

	/**
	 * Called with the password entered on the password screen; debits the wallet using the default
	 * shipping address. After the UI update callback, it reloads user info so the balance field
	 * shows the new amount.
	 */
	private void payByYue(String sequence) {
		BasePay pay = new BasePay(context, allBuyGoods);
		pay.setDefaultShippingAddress();

		String comment = "";
		if (commentEdit != null) {
			comment = commentEdit.getText().toString().trim();
		}

		pay.setDebitWallet(true);
		pay.setPassWordOfPay(sequence);
		pay.setComment(comment);
		pay.setOptions(getOptionsObj());
		pay.pay(payWayCode, false, new BuyProductListener() {
			@Override
			public void onGetOrderNumberFailed(String msg) {
				MousekeTools.showToast("密码错误", context);
				// The error code from the response selects an extra toast; other codes add
				// nothing.
				switch (AyResponseTool.getErrorCode(msg)) {
				case 80018:
					MousekeTools.showToast("密码错误", context);
					break;
				case 80038:
					MousekeTools.showToast("余额不足,请选择其它支付方式", context);
					break;
				default:
					break;
				}
			}

			@Override
			public void onSuccess(double weChatPayAmount, String outTradeNo) {

			}

			@Override
			public void onUpdateUiView() {
				DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface() {
					@Override
					public void afterGetUserInfo(String msg) {
						updateYueMoney(payWay_yue);
					}
				});
			}

			@Override
			public void onPayFailed() {

			}
		});
	}

	/**
	 * Compares the balance with the cart total that MakeProductOrderTask computes; without a local
	 * user it returns false. When cAisRuide is set, the balance is the sum of two fields, e.g. 30
	 * + 20 = 50 against a total of 45 gives true.
	 */
	private boolean yueIsEnough() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null) {
			OrderSubmitItem orderSubmitItem2Server = MakeProductOrderTask.getOrderSubmitItem(
					allBuyGoods, null);
			double yueOfIncome = 0.0;
			if (CurrentApp.cAisRuide()) {
				yueOfIncome = DoubleOperationUtil.add(
						userInfo.getMainSponsorIncome(), userInfo.getMainCredit());
			} else {
				yueOfIncome = BasePay.yueOfIncome() ? UserInfo_Zizhuan.getYueOfIncome()
						: UserInfo_Zizhuan.getYueOfIncome();
			}
			return yueOfIncome >= orderSubmitItem2Server.getCart().total;
		} else {
			return false;
		}
	}

	private void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Shows the saved address, or, when none is stored, a prompt in the name field with phone and
	 * address hidden.
	 */
	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		if (addressInfo == null) {
			allInfoName.setText(MousekeTools.getTextFromResId(context, "paymodule_address"));
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);

			allInfoName
					.setText(MousekeTools.getTextFromResId(context, "address_person_title")
							+ addressInfo.username);
			allInfoPhone.setText(addressInfo.phone);
			allInfoAddress
					.setText(MousekeTools.getTextFromResId(context, "address_details_title")
							+ addressInfo.address);
		}
	}

	/**
	 * Records the toggle state and redraws the balance and the payable amount to match it.
	 */
	CompoundButton.OnCheckedChangeListener compoundBtnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			payWay_yue = isChecked;
			if (isChecked) {
				payMoneyTitle.setText(MousekeTools.getTextFromResId(context,
						"paymodule_heji_money"));
			} else {
				payMoneyTitle.setText(MousekeTools.getTextFromResId(context,
						"paymodule_heji_money"));
			}
			updateYueMoney(payWay_yue);
		}
	};

	/**
	 * A null payWayCode never selects the wallet flow; only the string "8604" does.
	 */
	private boolean useYuePay() {
		return payWayCode == null ? false : payWayCode.equals("8604");
	}

	/**
	 * Subtotal plus postage minus the coupon value, using DoubleOperationUtil for the arithmetic;
	 * for example, 100 + 10 - 5 gives 105.
	 */
	private double getTotalMoney() {
		double price = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
		double postage = ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
		double total = DoubleOperationUtil.add(price, postage);
		if (currentCoupon != null) {
			total = DoubleOperationUtil.sub(total, currentCoupon.value);
		}
		return total;
	}

	private void updateTotalMoney() {
		// Each field is checked for null because it only exists if buttomInterfaceArray listed its
		// cell.
		if (payMoney != null) {
			double totalMoney = getTotalMoney();
			String value = MousekeTools.getShowDouble(totalMoney + 0);
			payMoney.setText(ShoppingPeople.RMB + value);
		}
		if (goodsPrice != null) {
			goodsPrice.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(ShoppingPeople.shoppingPeople
							.getPriceForBuyShops().doubleValue()));
		}
		updatePostMoney();
	}

	private void updatePostMoney() {
		if (postMoney != null) {
			double total = ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
			// Zero postage shows a text resource instead of an amount.
			String moneyStr = (total - 0.0 == 0.0) ? MousekeTools.getTextFromResId(context, "_no_postmoney_")
					: (ShoppingPeople.RMB + MousekeTools.getShowDouble(total));
			postMoney.setText(moneyStr);
		}
	}

	private boolean shouldHideAddressLayout() {
		return CurrentApp.cAisZizhuan();
	}

	/**
	 * With the toggle on and the balance covering the total, the field shows the remaining balance
	 * and the payable amount is 0. Otherwise the payable amount is the full total: with the toggle
	 * on and a balance short of it, e.g. 80 against 100, the balance shows 0 and 100 is payable;
	 * with it off, the full balance stays visible.
	 */
	private void updateYueMoney(boolean payWay_yue) {
		if (yueValue != null) {
			double leftMoney = 0;
			double youfu = 0;
			double bufuyoufu = 0;
			double totalMoney = getTotalMoney();
			UserInfo localUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			if (localUserInfo != null) {
				leftMoney = localUserInfo.getMainCredit();
			}
			if (payWay_yue) {
				if (leftMoney >= totalMoney) {
					leftMoney = DoubleOperationUtil.sub(leftMoney, totalMoney);
				} else {
					bufuyoufu = DoubleOperationUtil.sub(totalMoney, youfu);
					leftMoney = 0;
				}
			} else {
				bufuyoufu = totalMoney;
			}
			yueValue.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(leftMoney));
			if (payMoney != null) {
				payMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(bufuyoufu));
			}
		}
	}

	/**
	 * No rule means allowed, unparsable rule text means denied, and no local user means allowed.
	 * Otherwise the user's level names must contain userGroup, or else the rule's alert is shown
	 * and the submit stops.
	 */
	private boolean haveBuyPermission() {
		if (buyingPermission == null) {
			return true;
		}
		String userGroup = "";
		String alert = "";
		try {
			JSONObject jsonObject = new JSONObject(buyingPermission);
			if (jsonObject.has("userGroup")) {
				userGroup = jsonObject.getString("userGroup");
			}
			if (jsonObject.has("alert")) {
				alert = jsonObject.getString("alert");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
		if (info != null) {
			List<String> huiyuanLevelNames = info.getHuiyuanLevelName();
			if (userGroup != null && huiyuanLevelNames != null
					&& huiyuanLevelNames.contains(userGroup)) {
				return true;
			} else {
				AyDialog.showSimpleMsgOnlyOk(context, alert);
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Runs when returning from the address or coupon screens; it picks up their results,
	 * recomputes the money fields and closes the screen once no goods are left to buy.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		updateAddress();
		currentCoupon = UserInfoCouponListModule.chooseCoupon;
		if (currentCoupon != null && youhuiquan != null) {
			youhuiquan.setText(ShoppingPeople.RMB + currentCoupon.value);
		}
		updateTotalMoney();
		if (allBuyGoods != null && allBuyGoods.size() == 0) {
			ActivityStack.popAndFinish();
		}
	}

	/**
	 * The order matters: mainLayout must exist before the address, list, option and bottom views
	 * are looked up, and lastTotal is taken only after the bottom cells exist.
	 */
	@Override
	public void setAndStart(AyTransaction tr) {
		initMainLayout();
		initAddressInfo();
		initListViewData();
		initPayModuleLayout();
		initBottomLayoutByJson();
		initSubmitLayout();
		lastTotal = getTotalMoney();
		BasePay.getMyIncomeAndSave2Local();
	}

	/**
	 * Remembers the labels so the tapped index can be turned back into text; the context must be a
	 * FragmentActivity for the sheet's fragment manager.
	 */
	private void showActionSheet(String[] arrays) {
		currentShowArray = arrays;
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(arrays)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String string = currentShowArray[index];
		// Only the pay way row updates payWayCode, using paywayArray as built when that row was
		// tapped.
		if (currentClickItem.equals(MousekeTools.getTextFromResId(context, "paymodule_payway"))) {
			payWayCode = paywayArray[index];
		}
		setValue(string);
	}

	/**
	 * Writes the chosen label into every row whose value tag equals currentClickItem; rows without
	 * a tag are skipped, and nothing changes when no row has been clicked.
	 */
	private void setValue(String value) {
		int child = payModuleLayout.getChildCount();
		if (child <= 0)
			return;
		for (int i = 0; i < child; i++) {
			View moduleItem = payModuleLayout.getChildAt(i);
			TextView payModuleName = (TextView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_name"));
			EditText payModuleValue = (EditText) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_value"));
			ImageView payModuleIv = (ImageView) moduleItem.findViewById(ResourceIndex
					.getResourceId("R.id.pay_module_icon"));

			String module_name = (String) payModuleValue.getTag();
			if (module_name == null)
				continue;
			if (currentClickItem == null)
				return;
			if (currentClickItem.equals(module_name)) {
				payModuleValue.setText(value);
			}
		}
	}

	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// Only a pending wallet payment consumes the message as the payment password; in any other
		// state it is ignored here.
		switch (operation_current) {
		case operation_walletPay:
			payByYue(message);
			break;
		default:
			break;
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Clears the shared coupon when the module is recycled, so a later order screen does not
		// inherit it.
		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}
	}
}
