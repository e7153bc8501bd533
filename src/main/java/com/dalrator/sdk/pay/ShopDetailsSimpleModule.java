/*
 * Shows the detail screen for one transaction's product. It takes the first item of type "27",
 * parses that item's options JSON into purchasable variants and builds one tag row per attribute.
 * It then shows price, tax, stock, rating and a start/end countdown for whichever variant matches
 * the chosen tags. setAndStart must run first, because initLayout creates every view the later
 * steps touch; sendUpdateUiMsg then loads currentItem and asks UpdateUiHander to update, whose
 * listener runs updateUiView, which parses variants and posts to the updateUi handler. Tag clicks
 * fill attrsChoose, getGoodsWithAttr picks goods_current from allGoods, and the buy and cart
 * buttons act on goods_current with the count from numberButton, while a repeating timer advances
 * currentTime and redraws the countdown until pause or the event's end.
 */
package com.dalrator.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.beans.EventTextAndColor;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to the FavoriteTools add and delete requests; setFavorite resets
 * isFavoriteRequesting and re-reads the favorite state.
 */
@SuppressLint("HandlerLeak")
public class ShopDetailsSimpleModule extends SpotliveModule implements
		FavoriteListener {
	/**
	 * Created in setAndStart with a listener that runs updateUiView; clearChildMemery recycles it.
	 */
	private UpdateUiHander updateUiHander;
	/**
	 * Attribute name mapped to the distinct values found across allGoods, in first-seen order;
	 * filled by getAttrNumber and turned into tag rows by initGridView.
	 */
	private Map<String, List<String>> attrsMap;
	/**
	 * One Goods per entry of the options JSON "data" object; when empty, getGoodsWithAttr builds a
	 * single Goods from the item's own option fields instead.
	 */
	private List<Goods> allGoods;
	/**
	 * Original price given to a variant that has no attrOriginalPrice; the updateUi handler hides
	 * the original-price row and the saving text when it sees this value or an empty string.
	 */
	String price_weiding = "未定";
	/**
	 * Handles message 1 from updateUiWithCurrentShop by redrawing the price, tax, stock and rating
	 * area for goods_current.
	 */
	Handler updateUi = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 更新界面数据
				// No variant matches the chosen attributes, so the price and stock rows are hidden
				// and the stepper's count and maximum drop to 0.
				if (goods_current == null) {
					price_current.setVisibility(View.GONE);
					kucun_context.setVisibility(View.GONE);
					taxLayout.setVisibility(View.GONE);
					numberButton.setCount(0);
					numberButton.setMaxNumber(0);
					sell_info_context.setVisibility(View.GONE);
					price_jiesheng.setVisibility(View.INVISIBLE);
				} else {
					// Copies the count already in numberButton into the variant, with a minimum of
					// 1; the stepper itself is reset further down from the inventory.
					int currentCount=numberButton.getCount();
					if(currentCount==0){
						goods_current.setGoodsNum(1);
					}else{
						goods_current.setGoodsNum(currentCount);
					}
					
					price_current.setVisibility(View.VISIBLE);
					kucun_context.setVisibility(View.VISIBLE);
					// The tax row shows only when SecretKey equals this literal; initLayout uses
					// the same test for the original-price title.
					if(SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")){
						taxLayout.setVisibility(View.VISIBLE);
					}else{
						taxLayout.setVisibility(View.GONE);
					}

					String oPString = goods_current.getOriginalPrice();
					if (oPString.equals("")
							|| oPString.equals(price_weiding)) {
						yuanjiaLayout.setVisibility(View.GONE);
						price_jiesheng.setVisibility(View.GONE);
					} else {
						yuanjiaLayout.setVisibility(View.VISIBLE);
						price_jiesheng.setVisibility(View.VISIBLE);
						// Both price strings go through MousekeTools.atod before subtracting; for
						// example, original "99" and price "79" give a diff of 20.0, shown after
						// the saving label.
						double diff = MousekeTools.atod(goods_current
								.getOriginalPrice())
								- MousekeTools.atod(goods_current
										.getGoodsPrice());
						price_jiesheng.setText("立省"+ShoppingPeople.RMB
								+ MousekeTools.checkDouble(diff));
						price_yuanjia.setText(ShoppingPeople.RMB
								+ goods_current.getOriginalPrice());
					}

					String goods_prices = goods_current.getGoodsPrice();

					price_current.setText(ShoppingPeople.RMB + goods_prices);
					// The rate shown beside the tax comes from the item's option4, which
					// initAttrsMap and getGoodsWithAttr copy into every Goods.
					double taxValue=ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods_current);
					tax.setText(ShoppingPeople.RMB + taxValue);
					rate.setText("(" + goods_current.getRate() + "%)");
					// score stays null when the item has no rating, when the rating is the literal
					// string "null", or when anything throws; the rating bar then keeps its
					// previous value.
					String score = null;
					try {
						String rating = currentItem.getRating();
						if (rating != null && !rating.equals("null")) {
							score = MousekeTools.getRightRatingScore(rating);
						}
					} catch (Exception e) {
					}
					if (score != null) {
						ratingBar.setRating(Float.parseFloat(score));
					}

					pay_details_simple_rat.setText("评分评价");

					if (kucun_context == null) {
						AyLog.d("updateUi", "kucun_context为空");
						break;
					}
					int inventory = goods_current.getGoodsInventory();
					// Zero or negative stock is shown as 0 with a count of 0. Otherwise the count
					// restarts at 1 each time a variant is shown, and the maximum is the stock,
					// e.g. setMaxNumber(5) for a stock of 5.
					if (inventory <= 0) {
						inventory = 0;
						numberButton.setCount(0);
					} else {
						numberButton.setCount(1);
					}
					kucun_context.setText(inventory + "");
					numberButton.setMaxNumber(inventory);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Quantity stepper whose count is what the cart and buy actions send, after checking it
	 * against the chosen variant's inventory.
	 */
	ControlNumberButton numberButton;
	/**
	 * Attribute names from attributes.attr in the options JSON, in array order; null or empty
	 * means the item has no selectable attributes.
	 */
	private String[] attrs;
	/**
	 * Attribute name mapped to its tag row, built once by initGridView.
	 */
	Map<String, TagListView> gridViews;
	/** 存放每个属性的gridview上次的选中项 */
	Map<String, Integer> lastItem;
	private LinearLayout layout;

	/**
	 * Set by initGridView so that later refreshes reuse the tag rows instead of inflating them
	 * again.
	 */
	boolean hasInitGridView = false;
	int colorRed = 0;

	/**
	 * Only creates the slide view and the maps; all other views come from initLayout, which
	 * setAndStart calls.
	 */
	public ShopDetailsSimpleModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		attrsMap = new HashMap<String, List<String>>();
		allGoods = new ArrayList<Goods>();
		attrsChoose = new HashMap<String, String>();
	}

	int titleColor = 0;
	/**
	 * Mirrors whether FavoriteTools holds an entry for this transaction id, and decides whether a
	 * favorite click sends a delete or an add.
	 */
	boolean currentShopHasBeFavorite = false;

	RelativeLayout mainlayout;
	ScrollView myScrollView;

	RatingBar ratingBar;
	PayTextView title_context;
	PayTextView sell_info_context;
	PayTextView subtitle;
	PayTextView kucun;
	PayTextView kucun_context;
	PayTextView rate;
	RelativeLayout taxLayout;
	PayTextView price_current_title;
	PayTextView taxTitle;
	PayTextView tax;
	PayTextView price_jiesheng;
	PayTextView shopNumber;
	PayTextView shopNumber_title;
	PayTextView num_of_people_rating;
	PayTextView num_of_people_buy;
	PayTextView price_yuanjia;
	PayTextView shopTime;
	Map<String, String> attrsChoose;
	PayTextView favorite_name;
	PayTextView share_name;
	LinearLayout yuanjiaLayout;
	AyButton paySoon;
	AyButton rules;
	AyButton save2ShoppingCat;
	ShoppingCatButton shoppingCatButton;
	LinearLayout bottomLayout;
	PayTextView price_current;
	PayTextView price_yuanjia_title;
	PayTextView pay_details_simple_rat;
	PayTextView descText;
	RelativeLayout descLayout;
	LinearLayout eventLayout;
	RelativeLayout ratLayout;
	LinearLayout slideLayout;
	/** 用于收藏和评分评价的 Item */
	Item favoriteAndRatingItem;
	ImageView favorite;
	ImageView share;

	/**
	 * Inflates the detail layout into currentLayout, looks up every view and wires the click
	 * handlers; it must run before anything that reads these fields. Sizes follow the screen: on a
	 * screen 1920 px high the bottom bar is 1920 / 10 = 192 px, and the icons beside the
	 * description and time rows are 96 px square.
	 */
	@SuppressLint("ResourceAsColor")
	private void initLayout() {
		colorRed = context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.red_dalrator_color"));
		titleColor = context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title"));
		layout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.shop_details_simple"), null);
		myScrollView = (ScrollView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_scrollView"));
		mainlayout = (RelativeLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_main"));
		currentLayout.addView(layout, params);
		bottomLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_bottomlayout"));
		slideLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_slide"));
		int screenHeight=SpotliveTabBarRootActivity.getScreenHeight();
		int bottomLayoutHeight=screenHeight/10;
		int descTextPadding=bottomLayoutHeight/2;
		LinearLayout.LayoutParams p0=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				bottomLayoutHeight);
		p0.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bottomLayout.setLayoutParams(p0);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, p);

		rules=(AyButton)findViewById(layout, ResourceIndex.getResourceId("R.id.pay_details_simple_rate_rules"));
		rules.setDefaultView(context);
		rules.setText("税金规则");
		rules.setTextColor(Color.GRAY);
		int padding_rules=DensityUtil.dip2px(context, 3);
		rules.setAyPadding(padding_rules,padding_rules,padding_rules,padding_rules);
		rules.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AyDialog.showSimpleMsgOnlyOk(context, "税金规则", "单笔订单商品总税金小于50元（不包含50元）免税；大于50则按照该笔商品应付税金金额进行缴纳.", null);
			}
		});
		taxLayout = (RelativeLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_rate_layout"));
		taxTitle = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rate_title"));
		tax = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_tax"));
		rate = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rate"));
		taxTitle.setTextColor(Color.GRAY);
		tax.setTextColor(Color.GRAY);
		rate.setTextColor(Color.GRAY);

		LinearLayout.LayoutParams p2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				bottomLayoutHeight);
		// The description, rating and event rows share p2, so each is bottomLayoutHeight tall,
		// with a left margin of 12 passed through MousekeTools.getRightSize.
		p2.leftMargin=(int) MousekeTools.getRightSize(12, 0, 0);
		descLayout = (RelativeLayout)layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_desc_layout"));
		descText = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_desc"));
		descText.setTextColor(titleColor);
		Drawable drawable=getResources().getDrawable( ResourceIndex
				.getResourceId("R.drawable.shop_details_simple_desc"));
		drawable.setBounds(0, 0, descTextPadding, descTextPadding);
		descText.setCompoundDrawables(drawable, null, null, null);
		ratLayout = (RelativeLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_rat_layout"));
		eventLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_state_layout"));
		descLayout.setLayoutParams(p2);
		ratLayout.setLayoutParams(p2);
		eventLayout.setLayoutParams(p2);

		ratLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click handler here first asks AvoidDoubleClick.clickAble to drop rapid
				// repeats. The rating page opens only when needLoginFromLoginActivity returns
				// false and favoriteAndRatingItem has been loaded by sendUpdateUiMsg.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				if (favoriteAndRatingItem != null) {
					if(!LoginUiActivity.needLoginFromLoginActivity(context)){
						
						evaluation(favoriteAndRatingItem);
					}
					
				}
			}
		});

		share_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_detail_simple_share_des"));
		favorite_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_detail_simple_favorite_des"));
		// The share and favorite icons both use an edge of one thirteenth of the screen width,
		// e.g. 1080 / 13 = 83 px.
		int padding = SpotliveTabBarRootActivity.getScreenWidth()
				/ 13;// 分享收藏的大小和评论的大小
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				padding, padding);
		share = (ImageView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.shop_detail_simple_share"));
		share.setLayoutParams(params2);
		share.setImageResource(ResourceIndex
				.getResourceId("R.drawable.shop_simple_share"));
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (transaction == null) {
					return;
				}
				SpotLiveEngine.startShareActivity(context, currentItem
						.getItemId()
						+ "", currentItem.getParentId() + "");

			}
		});
		favorite = (ImageView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.shop_detail_simple_favorite"));
		favorite.setLayoutParams(params2);
		favorite.setImageResource(ResourceIndex
				.getResourceId("R.drawable.favorite_flyer_icon"));
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if(LoginUiActivity.needLoginFromLoginActivity(context)){
					return;
				}
				// isFavoriteRequesting blocks further clicks until setFavorite clears it. The
				// delete branch flips currentShopHasBeFavorite at once, while the add branch
				// leaves it for setFavorite to set after re-reading FavoriteTools.
				if (isFavoriteRequesting) {
					return;
				}
				isFavoriteRequesting = true;
				if (currentShopHasBeFavorite) {
					Favorite favoriteItem = FavoriteTools
							.getFavoriteItemFromItemId(transaction
									.getTransactionId());
					FavoriteTools.sendFavoriteDeleteRequest(favoriteItem,
							context, ShopDetailsSimpleModule.this, "goods");
					currentShopHasBeFavorite = false;
				} else {
					item = FavoriteTools.getItemFromItemId(transaction
							.getTransactionId());
					FavoriteTools.sendFavoriteAddRequest(item, context, 10012,
							ShopDetailsSimpleModule.this, "goods");
				}
			}
		});
		int pricesColor=ThemeColors.scarletRed;
		price_current = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_current"));
		price_current.setTextColor(pricesColor);
		price_current_title = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_price_current_title"));
		price_current_title.setTextColor(Color.GRAY);
		price_current_title.setText(MousekeTools.getTextFromResId(context,
				"pizzas_sell_price_title"));

		yuanjiaLayout = (LinearLayout) findViewById(layout,
				ResourceIndex
						.getResourceId("R.id.pay_details_simple_price_yuanjia_layout"));
		price_yuanjia_title = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_yuanjia_title"));
		price_yuanjia_title.setTextColor(Color.GRAY);
		// Uses the same SecretKey test as the tax row; only then is the original-price title
		// replaced.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			price_yuanjia_title.setText("参考价\t");
		}
		price_yuanjia = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_yuanjia"));
		price_yuanjia.setTextColor(Color.GRAY);
		price_yuanjia.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线标记

		price_jiesheng = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_sheng"));
		price_jiesheng.setTextColor(titleColor);
		title_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_title_context"));
		title_context.setTextColor(titleColor);
		sell_info_context = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_info_context"));
		sell_info_context.setTextColor(Color.rgb(255, 19, 0));
		kucun = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_kucun"));
		kucun_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_kucun_context"));
		kucun.setTextColor(titleColor);
		kucun_context.setTextColor(titleColor);
		subtitle = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_subtitle"));
		subtitle.setTextColor(titleColor);

		shopTime = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_time"));
		shopTime.setTextColor(getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title")));
		shopTime.setSingleLine();
		Drawable temp=getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.shop_simple_time"));
		temp.setBounds(0, 0, descTextPadding, descTextPadding);
		shopTime.setCompoundDrawables(temp, null, null, null);
		num_of_people_buy = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_num_of_people_buy"));
		num_of_people_buy.setTextColor(getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title")));
		num_of_people_buy.setSingleLine();
		num_of_people_buy.setVisibility(View.GONE);

		shopNumber = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_shop_number"));
		shopNumber_title = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_shop_number"));
		shopNumber_title.setTextColor(titleColor);
		num_of_people_rating = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rat_peoples"));
		num_of_people_rating.setVisibility(View.GONE);
		ratingBar = (RatingBar) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rating"));
		pay_details_simple_rat = (PayTextView) findViewById(layout,
				ResourceIndex.getResourceId("R.id.pay_details_simple_rat"));
		pay_details_simple_rat.setTextColor(titleColor);
		kucun_context.setTextColor(titleColor);
		numberButton = (ControlNumberButton) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_control_num"));
		// Direct editing of the count is enabled only when CurrentApp.currentAppIsZhihedianlan()
		// is true.
		if (CurrentApp.currentAppIsZhihedianlan()) {
			numberButton.setEditNumEnable(true);
		}
		shoppingCatButton = (ShoppingCatButton) bottomLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_bottom_cat"));
		shoppingCatButton.setShoppingCatImage(ResourceIndex.getResourceId("R.drawable.shopping_cat_icon"));
		shoppingCatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				displayNextLevel(null, null, "10032", "", null);
			}
		});
		paySoon = (AyButton) bottomLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_bottom_paysoon"));
		paySoon.setText("立即购买");
		paySoon.setSpecialBtn(context, Color.rgb(215, 75, 55), ThemeColors.lightGray, ThemeColors.white);
		save2ShoppingCat = (AyButton) bottomLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_bottom_add"));
		save2ShoppingCat.setText("加入购物车");
		save2ShoppingCat.setSpecialBtn(context, Color.rgb(248, 158, 28), ThemeColors.lightGray, ThemeColors.white);

		paySoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				payForShopSoon();
			}
		});
		save2ShoppingCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加入购物车
				saveToShoppintCat();
			}
		});
	}

	/**
	 * Empty FavoriteListener callbacks; the favorite icon and flag change only in initLayout, the
	 * favorite click, spotliveOnResume and setFavorite.
	 */
	@Override
	public void addSuccess() {
	}

	@Override
	public void cancelSuccess() {
	}

	/**
	 * Seconds per minute, hour and day (60, 3600 and 86400), which getTimingString uses to split a
	 * countdown.
	 */
	private int minutes=60;
	private int hour=minutes*60;
	private int day=hour*24;
	

	private TimerManager synchroTimer;
	private TimerTask timerTask;
	/**
	 * These three values are compared directly, and currentTime holds epoch seconds, so the event
	 * bounds are read as seconds too.
	 */
	private long startTime;
	private long endTime;
	private long currentTime;
	private boolean isStarted = false;
	boolean isFavoriteRequesting = false;
	/**
	 * Set once checkTime finds the end has passed; startTimer then refuses to start the countdown
	 * again.
	 */
	private boolean eventIsOver = false;
	// 更新UI间隔时间（秒）
	private final int updateTime = 1;
	/**
	 * Seconds added to currentTime on each tick. It must stay equal to updateTime or the countdown
	 * drifts; for example, a 2-second period with a step of 1 would run at half speed.
	 */
	private final int updateEveryTime = 1;
	private Item currentItem;

	/**
	 * A missing or non-numeric bound becomes 0. With an endTime of 0, checkTime reports the event
	 * as over as soon as currentTime is past startTime.
	 */
	private void initStartAndEndTime() {
		try {
			endTime = Long.parseLong(MousekeTools.getEndTime(currentItem));
		} catch (Exception e) {
			endTime = 0;
		}
		try {
			startTime = Long.parseLong(MousekeTools.getStartTime(currentItem));
		} catch (Exception e) {
			startTime = 0;
		}
	}

	/** 获取商品的属性 */
	private String getGoodsAttrString() {
		return currentItem == null ? null : currentItem.getOptions();
	}

	/**
	 * Runs setTime for each message 1 posted by sendUpdateTime, so the countdown text is set from
	 * this handler's thread rather than from the timer task.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setTime();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		stopTimer();
	}

	/**
	 * currentTime is read from the clock again because ticks stop while the screen is paused, so
	 * the counter would otherwise lag by the paused time. The favorite icon and flag are also
	 * recomputed from FavoriteTools.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		currentTime = getCurrentTime();
		if (isUpdate()) {

			startTimer();
		}
		if (shoppingCatButton != null) {
			shoppingCatButton.updateShoppingCatNum();
		}
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	/** ---------------------加入购物车----------------------- */
	private void saveToShoppintCat() {
		// Checks run in this order: no variant, count above inventory, then a count of 0. With
		// stock 0 and count 0 the user sees the quantity message, not the stock one. The cart
		// receives goods_current.clone(), whereas payForShopSoon hands over goods_current itself.
		if (goods_current == null) {
			return;
		}
		int v = numberButton.getCount();
		if (v > goods_current.getGoodsInventory()) {
			Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == 0) {
			Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
			return;
		}

		goods_current.setGoodsNum(v);
		AyLog.d("saveToShoppintCat", goods_current.toString());
		ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current
				.clone());

		shoppingCatButton.updateShoppingCatNum();
	}

	private void payForShopSoon() {
		if (goods_current == null) {
			return;
		}

		int v = numberButton.getCount();
		if (v > goods_current.getGoodsInventory()) {
			Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == 0) {
			Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
			return;
		}

		goods_current.setGoodsNum(v);
		// Puts the variant in the single-purchase list, then opens the check-order frame.
		ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods_current);
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_CHECK_ORDER, context);
	}

	/**
	 * Starts at most one repeating task: it is skipped after the event ends, when isUpdate() is
	 * false, or while isStarted is set. It passes a delay of 0 and a period of updateTime * 1000 =
	 * 1000 to scheduleRepeating.
	 */
	private void startTimer() {
		if (!eventIsOver && isUpdate()) {
			if (isStarted)
				return;
			synchroTimer = new TimerManager();
			timerTask = new TimerTask() {
				public void run() {
					sendUpdateTime();
				}
			};
			synchroTimer.scheduleRepeating(timerTask, 0, 1 * updateTime * 1000);
			isStarted = true;
		}
	}

	/**
	 * Clears isStarted so the next startTimer creates a fresh TimerManager; synchroTimer itself
	 * stays non-null.
	 */
	private void stopTimer() {
		if (synchroTimer != null) {
			TimerManager.cancelTimerTask(synchroTimer, timerTask);
			isStarted = false;
		}
	};

	/**
	 * Advances the local clock by one step instead of reading the system time again, then asks
	 * handler to redraw. Once clearChildMemery has set handler to null, ticks do nothing.
	 */
	private void sendUpdateTime() {
		if (handler != null) {
			currentTime = currentTime + updateEveryTime;
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	private void setTime() {
		EventTextAndColor eventTextAndColor = checkTime();
		shopTime.setText(eventTextAndColor.getText());

	}

	/**
	 * Covers three cases: before the start it shows the time to start, between start and end it
	 * shows the time left, and after the end it stops the timer and marks the event over. Within 5
	 * seconds of either bound the color turns red, but setTime only uses the text. Example:
	 * startTime 1000, endTime 2000 and currentTime 1997 give the time-left text for 3 seconds,
	 * colored red.
	 */
	private EventTextAndColor checkTime() {

		EventTextAndColor out = new EventTextAndColor();
		out.setColor(Color.BLACK);
		String timeDescription;
		if (currentTime > startTime) {
			if (currentTime <= endTime) {
				timeDescription = getResources()
						.getString(
								ResourceIndex
										.getResourceId("R.string.event_shengxia"))
						+ getTimingString(endTime - currentTime);
				if (endTime - currentTime <= 5) {
					out.setColor(Color.RED);
				}
			} else {
				eventIsOver = true;
				stopTimer();
				timeDescription = "活动已结束";
				out.setColor(Color.GRAY);
			}
		} else {
			if (startTime - currentTime <= 5) {
				out.setColor(Color.RED);
			}
			timeDescription = "离开始:" + getTimingString(startTime - currentTime);
		}
		out.setText(timeDescription);
		return out;
	}

	/**
	 * Splits a number of seconds into days, hours, minutes and seconds, padding values 1 to 9 with
	 * a leading zero. A value of 0 prints as a single "0". Example: 90061 gives 1 day, 01 hour, 01
	 * minute, 01 second, and 3600 gives 0, 01, 0, 0. Any negative input makes at least one part
	 * negative and returns the expired text, but checkTime only passes values that are not
	 * negative.
	 */
	private String getTimingString(long timing) {

		int day = (int) (timing / this.day);
		String dayS = day + "";
		int hour = (int) ((timing % this.day) / this.hour);
		String hourS = hour < 10 && hour > 0 ? ("0" + hour) : (hour + "");
		int minutes = (int) ((timing % this.hour) / this.minutes);
		String minutesS = minutes < 10 && minutes > 0 ? ("0" + minutes)
				: (minutes + "");
		int seconds = (int) ((timing % this.minutes));
		String secondsS = seconds < 10 && seconds > 0 ? ("0" + seconds)
				: (seconds + "");

		if (day < 0 || hour < 0 || minutes < 0 || seconds < 0) {
			return "已过期";
		}

		return dayS + "天" + hourS + "时" + minutesS + "分" + secondsS + "秒";
	}

	/**
	 * Returns epoch seconds and also stores them in currentTime.
	 */
	private long getCurrentTime() {
		currentTime = System.currentTimeMillis() / 1000;

		return currentTime;
	}

	/**
	 * A refresh reloads the item and runs the whole update path again through sendUpdateUiMsg.
	 */
	@Override
	public void updateList() {
		super.updateList();
		sendUpdateUiMsg();
	}

	/**
	 * The transaction id is looked up as an item id in FavoriteTools; any entry found means the
	 * product is favorited.
	 */
	private boolean checkIsFavorite() {
		Long itemId = transaction.getTransactionId();
		Favorite favoriteItem = FavoriteTools.getFavoriteItemFromItemId(itemId);
		return favoriteItem == null ? false : true;
	}

	/**
	 * Setting handler to null stops pending timer ticks from posting. The method then empties the
	 * variant and tag data and recycles updateUiHander.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (handler != null) {
			handler.removeCallbacks(null);
			handler = null;
		}
		clearList();
		if (updateUiHander != null) {
			updateUiHander.recycle();
		}
	}

	/**
	 * Empties the variant data and the tag maps and drops attrs; the map objects themselves stay
	 * allocated.
	 */
	private void clearList() {
		if (attrsMap != null) {
			attrsMap.clear();
		}
		if (allGoods != null) {
			allGoods.clear();
		}
		attrs = null;
		if (lastItem != null) {
			lastItem.clear();
		}
		if (gridViews != null) {
			gridViews.clear();
		}
		if (attrsChoose != null) {
			attrsChoose.clear();
		}
	}

	/**
	 * For each attribute, collects the distinct values across allGoods in first-seen order; for
	 * example, variants colored red, blue, red give [red, blue]. A variant that lacks the
	 * attribute is logged and skipped for that attribute only.
	 */
	private void getAttrNumber() {

		int size = attrs.length;
		for (int i = 0; i < size; i++) {
			String attr = attrs[i];
			List<String> childAttrs = new ArrayList<String>();
			// 上一个加入列表的属性值
			String value = "null";
			int sizeAllGoods = allGoods.size();
			for (int j = 0; j < sizeAllGoods; j++) {
				try {
					String current = allGoods.get(j).getAttrJsonStr().getString(attr);
					if (current.equals(value) || childAttrs.contains(current)) {
						continue;
					}
					childAttrs.add(current);
					value = current;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			attrsMap.put(attr, childAttrs);
		}
	}

	/**
	 * The variant matching attrsChoose, or null when nothing matches; the updateUi handler and
	 * both buy actions treat null as nothing to buy.
	 */
	Goods goods_current;

	/**
	 * Expects options JSON shaped as
	 * {"attributes":{"attr":[names]},"data":{serial:{name:value,…,"attrPrice","attrOriginalPrice","attrStock"}}}.
	 * Each data entry becomes a Goods whose serial number is the entry key and whose shared fields
	 * come from currentItem. An exception outside the two inner try blocks ends parsing, keeping
	 * the goods added so far.
	 */
	private void initAttrsMap() {
		// 一次性加载所有的商品 然后 根据点击 属性
		int attrNumber;
		String goodsAttrString = getGoodsAttrString();
		try {
			JSONObject dataAttrs = new JSONObject(goodsAttrString);
			JSONObject mainAttr = dataAttrs.getJSONObject("attributes");
			JSONArray attrArray = mainAttr.getJSONArray("attr");
			attrNumber = attrArray.length();
			attrs = new String[attrNumber];
			for (int i = 0; i < attrNumber; i++) {
				attrs[i] = attrArray.optString(i);
				AyLog.d(ShopDetailsSimpleModule.class.getSimpleName(),
						attrs[i]);
			}
			// 所有的商品的列表
			JSONObject originData = dataAttrs.getJSONObject("data");
			Iterator<String> keys = originData.keys();
			while (keys.hasNext()) {
				String key = keys.next();// 商品的 序列号
				JSONObject singlePort = originData.getJSONObject(key);
				Goods goods=new Goods();
				goods.setRate(currentItem.getOption4());
				goods.setSku(currentItem.getOption8());
				goods.setGoodsName(currentItem.getTitle());
				goods.setGoodsSerialnumber(key);
				goods.setGoodsImageId(currentItem.getItemId() + "");
				goods.setModifyTime(currentItem.getTime());
				goods.setHasImage(currentItem.getImage());
				goods.setGoodsShippingFee(MousekeTools
						.getThePostage(currentItem));
				goods.setStartTime(MousekeTools.getStartTime(currentItem));
				goods.setEndTime(MousekeTools.getEndTime(currentItem));
				goods.setParentId(currentItem.getParentId());

				int attrlength = attrs.length;
				JSONObject attrJsonStr = new JSONObject();
				for (int i = 0; i < attrlength; i++) {
					String attr = attrs[i];
					String string = singlePort.getString(attr);
					attrJsonStr.put(attr, string);
				}
				goods.setAttrJsonStr(attrJsonStr);
				// attrPrice and every listed attribute are required, and a variant missing one
				// stops the loop. A missing attrOriginalPrice falls back to price_weiding, and an
				// unreadable attrStock falls back to 0.
				goods.setGoodsPrice(singlePort.getString("attrPrice"));
				String orginPrice=price_weiding;
				try{
					orginPrice = singlePort.getString("attrOriginalPrice");
				}catch(Exception e){
				}
				goods.setOriginalPrice(orginPrice);
				int kucun=0;
				try{
					kucun=Integer.parseInt(singlePort.getString("attrStock"));
				}catch(Exception e){
					e.printStackTrace();
				}
				goods.setGoodsInventory(kucun);
				allGoods.add(goods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one labeled tag row per attribute inside the attr layout. Each label is
	 * ShoppingPeople.key_attr_value_Map's entry for the attribute, or the raw name when there is
	 * none. lastItem starts at -1, so the first click on any tag counts as a change, and
	 * attributes with no values get a row without tags or a listener. The closing
	 * updateUiWithCurrentShop runs with attrsChoose still empty, so the first variant is shown.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, TagListView>();
		getAttrNumber();
		LinearLayout li = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_attr_layout"));
		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);
		for (int i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			RelativeLayout attrTagview = (RelativeLayout) View.inflate(context,
					ResourceIndex
							.getResourceId("R.layout.shop_detail_attrs_tagview"),
					null);
			li.addView(attrTagview, params);
			TagListView attrGriView = (TagListView) attrTagview
					.findViewById(ResourceIndex
							.getResourceId("R.id.pay_details_simple_taglistview"));
			TextView tv = (TextView) attrTagview
					.findViewById(ResourceIndex
							.getResourceId("R.id.pay_details_simple_shop_attr"));
			tv.setBackgroundResource(ResourceIndex
					.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));
			tv.setText((ShoppingPeople.key_attr_value_Map.get(attrs[i]) == null ? attrs[i]
					: ShoppingPeople.key_attr_value_Map.get(attrs[i]))
					+ " : ");
			gridViews.put(attrs[i], attrGriView);
			lastItem.put(attrs[i], -1);

			List<String> list = attrsMap.get(attrs[i]);
			if (list.size() == 0) {
				continue;
			}
			final String attr = attrs[i];
			final List<Tag> mTags = getTags(list);
			if (null != attrGriView) {
				attrGriView.setTags(mTags, true);
				attrGriView
						.setOnTagClickListener(new TagListView.OnTagClickListener() {
							@Override
							public void onTagClick(TagView tagView, Tag tag) {
								// Tag ids equal list positions (see getTags), so comparing j with
								// tag.getId() finds the clicked view. attrsChoose is updated and
								// the variant looked up again only when the chosen title differs
								// from the stored one.
								int last = lastItem.get(attr);
								int current = tag.getId();
								int size = mTags.size();

								if (last == current)
									return;

								for (int j = 0; j < size; j++) {
									Tag temp = mTags.get(j);
									TagView tv = (TagView) attrGriView
											.getViewByTag(temp);
									if (j == current) {
										tag.setChecked(true);
										tv.setBackgroundResource(ResourceIndex
												.getResourceId("R.drawable.bg_shop_details_goumai_select"));
									} else {
										tag.setChecked(false);
										tv.setBackgroundResource(ResourceIndex
												.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
									}
								}

								lastItem.put(attr, current);
								String checkedTitle = tag.getTitle();
								if (!checkedTitle.equals(attrsChoose.get(attr))) {
									attrsChoose.put(attr, checkedTitle);
									updateUiWithCurrentShop();
								}
							}
						});
			}
		}
		updateUiWithCurrentShop();
	}

	/**
	 * goods_current is recomputed at once; the views follow through the updateUi handler's message
	 * 1.
	 */
	private void updateUiWithCurrentShop() {
		goods_current = getGoodsWithAttr();
		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	/** 根据选择而确定 Goods 对象 */
	private Goods getGoodsWithAttr() {
		// Without variants, builds one Goods from the item itself: price from option9, original
		// price from option6, stock from option7 (0 if unparseable), rate from option4, sku from
		// option8, and the item id as serial number.
		int size = allGoods.size();
		if (size == 0) {
			// 没有属性了
			Goods goods=new Goods();
			goods.setRate(currentItem.getOption4());
			goods.setSku(currentItem.getOption8());
			goods.setGoodsName(currentItem.getTitle());
			goods.setGoodsSerialnumber(currentItem.getItemId() + "");
			goods.setGoodsImageId(currentItem.getItemId() + "");
			goods.setModifyTime(currentItem.getTime());
			goods.setHasImage(currentItem.getImage());
			goods.setOriginalPrice(currentItem.getOption6());
			goods.setGoodsShippingFee(MousekeTools
					.getThePostage(currentItem));
			goods.setStartTime(MousekeTools.getStartTime(currentItem));
			goods.setEndTime(MousekeTools.getEndTime(currentItem));
			goods.setParentId(currentItem.getParentId());

			JSONObject attrJsonStr = new JSONObject();
			goods.setAttrJsonStr(attrJsonStr);
			goods.setGoodsPrice(currentItem.getOption9());
			int kucun=0;
			try{
				kucun=Integer.parseInt(currentItem.getOption7());
			}catch(Exception e){
				e.printStackTrace();
			}
			goods.setGoodsInventory(kucun);
			return goods;
		}

		// Returns the first variant whose value equals every chosen attribute. For example,
		// {color: red, size: L} over [red/M, red/L] returns red/L; with nothing chosen the first
		// variant matches, and when no variant matches the result is null.
		JSONObject attChooseJson = new JSONObject();
		Set<String> keySet = attrsChoose.keySet();
		Iterator<String> it = keySet.iterator();
		List<String> keys = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			keys.add(key);

			try {
				attChooseJson.put(key, attrsChoose.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int keysSize = keys.size();
		for (int i = 0; i < size; i++) {
			// 判断所有已选属性是否都匹配
			boolean currentIsChoose = true;
			for (int j = 0; j < keysSize; j++) {
				try {
					if (!allGoods.get(i).getAttrJsonStr()
							.getString(keys.get(j))
							.equals(attChooseJson.getString(keys.get(j)))) {
						currentIsChoose = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (currentIsChoose) {
				return allGoods.get(i);
			}
		}
		return null;
	}

	/**
	 * Tag ids are list positions, which the tag click handler compares with its loop index; each
	 * tag starts with checked set to true.
	 */
	private List<Tag> getTags(List<String> list) {
		int size = list.size();
		List<Tag> mTags = new ArrayList<Tag>();
		for (int i = 0; i < size; i++) {

			Tag temp = new Tag();
			temp.setId(i);
			temp.setChecked(true);
			temp.setTitle(list.get(i));
			mTags.add(temp);
		}
		return mTags;
	}

	/**
	 * initLayout must come before the UpdateUiHander, because the listener's updateUiView writes
	 * into the views. The type "27" items for the transaction decide whether the screen shows at
	 * all: with none, the whole layout is hidden and nothing more loads. The cast for hiding the
	 * soft keyboard requires context to be an Activity.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		showSlide(true);
		initLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateUiView();
			}
		});
		List<Item> itemsFromType = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), "27", 0);
		int size = itemsFromType.size();
		if (size == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			sendUpdateUiMsg();
		}

		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Fetches the type "27" items again, takes the first as currentItem, requests the view
	 * refresh, then resets currentTime and the event bounds before starting the countdown. The
	 * description row becomes clickable only when Item.getShowDescFromItem returns text, and that
	 * click opens level 10045 for currentItem.
	 */
	private void sendUpdateUiMsg() {
		setProductDetailsTitle();
		List<Item> itemsFromType = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), "27", 0);
		int size = itemsFromType.size();
		if (size == 0) {
			return;
		} else {
			currentLayout.setVisibility(View.VISIBLE);
			currentItem = itemsFromType.get(0);
			favoriteAndRatingItem = MousekeTools.getItemFromItemId(
					transaction.getTransactionId(), transaction.getParentId());
			updateUiHander.sendUpdateUiMsg();
			currentTime = getCurrentTime();
			initStartAndEndTime();
			startTimer();
			String showDesc=Item.getShowDescFromItem(currentItem, context,SpotliveTabBarRootActivity.getScreenWidth());
			if(showDesc==null||"".equals(showDesc)){
				descText.setText("暂无图文详情");
			}else{
				descText.setText("图文详情");
				descLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}
						if(currentItem!=null){
							MousekeTools.displayNextUi(currentItem.getItemId(), currentItem.getParentId(), 10045, "", null, SpotLiveEngine.userInfo, context);
						}
					}
				});
			}
		}
	}

	/**
	 * Parses the variants again on each call, replacing the previous contents of allGoods.
	 */
	private void updateUiView() {
		// Makes hasSlideCurrentLayout visible before parsing. Tag rows are built only on the first
		// call that finds attributes and are reused later, so attrsMap keeps the values from that
		// first build while allGoods is refreshed.
		hasSlideCurrentLayout.setVisibility(View.VISIBLE);
		allGoods.clear();
		initAttrsMap();// 初始化 所有的商品
		title_context.setText(currentItem.getTitle());
		sell_info_context.setVisibility(View.GONE);
		String subtitleContext = currentItem.getSubtitle();
		if (subtitleContext != null && !"".equals(subtitleContext)) {
			subtitle.setText(currentItem.getSubtitle());
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}

		if (attrs != null && attrs.length > 0) {
			if (!hasInitGridView) {
				initGridView();
			} else {
				updateUiWithCurrentShop();
			}
		} else {// 没有商品属性
			updateUiWithCurrentShop();
		}
	}
	

	private void setProductDetailsTitle() {
		setTitle(MousekeTools.getTextFromResId(context, "pizzas_product_details_title"));
	}
	
	/**
	 * Opens level 10019 for the item; it is called only from the rating row, for a logged-in user.
	 */
	private void evaluation(Item item){
		displayNextLevel(item.getItemId(), item.getParentId(), "10019", "", null);
	}

	/**
	 * Ends the pending request so the favorite icon accepts clicks again, then sets the icon and
	 * flag from FavoriteTools the same way spotliveOnResume does.
	 */
	@Override
	public void setFavorite() {
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}


}
