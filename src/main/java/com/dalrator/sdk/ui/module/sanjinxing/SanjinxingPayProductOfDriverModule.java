/*
 * Runs a booking-and-payment screen for a ride product: it shows the trip (departure time, start
 * and end points, price), the product author's avatar, name, car type and a call button, a
 * passenger-count picker with a running total, an Alipay row, and two buttons that submit the
 * order either for immediate Alipay payment or for payment later in cash. A boolean in the
 * module's JSON object picks the mode; when it is set, the product is fetched again, the picker is
 * hidden and a fixed passenger summary taken from the product's default inventory is shown
 * instead. Control runs setAndStart, then an optional fetch, then initMainLayout, where every init
 * method looks up views before setViewValue fills them. The static currentProduct is the shared
 * state read by all value setters and by pay.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen module that also serves as the listener for its own passenger-count action sheet.
 */
public class SanjinxingPayProductOfDriverModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Icon sizes are fractions of the screen width; on a 1080 px wide screen the pay icon is 135
	 * px, the arrow 67 px, the avatar 216 px and the phone icon 120 px. Field initializers such as
	 * personCount run before this body even though they are declared below it.
	 */
	public SanjinxingPayProductOfDriverModule(Context context) {
		super(context);
		int halfIcon = SpotliveTabBarRootActivity.getScreenWidth()/8;
		payP = new LinearLayout.LayoutParams(halfIcon, halfIcon);
		rightP = new LinearLayout.LayoutParams(halfIcon / 2, halfIcon / 2);
		int bigIcon = SpotliveTabBarRootActivity.getScreenWidth()/5;
		int phoneHalf = SpotliveTabBarRootActivity.getScreenWidth()/9;
		iconP = new LinearLayout.LayoutParams(bigIcon, bigIcon);
		phoneIconP = new LinearLayout.LayoutParams(phoneHalf, phoneHalf);
		
	}
	
	/**
	 * Layout params built once in the constructor and applied to the pay, arrow, avatar and phone
	 * icons in the set methods.
	 */
	private LinearLayout.LayoutParams payP, rightP, iconP, phoneIconP;
	private String orderNumber;
	private LinearLayout mainLayout, numMainLayout;
	private AyButton submit, submitDelay;
	private TextView payName, payDesc, numTitle, startTime, start, end, price;
	private ImageView payIcon, rightIcon;
	private SpotliveImageView userIcon, phoneIcon;
	private EditText num;
	private TextView totalMoney, totalMoneyTitle;
	/**
	 * Passenger-mode summary views; they stay null when initOnlyShowOnChengke hides that block.
	 */
	TextView danjia, danjiaTitle, renshu, renshuTitle, totalPrice, totalPriceTitle;
	private TextView userName, carNumber;
	private RatingBar ratingBar;
	
	/**
	 * Mode flag: false until setAndStart reads it from the module object; true selects passenger
	 * mode.
	 */
	private boolean payProductOfChengke = false;
	
	public static final String payProductOfChengke_Key = "payProductOfChengke";
	
	/**
	 * Choices offered by the action sheet; the chosen index maps straight to an entry here, so
	 * index 0 is one passenger and index 6 is seven.
	 */
	private String[] personCount = {"1", "2", "3", "4", "5", "6", "7"};
	/**
	 * Static, so it is shared with whatever code set it before this module started and can be
	 * replaced by getMerchantsData; every value setter and both submit buttons read it.
	 */
	public static MerchantsProduct currentProduct;
	
	LinearLayout chengkeInfoLayout;

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {}

	/**
	 * Called by the action sheet with the index of the tapped entry in personCount; it writes, for
	 * example, "3人" and recomputes the total so the shown sum follows the pick.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
		num.setText(personCount[index] + "人");
		updateTotalMoney();
	}
	
	/**
	 * Refetches the current product by its id and rebuilds the screen from the result; used only
	 * in passenger mode.
	 */
	private void getMerchantsData() {
		MerchantsTask task = new MerchantsTask(context, "" + currentProduct.getId(), 7, null, -1);
		task.hideDialog(false);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			
			@Override
			public void onSuccess(String result) {
				// Stays empty when the response lacks "options" or is not valid JSON, and that
				// empty string is still handed to the product parser.
				String options = "";
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("options")) {
						options = object.getString("options");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				List<MerchantsProduct> productList = MerchantsProduct.getMerchantsProductsFromStr(options);
				// currentProduct is replaced only when at least one product comes back; otherwise
				// the previous product is kept.
				if (productList != null) {
					if (productList.size() > 0) {
						currentProduct = productList.get(0);
					}
				}
				
				// The layout is built only after a successful response; onFailed does nothing, so
				// a failed fetch leaves the screen without its content.
				initMainLayout();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Entry point: reads the mode flag and either fetches fresh product data first or builds the
	 * layout at once.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		JSONObject jsonObj = (JSONObject) getObject();
		// A missing key, a non-boolean value or a null object (whose has call throws a
		// NullPointerException) is swallowed here, leaving driver mode.
		try {
			if (jsonObj.has(payProductOfChengke_Key)) {
				payProductOfChengke = jsonObj. getBoolean(payProductOfChengke_Key);
			}
		} catch (Exception e) {
			
		}
		
		if (payProductOfChengke) {
			getMerchantsData();
		} else {
			initMainLayout();
		}
	}

	/**
	 * Inflates the layout into the sliding container, switches between the picker and the
	 * passenger summary, looks up all views and only then fills them; the set methods dereference
	 * the view fields, so the init calls must come first.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getId("R.layout.sanjinxing_by_goods_driver"), null);
		// Sets up the sliding container before mainLayout is added to hasSlideCurrentLayout.
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		numMainLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_num_mainlayout"));
		// Exactly one of the two blocks is visible: passenger mode hides the count picker and
		// shows the fixed summary, driver mode does the reverse.
		if (payProductOfChengke) {
			numMainLayout.setVisibility(LinearLayout.GONE);
			initOnlyShowOnChengke(true);
		} else {
			numMainLayout.setVisibility(LinearLayout.VISIBLE);
			initOnlyShowOnChengke(false);
		}
		
		initPersonCountUi();
		initSubmitUi();
		initAlipayUi();
		initUserUi();
		initGoodsInfo();
		
		setViewValue();
	}
	
	/**
	 * When show is false it only hides the summary block and returns early, so the summary fields
	 * are never looked up in driver mode.
	 */
	private void initOnlyShowOnChengke(boolean show) {
		chengkeInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_chengkeinfo"));
		if (!show) {
			chengkeInfoLayout.setVisibility(LinearLayout.GONE);
			return;
		} else {
			danjiaTitle = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_every_price_title"));
			danjia = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_every_price"));
			renshuTitle = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_renshu_title"));
			renshu = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_renshu"));
			totalPriceTitle = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_total_price_title"));
			totalPrice = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_total_price"));
			
			danjiaTitle.setTextSize(currentTxtSize -1 );
			danjia.setTextSize(currentTxtSize -1);
			renshuTitle.setTextSize(currentTxtSize - 1);
			renshu.setTextSize(currentTxtSize -1);
			totalPriceTitle.setTextSize(currentTxtSize - 1);
			totalPrice.setTextSize(currentTxtSize - 1);
			
			totalPrice.setTextColor(ThemeColors.scarletRed);
			
			// Filled here rather than in setViewValue, because these views exist only in passenger
			// mode.
			setChengkeInfoValue();
		}
	}

	private void initGoodsInfo() {
		startTime = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_product_base_start_time"));
		start = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_product_base_start"));
		end = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_product_base_end"));
		price = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_product_base_price"));
	}

	private void initUserUi() {
		userIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_user_icon"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_user_right_icon"));
		userName = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_user_name"));
		carNumber = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_user_carnum"));
		ratingBar = (RatingBar) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_user_rating_bar"));
	}

	private void initAlipayUi() {
		payName = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_as_payway_name"));
		payDesc = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_as_payway_desc"));
		payIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_as_payway_img"));
    	rightIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_as_payway_right"));
    	
    	payIcon.setImageResource(ResourceIndex.getId("R.drawable.top_up_alipay"));
    	rightIcon.setImageResource(ResourceIndex.getId("R.drawable.as_a_member_right"));
	}

	private void initSubmitUi() {
		submit = (AyButton) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_submit"));
		submitDelay = (AyButton) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_submit_delay"));
	}

	private void initPersonCountUi() {
		numTitle = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_num_title"));
		num = (EditText) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_num"));
		num.setFocusable(false);
		totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_total_title"));
		totalMoney = (TextView) findViewById(mainLayout, ResourceIndex.getId("R.id.sjx_buy_driver_total"));
	}
	
	/**
	 * Fills every view found by the init methods; the picker is filled first, so the total is
	 * already computed when the rest is filled.
	 */
	private void setViewValue() {
		setPersonCountUiValue();
		setAlipayValue();
		setSubmitValue();
		setUserUiValue();
		setGoodsInfoValue();
	}
	
	private void setGoodsInfoValue() {
		price.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize - 1);
		end.setTextSize(currentTxtSize - 1);
		startTime.setTextSize(currentTxtSize);
		
		start.setTextColor(ThemeColors.slateGray);
		end.setTextColor(ThemeColors.slateGray);
		startTime.setTextColor(ThemeColors.slateGray);
		price.setTextColor(ThemeColors.scarletRed);
		
		// Marker icons are a thirtieth of the screen width, for example 36 px on a 1080 px wide
		// screen.
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		Drawable startD = MousekeTools.setDrawableSize(context, ResourceIndex.getId("R.drawable.sjx_location_start"), iconSize);
		Drawable endD = MousekeTools.setDrawableSize(context, ResourceIndex.getId("R.drawable.sjx_location_end"), iconSize);
		// setCompoundDrawables draws at the drawable's existing bounds, unlike the
		// WithIntrinsicBounds variant, so the size set by the helper is the size shown.
		start.setCompoundDrawables(startD, null, null, null);
		end.setCompoundDrawables(endD, null, null, null);
		
		// Without a product only the styling is applied and the texts keep their layout defaults.
		if (currentProduct != null) {
			startTime.setText("出发：" + SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
			String startString = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "STARTPOINTNAME");
			String endString = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "ENDPOINTNAME");
			
			start.setText(startString);
			end.setText(endString);
			price.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());
		}
	}
	
	private void setUserUiValue() {
		userIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(phoneIconP);
		userName.setTextColor(ThemeColors.slateGray);
		carNumber.setTextColor(ThemeColors.slateGray);
		
		userName.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize - 1);
		
		// Reads the contact from the product's author; the captured userInfo is what the phone
		// button later dials.
		if (currentProduct != null) {
			final UserInfo userInfo = currentProduct.getCloudAuthor();
			UserInfo.showPersonImg(userInfo, userIcon);
			
			phoneIcon.setImageResource(ResourceIndex.getId("R.drawable.wuliushijie_phone"));
			
			// The rating is always set to five stars; it is not read from the product.
			ratingBar.setRating(5);
			
			userName.setText(userInfo.getShowName(false));
			carNumber.setText(userInfo.getCarType());
			
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						AyDialog.showCallPhoneDialog(context, userInfo.getPhone());
					}
				}
			});
		}
	}

	/**
	 * Total is unit price times the default inventory quantity, for example 30.0 × 2 shown as
	 * "60.0". Unlike the other setters, this one reads currentProduct without a null check.
	 */
	private void setChengkeInfoValue() {
		danjiaTitle.setText("单人价格：");
		renshuTitle.setText("乘车人数：");
		totalPriceTitle.setText("订单总额：");
		
		double price = currentProduct.getSellPrice();
		int count = currentProduct.getInventory().getDefaultInventory().quantity;
		danjia.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());
		renshu.setText(currentProduct.getInventory().getDefaultInventory().quantity + "人");
		totalPrice.setText(ShoppingPeople.RMB + String.valueOf(price * count));
	}

	private void setAlipayValue() {
		payIcon.setLayoutParams(payP);
		rightIcon.setLayoutParams(rightP);
		
		payName.setText("支付宝");
		payDesc.setText("推荐安装支付宝钱包客户端得用户使用");
		
		payName.setTextSize(currentTxtSize);
		payDesc.setTextSize(currentTxtSize - 1);
		
		payDesc.setTextColor(ThemeColors.slateGray);
	}

	/**
	 * Starts the picker at the first choice, one passenger, and computes the total at once so it
	 * is filled before any pick.
	 */
	private void setPersonCountUiValue() {
		numTitle.setText("乘车人数");
		num.setHint("请输入");
		
		num.setText(personCount[0] + "人");
		updateTotalMoney();
		
		numTitle.setTextColor(ThemeColors.mediumGray);
		num.setTextColor(ThemeColors.mediumGray);
		
		numTitle.setTextSize(currentTxtSize);
		num.setTextSize(currentTxtSize);
		// The field is not focusable, so no keyboard opens; taps open the action sheet instead and
		// the value can only come from personCount.
		num.setBackgroundDrawable(ShapeTool.getNormalBtnShape(context, ThemeColors.stoneGray, ThemeColors.white));
		
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet(personCount);
				}
			}
		});
		
		totalMoneyTitle.setText("订单总额");
		totalMoneyTitle.setTextColor(ThemeColors.mediumGray);
		totalMoney.setTextColor(ThemeColors.scarletRed);
		totalMoneyTitle.setTextSize(currentTxtSize);
		totalMoney.setTextSize(currentTxtSize);
	}

	/**
	 * Both buttons go through the double-click guard and the login check before submitting; they
	 * differ only in the payImmediate flag passed to pay.
	 */
	private void setSubmitValue() {
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);
		submit.setText("立即支付");
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// If login is needed, the submit is dropped; the user must tap again after
					// logging in.
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					pay(currentProduct, getPersonNum(), true);
				}
			}
		});
		
		submitDelay.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);
		submitDelay.setText("下车再付");
		submitDelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					pay(currentProduct, getPersonNum(), false);
				}
			}
		});
	}
	
	/**
	 * Parses the count the same way as updateTotalMoney, so the submitted number matches the shown
	 * total; if parsing throws, it falls back to 1.
	 */
	private int getPersonNum() {
		String nums = MousekeTools.getNumFromString(num.getText().toString());
		int count = 1;
		try {
			count = Integer.parseInt(nums);
		} catch (Exception e) {
		}
		return count;
	}
	
	/**
	 * Rebuilds the total from the picker text: the parsed count, or 1 if parsing fails, times the
	 * sell price. With price 25.5 and "2人" it shows 51.0 after the RMB prefix. It does nothing
	 * while there is no product.
	 */
	private void updateTotalMoney() {
		String nums = MousekeTools.getNumFromString(num.getText().toString());
		int count = 1;
		try {
			count = Integer.parseInt(nums);
		} catch (Exception e) {
		}
		if (currentProduct != null) {
			double price = currentProduct.getSellPrice();
			double total = DoubleOperationUtil.mul(price, count);
			totalMoney.setText(ShoppingPeople.RMB + total);
		}
	}
	
	/**
	 * The context is cast to FragmentActivity to reach its fragment manager, so this module must
	 * run inside one. Taps come back to onOtherButtonClick with the item's index.
	 */
	private void showActionSheet(String[] dialogItems) {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(dialogItems)
				.setCancelableOnTouchOutside(true).setListener(
						SanjinxingPayProductOfDriverModule.this).show();
	}
	
	/**
	 * Builds the order options with the product's trip time under a single key; an exception from
	 * the put is swallowed, so the caller gets an object that may lack that key.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("用车时间", 
					SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * Builds a one-item order from the product and submits it; payImmediate picks the Alipay order
	 * URL, while the other path uses the cash URL and pays later. A null product makes the call a
	 * no-op.
	 */
	private void pay(MerchantsProduct product, final int num, final boolean payImmediate) {
		if (product != null) {
			// Passenger mode ignores the picked count and orders the product's default inventory
			// quantity; driver mode orders the number picked.
			int quantity = payProductOfChengke ? 
					product.getInventory().getDefaultInventory().quantity : num;
			
			Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
			goods.setGoodsNum(quantity);
			List<Goods> shoppingList = new ArrayList<Goods>();
			shoppingList.add(goods);
			// The order carries the product's own address list together with the trip-time
			// options.
			OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(
					shoppingList, SanjinxingTools.getAddressListByProduct(product));
			orderSubmitItem.setOptions(makeSubmitOptionsJson());
			SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
			
			if (payImmediate) {
				task.setRequestUrl(ServerConfig.zhifubaoAddOrderUrl);
			} else {
				task.setRequestUrl(ServerConfig.cashAddUrl);
			}
			
			task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
				
				@Override
				public void onSuccess(String jsonStr, double price) {
					// Set as soon as the server answers, before the response is parsed, so the
					// order list knows to reload even if parsing then fails.
					SuyunOrderListModule.Just_submit_an_order = true;
					try {
						JSONObject result = new JSONObject(jsonStr);
						orderNumber = "";
						if (result.has("orderNumber")) {
							orderNumber = result.getString("orderNumber");
						}
						// orderNumber is a field, not a local, so it is cleared before reading the
						// response; when the response lacks "orderNumber" it stays empty and
						// nothing is paid or shown.
						if (orderNumber.equals("")) {
							
						} else {
							// The name is read from the static currentProduct rather than from the
							// product parameter.
							final String name = currentProduct.getName();
							
							// Pay-later path: shows the pay result module with the server's order
							// number and price, then closes this screen without starting Alipay.
							if (!payImmediate) {
								ShoppingPeople.shoppingPeople.showPayCallBackModule(1, price, orderNumber);
								SuyunOrderListModule.Just_submit_an_order = true;
								ActivityStack.popAndFinish();
								return;
							} else {
								// Immediate path: Alipay needs the hosting Activity, so the
								// context is cast to one.
								Fiap fiap = new Fiap((Activity) context, orderNumber, name, true);
								fiap.setAlipayListener(new Fiap.AlipayListener() {
									
									@Override
									public void onSuccess() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付成功", "下车时请在订单详情点击确认完成结束订单！",
												new AyDialog.AyDialogListener() {
													
													@Override
													public void afterClick() {
														SuyunOrderListModule.Just_submit_an_order = true;
														// A successful payment also flags user assets for
														// refresh; failure and cancel only close the screen,
														// leaving the order unpaid in the order list.
														WLSJ_UserAssetFragment.refreshBids = true;
														ActivityStack.popAndFinish();
													}
												});
									}
									
									@Override
									public void onFailed() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付失败,您可以到订单列表继续支付", 
												new AyDialog.AyDialogListener() {
													
													@Override
													public void afterClick() {
														ActivityStack.popAndFinish();
													}
												});
									}
									
									@Override
									public void onCancel() {
										AyDialog.showSimpleMsgOnlyOk(context, "支付已取消,您可以到订单列表继续支付", 
												new AyDialog.AyDialogListener() {
													
													@Override
													public void afterClick() {
														ActivityStack.popAndFinish();
													}
												});
									}
								});
								// Pays the price the server returned with the order, not the price
								// computed on this screen.
								fiap.android_pay(price);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailed(String jsonStr) {
					// Submit failures only show a toast; the screen stays open so the user can try
					// again.
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
			// Runs the submit under this module's task tag, the same tag used for the product
			// fetch.
			task.executeFirst(taskTag);
		}
	}
}
