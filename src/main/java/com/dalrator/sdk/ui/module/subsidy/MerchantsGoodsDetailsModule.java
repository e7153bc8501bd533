/*
 * Shows a details screen for one merchant product and lets the user pick a variant, set a
 * quantity, and buy now, add to the cart, favorite, share or chat with the seller. setAndStart
 * reads the static handoff fields once, then gets the product from a handoff object, a request by
 * id, or a request built from the transaction's item. afterGetCurrentProduct then builds the
 * views, fills the related-product grid, turns the product's inventory attribute sets into a list
 * of Goods variants, and shows tag rows for choosing attribute values. Each tag click resolves the
 * chosen variant into goods_current and posts a message; the updateUi handler then redraws price,
 * tax, stock and quantity limits. A one-second timer counts down the special-price window into
 * shopTime.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.EventTextAndColor;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.beans.merchants.MechantsLinkedTags;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.lazyboss.SimpleBoothItemAdapter;
import com.dalrator.sdk.ui.module.mmdj.MMDJBluetwinsAdapter;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagListView.OnTagClickListener;
import com.dalrator.sdk.ui.view.tagview.TagView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen module that holds all of its state in instance fields shared by the view setup, the
 * variant-matching code and the two handlers. The public static fields are a handoff that callers
 * set before the module starts. resetStaticTag reads them into instance fields, so they must be
 * set before setAndStart runs.
 */
public class MerchantsGoodsDetailsModule extends SpotliveModule {

	/**
	 * Root RelativeLayout inside the inflated layout; updateLayoutInWELLFAR and
	 * initStartAndEndTime look up separator lines under it to hide them.
	 */
	RelativeLayout mainlayout;

	/**
	 * First booth from the cloud booth response; stays null until getCloudBoothData succeeds, and
	 * the customer-service click opens a chat with its cloudAuthor.
	 */
	Merchants chatBooth;

	/**
	 * Step in seconds that each timer tick adds to currentTime; updateEveryTime copies it.
	 */
	private final int updateTime = 1;
	/**
	 * Guards startTimer so that only one repeating task is scheduled at a time; stopTimer resets
	 * it.
	 */
	private boolean isStarted = false;
	/**
	 * Set by checkTime once currentTime passes endTime; after that, startTimer no longer schedules
	 * anything for this module.
	 */
	private boolean eventIsOver = false;
	private final int updateEveryTime = updateTime;

	/**
	 * Quantity picker; the updateUi handler sets its count, minimum (limit) and maximum from the
	 * selected variant's stock and minimum quantity.
	 */
	ControlNumberButton numberButton;
	ScrollView myScrollView;

	PayTextView title_context;
	/**
	 * Current price, original (struck-through) price and saved-amount views; the handler shows or
	 * hides them based on the variant's prices.
	 */
	PayTextView price_current_title, price_current, price_yuanjia,
			price_jiesheng, price_yuanjia_title;
	LinearLayout yuanjiaLayout;
	RatingBar ratingBar;
	PayTextView pay_details_simple_rat;
	PayTextView shopNumber, kucun;
	PayTextView shopNumber_title, kucun_context;
	PayTextView sell_info_context, subtitle;
	RelativeLayout taxLayout;
	PayTextView taxTitle, rate, tax;
	AyButton rules;
	View subtitleLine;
	TextView xiaoliang;

	PayTextView shopTime, num_of_people_rating, num_of_people_buy;
	RelativeLayout ratLayout, descLayout, priceLayout;

	/**
	 * Related products shown in relatedGridView; updateRelateLayout replaces this reference with
	 * the product's related set.
	 */
	List<MerchantsProduct> relatedProducts;
	DalratorGridView relatedGridView;
	LinearLayout eventLayout;

	ImageView share, favorite;
	PayTextView favorite_name, share_name;
	ShoppingCatButton shoppingCatButton;
	LinearLayout part2Layout, bottomLayout, kefuLayout;
	LinearLayout slideLayout;

	PayTextView descText;

	AyButton paySoon, save2ShoppingCat;
	private LinearLayout layout;

	private int verticalSpacing;

	AyListView cloudList;

	AyDialog ayDialog;

	private MMDJBluetwinsAdapter bluetwinsAdapter;

	SimpleBoothItemAdapter simpleCloudBoothAdapter;

	private LinearLayout relatedLayout;

	/**
	 * Handoff product set by the caller before opening this screen; resetStaticTag reads it into
	 * tempCurrentProduct and does not clear it.
	 */
	public static MerchantsProduct currentProduct = null;

	private MerchantsProduct tempCurrentProduct;

	/**
	 * Currency prefix added to every price string; controlViewShow sets it to an empty string in
	 * points mode, so prices render as bare numbers.
	 */
	private String currentDanwei = ShoppingPeople.RMB;

	/**
	 * Comma-joined product ids marked as favorites; an empty string means none. It is loaded from
	 * local storage in getCollections and written back in favoriteProduct.
	 */
	String favoriteProductIds = "";
	private String tempCurrentProductId;

	/**
	 * Literal that an original price may hold instead of a number; when the original price equals
	 * it, the handler hides the original-price and saved-amount views.
	 */
	String price_weiding = "未定";

	/**
	 * Handoff product id, used to request the product when no handoff object was given.
	 */
	public static String currentProductId;
	/**
	 * Labels of the selectable attributes, built by initAttrsMap; their order sets the order of
	 * the tag rows. clearList sets it to null, and setTagListView and getGoodsWithUpdateUi read
	 * attrs.length.
	 */
	private String[] attrs;
	/**
	 * 购物属性针对的map
	 */
	private Map<String, List<String>> attrsMap = new HashMap<String, List<String>>();

	/**
	 * 当前商品的一级测属性和二级侧属性相加的全集
	 */
	private List<Goods> allGoods = new ArrayList<Goods>();
	/**
	 * Created in afterGetCurrentProduct; its callback runs updateUiView, and sendUpdateUiMsg
	 * triggers it through updateUiHander.sendUpdateUiMsg.
	 */
	private UpdateUiHander updateUiHander;
	/**
	 * Renders goods_current when it gets message 1. The no-argument Handler is bound to the looper
	 * of the thread that created the module, so the redraw runs there even if the message is
	 * posted elsewhere. goods_current is read when the message is handled, not when it is sent.
	 */
	Handler updateUi = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// No variant matches the chosen tags (or several do): hide price, stock and tax,
				// and force the quantity picker to zero with a maximum of zero so nothing can be
				// entered.
				if (goods_current == null) {
					price_current.setVisibility(View.GONE);
					kucun_context.setVisibility(View.GONE);
					taxLayout.setVisibility(View.GONE);
					numberButton.setCount(0);
					numberButton.setMaxNumber(0);
					sell_info_context.setVisibility(View.GONE);
					price_jiesheng.setVisibility(View.INVISIBLE);
				} else {
					xiaoliang.setText("月销" + goods_current.xiaoliang + "笔");
					price_current.setVisibility(View.VISIBLE);
					kucun_context.setVisibility(View.VISIBLE);

					// The tax row shows only when SpotLiveEngine.SecretKey equals this fixed
					// literal; for any other key it stays hidden.
					if (SpotLiveEngine.SecretKey
							.equals("YOUR_SECRET_KEY"))
						taxLayout.setVisibility(View.VISIBLE);
					else
						taxLayout.setVisibility(View.GONE);
					String originalPrice = goods_current.getOriginalPrice();
					// An empty original price or the undetermined literal means there is nothing
					// to compare against, so both the original-price row and the saved amount are
					// hidden.
					if (originalPrice.equals("")
							|| originalPrice.equals(price_weiding)) {
						yuanjiaLayout.setVisibility(View.GONE);
						price_jiesheng.setVisibility(View.GONE);
					} else {
						// A parse failure leaves od at 0, which takes the hide branch below. For
						// example, original "abc" or "0" hides the row, while original "120" with
						// price "99" shows both rows.
						double od = 0;
						try {
							od = Double.parseDouble(originalPrice);
						} catch (Exception e) {

						}
						if (od <= 0 || CurrentApp.currentAppIsLanzhuanggui()
								|| CurrentApp
										.currentAppIsLanzhuanggui_booth()) {
							price_jiesheng.setVisibility(View.GONE);
							yuanjiaLayout.setVisibility(View.GONE);
						} else {
							yuanjiaLayout.setVisibility(View.VISIBLE);
							price_jiesheng.setVisibility(View.VISIBLE);
							// Saved amount is atod(original) minus atod(current price), formatted
							// by checkDouble; with original 120 and price 99 the text is the save
							// label, the currency prefix, and 21.
							price_jiesheng
									.setText("省"
											+ currentDanwei
											+ MousekeTools
													.checkDouble(MousekeTools
															.atod(goods_current
																	.getOriginalPrice())
															- MousekeTools
																	.atod(goods_current
																			.getGoodsPrice())));
							price_yuanjia.setText(currentDanwei
									+ goods_current.getOriginalPrice());
						}
					}

					String price = goods_current.getGoodsPrice();
					// In points mode the price is truncated to an int before formatting, so
					// "120.7" is shown as the formatted 120. If parsing fails, the raw string is
					// shown unchanged.
					if (payForPointTemp) {
						try {
							price = MousekeTools.getShowDouble((int) Double
									.parseDouble(price));
						} catch (Exception e) {
						}
					}
					price_current.setText(currentDanwei + price);

					// Per-item tax comes from the shared ShoppingPeople instance, not from this
					// module.
					double singleTax = ShoppingPeople.shoppingPeople
							.getSingleGoodsTax(goods_current);
					tax.setText(currentDanwei + singleTax);

					rate.setText("(" + goods_current.getRate() + "%)");

					// The rating bar is always set to 5 stars and the label comes from a fixed
					// resource, whatever the product's actual reviews are.
					ratingBar.setRating(Float.parseFloat("5"));
					pay_details_simple_rat
							.setText(MousekeTools
									.getTextFromResId(context,
											"pizzas_product_details_rate"));
					pay_details_simple_rat.setTextColor(ThemeColors.tangerine);

					// The quantity rules depend on stock and on the minimum order quantity
					// (qtyAbove) that ShoppingPeople checks through qtyIsEnough.
					if (kucun_context != null) {// 添加对库存的限制
						int goodsInventory = goods_current
								.getGoodsInventory();
						// No stock: the count drops to 0, and goodsInventory is clamped to 0 so a
						// negative stock also gives a maximum of 0 and the out-of-stock text.
						if (goodsInventory <= 0) {
							numberButton.setCount(0);
							goodsInventory = 0;
						} else {
							// A count of 0 means no quantity has been chosen yet, so the count
							// starts at 1 when qtyIsEnough passes, otherwise at qtyAbove. For
							// example, with qtyAbove 3 and qtyIsEnough false the count becomes 3.
							int count = numberButton.getCount();
							if (count == 0) {
								// 此时需要取到商品的最低购买值
								if (ShoppingPeople.shoppingPeople
										.qtyIsEnough(goods_current)) {
									count = 1;
								} else
									count = goods_current.qtyAbove;
							} else {
								// An existing count is replaced by qtyAbove whenever qtyIsEnough
								// fails, even if the user entered a larger number.
								if (!ShoppingPeople.shoppingPeople
										.qtyIsEnough(goods_current)) {
									count = goods_current.qtyAbove;
								}
							}
							numberButton.setCount(count);
							// The picker minimum follows the same rule: qtyAbove while qtyIsEnough
							// fails, otherwise 1.
							int limitNumber = !ShoppingPeople.shoppingPeople
									.qtyIsEnough(goods_current) ? goods_current.qtyAbove
									: 1;
							numberButton.setLimitNumber(limitNumber);
						}

						// Stock text is the out-of-stock resource string at zero stock, otherwise
						// the number; the picker maximum is set to the same clamped value.
						String stockString = goodsInventory == 0 ? MousekeTools
								.getTextFromResId(context,
										"pizzas_product_not_cukun") : String
								.valueOf(goodsInventory);
						kucun_context.setText(stockString);
						numberButton.setMaxNumber(goodsInventory);
					}

					// Keeps the variant's goods number in step with the picker; a count of 0 is
					// stored as 1.
					int count = numberButton.getCount();
					if (count == 0) {
						goods_current.setGoodsNum(1);
					} else
						goods_current.setGoodsNum(count);
				}
				break;
			}
		};
	};
	/**
	 * Result of initStartAndEndTime; the countdown timer starts only when it is true, meaning the
	 * product has a special-price start time.
	 */
	boolean setEventBg = false;
	/**
	 * Set by initGridView; no code in this module reads it.
	 */
	boolean hasInitGridView = false;

	/**
	 * Index of the last clicked tag for each attribute label, set to -1 when the rows are built
	 * and updated on each click.
	 */
	Map<String, Integer> lastItem;

	/** 当前显示的values标签 */
	Map<String, TagListView> gridViews;

	/**
	 * Only passes the context up; all views and data are built later in afterGetCurrentProduct.
	 */
	public MerchantsGoodsDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Width of one related-product image, computed in initRelatedProductLayout for a two-column
	 * grid.
	 */
	int gridview_item_img_w;

	/**
	 * Theme colors read from resources at the start of initLayout; titleColor is applied to most
	 * labels.
	 */
	int colorRed = 0, titleColor = 0;

	/**
	 * Snapshot of the static payForPoint taken in resetStaticTag. When true, prices are shown as
	 * points, cart controls are hidden, and buy-now goes to the exchange screen.
	 */
	private boolean payForPointTemp = false;

	/**
	 * Builds the whole screen once a product is known; tempCurrentProduct null shows the no-data
	 * layout instead.
	 */
	private void afterGetCurrentProduct() {
		// The slide module must exist before initLayout, because initLayout adds it to
		// slideLayout.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		if (CurrentApp.currentAppIsLanzhuanggui())
			slideViewModule.setShowShuiyinLayout(true);
		if (tempCurrentProduct != null) {
			// Syncs the product with local state before any view reads its fields.
			tempCurrentProduct.syncCurrentProduct(context);
			hideNodataLayout();
			slideViewModule.setMerchantsImages(tempCurrentProduct
					.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
			// initLayout must come before the calls below, because they all use views it finds or
			// creates (relatedLayout, favorite, price views, buttons).
			initLayout();
			updateRelateLayout();
			// The callback runs updateUiView, which builds the variant list and tag rows;
			// sendUpdateUiMsg triggers it.
			updateUiHander = new UpdateUiHander(
					new UpdateUiHander.UpdateUiListener() {
						@Override
						public void onUpdateUi() {
							updateUiView();
						}
					});
			sendUpdateUiMsg();

			// Starts the countdown, refreshes the cart badge and asks for a price redraw, the same
			// steps as returning to the screen.
			runOnResume();

			getCollections();

			// Booth details are requested only for the two Lanzhuanggui variants, which are also
			// the only ones that show the booth list.
			if (CurrentApp.currentAppIsLanzhuanggui()
					|| CurrentApp.currentAppIsLanzhuanggui_booth())
				getCloudBoothData(tempCurrentProduct.getCloudBoothId());
			// Runs last because in points mode it overwrites labels and visibility that initLayout
			// set up.
			controlViewShow();
		} else
			showNodataLayout();
	}

	/**
	 * Switches between points mode and money mode. Clearing currentDanwei here changes every later
	 * price string drawn by the handler.
	 */
	private void controlViewShow() {
		if (payForPointTemp) {
			currentDanwei = "";
			price_current_title.setText("积分");
			shoppingCatButton.setVisibility(View.GONE);
			save2ShoppingCat.setVisibility(View.GONE);
			part2Layout.setVisibility(View.GONE);
		} else {
			price_current_title.setText(MousekeTools.getTextFromResId(context,
					"pizzas_sell_price_title"));
			shoppingCatButton.setVisibility(View.VISIBLE);
			save2ShoppingCat.setVisibility(View.VISIBLE);
			part2Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Splits the comma-joined id list and looks for an exact string match. For example, ids
	 * "12,34" with product id 34 gives true, but product id 3 gives false. An empty list or no
	 * product gives false.
	 */
	private boolean currentHasBeFavorite() {
		boolean isFavorite = false;
		if (!favoriteProductIds.equals("") && tempCurrentProduct != null) {
			String currentId = tempCurrentProduct.getId() + "";
			String[] favoriteIds = favoriteProductIds.split(",");
			isFavorite = Arrays.asList(favoriteIds).contains(currentId);
		}
		return isFavorite;
	}

	/**
	 * Toggles the favorite state of tempCurrentProduct, updates the icon, then saves the new list
	 * locally and posts it to the server. It assumes tempCurrentProduct is not null.
	 */
	private void favoriteProduct() {
		if (currentHasBeFavorite()) {
			String id_current = tempCurrentProduct.getId() + "";
			favoriteProductIds = aftreRemoveCurrentId(id_current);
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_flyer_icon"));
		} else {
			String id_current = tempCurrentProduct.getId() + "";
			favoriteProductIds = aftreAddCurrentId(id_current);
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_success"));
		}

		FavoriteProductTool
				.saveFavoriteProductIds2Local(context, favoriteProductIds);
		FavoriteProductTool.postIds2Service(context);
	}

	/**
	 * Rebuilds the list without the first occurrence of the id. For example, "12,34,56" minus "34"
	 * gives "12,56", and removing the only id gives "".
	 */
	private String aftreRemoveCurrentId(String id_current) {
		String[] favoriteIds = favoriteProductIds.split(",");
		List<String> list = new ArrayList<String>();
		for (String id : favoriteIds)
			list.add(id);
		list.remove(id_current);
		int size = list.size();
		String result;
		if (size == 0)
			result = "";
		else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				if (i == 0)
					sb.append(list.get(i));
				else
					sb.append("," + list.get(i));
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Appends the id to the comma-joined list. For example, "" plus "7" gives "7", and "12" plus
	 * "7" gives "12,7". favoriteProduct calls it only when the id is not already present.
	 */
	private String aftreAddCurrentId(String id_current) {
		List<String> list = new ArrayList<String>();
		if (favoriteProductIds.equals("")) {
			list.add(id_current);
		} else {
			String[] favoriteIds = favoriteProductIds.split(",");
			for (String id : favoriteIds)
				list.add(id);
			list.add(id_current);
		}
		int size = list.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0)
				sb.append(list.get(i));
			else
				sb.append("," + list.get(i));
		}
		return sb.toString();
	}

	/**
	 * Reloads the favorite ids from local storage each time, so a change made on another screen
	 * shows here, then sets the icon to match.
	 */
	private void getCollections() {
		favoriteProductIds = FavoriteProductTool
				.getFavoriteProductIdsFromLocal(context);
		if (currentHasBeFavorite()) {
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_success"));
		} else {
			favorite.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	/**
	 * Empties the variant data so that nothing from an earlier build is kept; each collection is
	 * checked for null first.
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
		if (gridViews != null)
			gridViews.clear();
	}

	// 更新UI
	private void updateUiView() {
		// Order matters: initAttrsMap fills attrs and allGoods, initGridView needs both to build
		// the tag rows, and only then can the selection resolve to a variant.
		sell_info_context.setVisibility(View.GONE);
		initAttrsMap();
		initGridView();
		updateUiWithCurrentShop();
	}

	/**
	 * 当前选中的商品 default null
	 */
	Goods goods_current;

	/**
	 * Maps each attribute label to one chosen value; it serves as the query passed to
	 * getAllGoodsWithChooseAttr and setTagListView.
	 */
	static class GoodAttr {
		public Map<String, String> attrMap = new HashMap<String, String>();

		@Override
		public String toString() {
			return "GoodAttr [attrMap=" + attrMap + "]";
		}

	}

	/**
	 * Sets goods_current first and then posts message 1; the handler reads the field when it runs,
	 * so the latest selection is drawn.
	 */
	private void updateUiWithCurrentShop() {
		goods_current = getGoodsWithUpdateUi();
		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	/**
	 * With no variants, the product itself is the goods. With fewer chosen labels than attrs, the
	 * base product goods is shown, so a price still appears. With every label chosen, exactly one
	 * matching variant is used; zero or several matches give null, and the handler then hides the
	 * price.
	 */
	private Goods getGoodsWithUpdateUi() {
		Goods goodsTemp = null;
		if (allGoods.size() == 0) {
			goodsTemp = getGoodsFromMerchantsGoods(tempCurrentProduct, null);
		} else {
			GoodAttr goodAttr = getGoodAttrByTagListView();
			if (goodAttr.attrMap.size() < attrs.length) {
				goodsTemp = getGoodsFromMerchantsGoods(tempCurrentProduct, null);
			} else {
				List<Goods> list = getAllGoodsWithChooseAttr(goodAttr);
				if (list.size() == 1) {
					goodsTemp = list.get(0);
				} else {
					goodsTemp = null;
				}
			}
		}
		return goodsTemp;
	}

	/**
	 * Restyles the bottom bar for Lanzhuanggui only. The cart button becomes a square of one tenth
	 * of the screen width, and the button padding uses p equal to width / 50. For example, width
	 * 1080 gives a 108 px cart button and padding 21 px horizontally and 42 px vertically.
	 */
	private void initBottomParma() {
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			bottomLayout.setBackgroundColor(ThemeColors.white);
			shoppingCatButton.setShoppingCatImage(ResourceIndex
					.getResourceId("R.drawable.chat_shopping_cat"));
			shoppingCatButton.setBadgeBg(Color.YELLOW);
			LinearLayout.LayoutParams shopCatParams = (LinearLayout.LayoutParams) shoppingCatButton
					.getLayoutParams();
			shopCatParams.width = shopCatParams.height = SpotliveTabBarRootActivity
					.getScreenWidth() / 10;
			shoppingCatButton.setLayoutParams(shopCatParams);
			kefuLayout.setVisibility(View.VISIBLE);
			save2ShoppingCat.setSpecialBtnNoYuanjiao(context, Color.YELLOW,
					ThemeColors.lightGray, ThemeColors.scarletRed);
			paySoon.setSpecialBtnNoYuanjiao(context, ThemeColors.scarletRed,
					ThemeColors.lightGray, ThemeColors.white);
			int p = SpotliveTabBarRootActivity.getScreenWidth() / 50;
			save2ShoppingCat
					.setAyPadding(p, p * 2, p, p * 2);
			paySoon.setAyPadding(p, p * 2, p, p * 2);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) save2ShoppingCat
					.getLayoutParams();
			linearParams.leftMargin = 0;
			linearParams.rightMargin = 0;
			save2ShoppingCat.setLayoutParams(linearParams);

			linearParams = (LinearLayout.LayoutParams) paySoon.getLayoutParams();
			linearParams.leftMargin = 0;
			linearParams.rightMargin = 0;
			paySoon.setLayoutParams(linearParams);

			linearParams = (LinearLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			linearParams.gravity = Gravity.CENTER;
			bottomLayout.setLayoutParams(linearParams);
		}
	}

	/**
	 * Shows the booth list container and finds cloudList for the two Lanzhuanggui variants;
	 * cloudList stays null otherwise. The list is not focusable, so it does not take focus from
	 * the scroll view.
	 */
	private void initCloudBoothUi() {
		if (CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()) {// 附加上该商家的其它商品
			LinearLayout layoutcloudbooth = (LinearLayout) findViewById(
					this.layout, ResourceIndex
							.getResourceId("R.id.pay_details_simple_cloudbooth_layout"));
			layoutcloudbooth.setVisibility(View.VISIBLE);
			cloudList = (AyListView) findViewById(layoutcloudbooth,
					ResourceIndex
							.getResourceId("R.id.pay_details_simple_cloudbooth_list"));
			cloudList.setFocusable(false);
		}
	}

	/**
	 * Inflates the details layout, attaches it to currentLayout, and finds and styles every view,
	 * wiring the click listeners. It reads tempCurrentProduct's name and short description, so the
	 * product must be set before it runs.
	 */
	private void initLayout() {
		colorRed = context.getResources().getColor(
				ResourceIndex
						.getResourceId("R.color.red_dalrator_color"));
		titleColor = context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title"));
		layout = (LinearLayout) View.inflate(
				context,
				ResourceIndex
						.getResourceId("R.layout.shop_details_simple"), null);
		// These two only need the inflated layout, so they run before it is attached.
		initCloudBoothUi();
		initRelatedProductLayout();

		myScrollView = (ScrollView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_scrollView"));
		mainlayout = (RelativeLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_main"));

		currentLayout.addView(layout, params);

		bottomLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_bottomlayout"));
		slideLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_slide"));
		// Bottom bar height is one tenth of the screen height, and half of that sizes the row
		// icons. For example, height 1920 gives a 192 px bar and 96 px icons.
		int bottomHeight = SpotliveTabBarRootActivity.getScreenHeight() / 10;
		int margin_left_right = bottomHeight / 2;
		LinearLayout.LayoutParams bottomLayoutLinearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight);
		bottomLayoutLinearParams.gravity = Gravity.BOTTOM
				| Gravity.CENTER;
		bottomLayout.setLayoutParams(bottomLayoutLinearParams);
		LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, slideParams);

		rules = (AyButton) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rate_rules"));
		rules.setText("税金规则");
		rules.setTextColor(Color.GRAY);
		int padding = DensityUtil.dip2px(context, 3);
		rules.setPadding(padding, padding, padding, padding);

		ayDialog = new AyDialog(context);
		rules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking isShowing prevents a second click from showing the dialog again while
				// it is still open.
				if (ayDialog != null && !ayDialog.isShowing()) {
					ayDialog.show("税金规则",
							"单笔订单商品总税金小于50元（不包含50元）免税；大于50则按照该笔商品应付税金金额进行缴纳.");
				}
			}
		});

		taxLayout = (RelativeLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_rate_layout"));
		// Hidden until the handler decides from SecretKey whether taxes apply.
		taxLayout.setVisibility(View.GONE);
		taxTitle = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rate_title"));
		tax = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_tax"));
		rate = (PayTextView) findViewById(taxLayout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_rate"));
		taxTitle.setTextColor(Color.GRAY);
		tax.setTextColor(Color.GRAY);
		rate.setTextColor(Color.GRAY);
		// One LayoutParams object is shared by the description, rating and event rows, so changing
		// it later would change all three.
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight);
		descParams.leftMargin = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		descLayout = (RelativeLayout) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_desc_layout"));
		descText = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_desc"));
		descText.setTextColor(titleColor);
		Drawable drawable = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.shop_details_simple_desc"));
		drawable.setBounds(0, 0, margin_left_right, margin_left_right);
		descText.setCompoundDrawables(drawable, null, null, null);
		// --------------- main part2
		part2Layout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_details_simple_part2"));
		ratLayout = (RelativeLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_rat_layout"));
		eventLayout = (LinearLayout) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_state_layout"));
		descLayout.setLayoutParams(descParams);
		ratLayout.setLayoutParams(descParams);
		eventLayout.setLayoutParams(descParams);
		descLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page uid is stored in the static HtmlDescModule.uid before navigating, which
				// is how the next screen receives it. Null, empty or the literal "null" means
				// there is no description page.
				HtmlDescModule.uid = tempCurrentProduct.getHtmlPageUID();
				if (HtmlDescModule.uid != null
						&& !HtmlDescModule.uid.equals("")
						&& !HtmlDescModule.uid.equals("null"))
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsDesc, context);
			}
		});

		ratLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rating requires a logged-in user; needLoginFromLoginActivity returning true ends
				// the click.
				if (AvoidDoubleClick.clickAble()) {// 防连点
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					RateTools.evaluation(context, tempCurrentProduct);
				}
			}
		});

		share_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_detail_simple_share_des"));
		share_name.setText(MousekeTools.getTextFromResId(context,
				"pizzas_product_details_share"));
		favorite_name = (PayTextView) findViewById(layout, ResourceIndex
				.getResourceId("R.id.shop_detail_simple_favorite_des"));
		if (CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth())
			favorite_name.setText("常购");
		else
			favorite_name.setText(MousekeTools.getTextFromResId(context,
					"pizzas_product_details_favorite"));
		if (CurrentApp.currentAppIsPizzas()) {
			share_name.setVisibility(View.GONE);
			favorite_name.setVisibility(View.GONE);
		}

		int widthIcon = SpotliveTabBarRootActivity.getScreenWidth() / 13;
		LinearLayout.LayoutParams widthIconParams = new LinearLayout.LayoutParams(
				widthIcon, widthIcon);

		share = (ImageView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.shop_detail_simple_share"));
		share.setLayoutParams(widthIconParams);
		share.setImageResource(ResourceIndex
				.getResourceId("R.drawable.shop_simple_share"));
		// Share builds a ShareBody from the product. When there is a first image, its thumbnail is
		// loaded first and the share screen opens from the failed, complete or cancelled callback,
		// so it opens whether or not the image loads.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (tempCurrentProduct == null)
						return;
					final ShareBody shareBody = new ShareBody();
					shareBody.showType = 7;
					shareBody.isQipeiShareBooth = true;
					shareBody.badgeTitle = tempCurrentProduct.getName();
					shareBody.badgeDescription = tempCurrentProduct
							.getDescription();
					MerchantsImage firstImg = tempCurrentProduct.getFirstImg();
					if (firstImg != null) {
						shareBody.imageUrl = firstImg
								.getImageUrl("pimgthumb");
						LoadImage.loadImage(shareBody.imageUrl,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										SpotLiveEngine.startShareActivity(
												context, shareBody);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view, Bitmap loadedImage) {
										SpotLiveEngine.startShareActivity(
												context, shareBody);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
										SpotLiveEngine.startShareActivity(
												context, shareBody);
									}
								});
					} else
						SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});
		// Starts with the not-favorited icon; getCollections later sets the real state.
		favorite = (ImageView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.shop_detail_simple_favorite"));
		favorite.setLayoutParams(widthIconParams);
		favorite.setImageResource(ResourceIndex
				.getResourceId("R.drawable.favorite_flyer_icon"));
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 防连点
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					// 采集
					favoriteProduct();
				}
			}
		});

		int deepOrange = ThemeColors.scarletRed;
		price_current = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_current"));
		price_current.setTextColor(deepOrange);
		price_current_title = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_price_current_title"));
		price_current_title.setTextColor(Color.GRAY);
		// The tab-suffixed title is replaced without the tab by controlViewShow, which runs later
		// in afterGetCurrentProduct.
		String title = MousekeTools.getTextFromResId(context,
				"pizzas_sell_price_title") + "\t";
		price_current_title.setText(title);

		yuanjiaLayout = (LinearLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_yuanjia_layout"));
		price_yuanjia_title = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_price_yuanjia_title"));
		price_yuanjia_title.setTextColor(Color.GRAY);
		// The same SecretKey check as the tax row picks a different label for the original price.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
			price_yuanjia_title.setText("参考价");
		price_yuanjia = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_yuanjia"));
		price_yuanjia.setTextColor(Color.GRAY);
		// Sets the strike-through on the original price by replacing the paint flags, adding
		// anti-aliasing.
		price_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		price_jiesheng = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_sheng"));
		price_jiesheng.setTextColor(ThemeColors.periwinkle);

		xiaoliang = (TextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_xiaoliang"));
		xiaoliang.setTextColor(ThemeColors.periwinkle);
		// Monthly sales text is shown only for the Chihuo variants; the handler still sets its
		// text for every app.
		if (CurrentApp.currentAppIsChihuo()
				|| CurrentApp.currentAppIsChihuo_booth()) {
			xiaoliang.setVisibility(View.VISIBLE);
		} else {
			xiaoliang.setVisibility(View.GONE);
		}

		title_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_title_context"));
		title_context.setTextColor(titleColor);
		title_context.setText(tempCurrentProduct.getName());

		sell_info_context = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_info_context"));
		sell_info_context.setTextColor(Color.rgb(255, 19, 0));

		kucun = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_kucun"));
		kucun_context = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_kucun_context"));
		kucun.setTextColor(titleColor);
		kucun.setText(MousekeTools.getTextFromResId(context,
				"pizzas_product_num"));
		kucun_context.setTextColor(titleColor);

		subtitle = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_subtitle"));
		subtitle.setTextColor(titleColor);
		subtitleLine = findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_subtitle_bottomline"));
		// The literal "null" is treated like a missing short description, so the subtitle and its
		// line are hidden.
		String short_desc = tempCurrentProduct.getShortDescription();
		if (short_desc != null && !short_desc.equals("")
				&& !short_desc.equals("null")) {
			subtitle.setVisibility(View.VISIBLE);
			subtitleLine.setVisibility(View.VISIBLE);
			subtitle.setText(short_desc);
		} else {
			subtitle.setVisibility(View.GONE);
			subtitleLine.setVisibility(View.GONE);
		}

		shopTime = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_time"));
		shopTime.setTextColor(getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title")));
		shopTime.setSingleLine();
		Drawable shopTime_drawable = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.shop_simple_time"));
		shopTime_drawable.setBounds(0, 0, margin_left_right,
				margin_left_right);
		shopTime.setCompoundDrawables(shopTime_drawable, null, null, null);
		num_of_people_buy = (PayTextView) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_num_of_people_buy"));
		num_of_people_buy.setTextColor(getResources().getColor(
				ResourceIndex.getResourceId("R.color.screen_title")));
		num_of_people_buy.setSingleLine();
		// Buyer count and rating count are always hidden on this screen.
		num_of_people_buy.setVisibility(View.GONE);
		shopNumber = (PayTextView) layout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_shop_number"));
		shopNumber_title = (PayTextView) findViewById(layout,
				ResourceIndex
						.getResourceId("R.id.pay_details_simple_shop_number"));
		shopNumber_title.setTextColor(titleColor);
		shopNumber_title.setText(MousekeTools.getTextFromResId(context,
				"pizzas_product_choose_num"));
		num_of_people_rating = (PayTextView) findViewById(layout,
				ResourceIndex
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

		// Typing a quantity is disabled in the Chihuo app, so only the picker buttons change it.
		numberButton.setEditNumEnable(!CurrentApp.currentAppIsChihuo());

		shoppingCatButton = (ShoppingCatButton) bottomLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_bottom_cat"));
		shoppingCatButton.setShoppingCatImage(ResourceIndex
				.getResourceId("R.drawable.shopping_cat_icon"));
		shoppingCatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 防连点
					// Opens the cart screen through the level code passed to displayNextLevel.
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});

		kefuLayout = (LinearLayout) findViewById(bottomLayout,
				ResourceIndex.getResourceId("R.id.product_details_kefu"));
		kefuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses a longer 1000 ms debounce; chat opens only in Lanzhuanggui, after login,
				// and once chatBooth and its cloudAuthor are known.
				if (AvoidDoubleClick.clickAbleByCustomTime(1000)) {
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					if (!CurrentApp.currentAppIsLanzhuanggui())
						return;
					if (chatBooth != null
							&& DalratorLoginAdapter.hasLogin()
							&& DalratorLoginAdapter.getUserInfoFromLocal() != null) {
						UserInfo cloudAuthor = chatBooth.cloudAuthor;
						if (cloudAuthor != null) {
							Rongyun.chat(context, cloudAuthor.getId(),
									cloudAuthor.getDisplayName());
						}
					}
				}
			}
		});

		paySoon = (AyButton) bottomLayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_bottom_paysoon"));

		// In points mode the buy button shows the exchange label instead of the buy-now resource
		// text.
		if (payForPointTemp)
			paySoon.setText("立即兑换");
		else
			paySoon.setText(MousekeTools.getTextFromResId(context,
					"pizzas_product_buy_soon"));
		paySoon.setSpecialBtn(context, ThemeColors.scarletRed,
				ThemeColors.lightGray, ThemeColors.white);

		save2ShoppingCat = (AyButton) bottomLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_bottom_add"));
		save2ShoppingCat.setText(MousekeTools.getTextFromResId(context,
				"pizzas_product_add_cat"));
		save2ShoppingCat.setSpecialBtn(context, Color.rgb(248, 158, 28),
				ThemeColors.lightGray, ThemeColors.white);

		paySoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 防连点
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					payForShopSoon();
				}
			}
		});
		// Adds the selected variant to the cart; updateLayoutInWELLFAR replaces this listener with
		// an identical one.
		save2ShoppingCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToShoppintCat();
			}

		});

		// initBottomParma runs after all bottom views are found, and the WELLFAR layout runs last
		// because it replaces the buy-now listener set above.
		initBottomParma();

		if (isWellFar())
			updateLayoutInWELLFAR();

	}

	private boolean isWellFar() {
		return CurrentApp.cAisWELLFAR();
	}

	/**
	 * Sets up a two-column related-products grid with p equal to screen width / 60 used for
	 * spacing. The image width is (W - 3p) / 2. For example, W 1080 gives p 18 and an image width
	 * of (1080 - 54) / 2 = 513.
	 */
	private void initRelatedProductLayout() {
		relatedProducts = new ArrayList<MerchantsProduct>();

		int rightPadding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		verticalSpacing = rightPadding;

		gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - 3 * rightPadding) / 2;

		relatedLayout = (LinearLayout) findViewById(layout,
				ResourceIndex
						.getResourceId("R.id.shop_details_simple_part4"));

		relatedGridView = (DalratorGridView) findViewById(layout,
				ResourceIndex
						.getResourceId("R.id.pay_details_simple_gridview"));
		relatedGridView.setHorizontalSpacing(rightPadding);
		relatedGridView.setVerticalSpacing(rightPadding);
		bluetwinsAdapter = new MMDJBluetwinsAdapter(relatedProducts);
		bluetwinsAdapter.setImgWidth(gridview_item_img_w);
		bluetwinsAdapter.setHSpace(rightPadding);
		bluetwinsAdapter.setShow();
		relatedGridView.setAdapter(bluetwinsAdapter);
	}

	/**
	 * Makes one unchecked, clickable tag per value, with the id set to the list index; the click
	 * listener uses that id as the tag's position in its row.
	 */
	private List<Tag> getTags(List<String> childAttrList) {
		int size = childAttrList.size();
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 0; i < size; i++) {
			Tag tag = new Tag();
			tag.setId(i);
			tag.setChecked(false);
			tag.setTitle(childAttrList.get(i));
			tag.setCanClick(true);
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * Fetches the product through a filter built from the transaction item. On success it always
	 * calls init, so an empty or unparsable response leads to the no-data layout. Failure does
	 * nothing.
	 */
	private void getCategoryData(Item itemDatabase) {
		String sqlTerm_where = getFilter(itemDatabase);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductsByFilter(sqlTerm_where,
				null, 1);
		task.setRequestUrl(AppHelper.productUrl, body);
		task.setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String message) {
				tempCurrentProduct = initCurrentProduct(message);
				init();
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
		task.execute();
	}

	/**
	 * Reads option8 as a JSON array of ints and uses only its first entry. For example, "[512,9]"
	 * gives "productIds=[512]". Bad JSON or an empty array gives null.
	 */
	private String getFilter(Item itemDatabase) {
		String sqlTerm_where = null;
		if (itemDatabase != null) {
			String item_option8 = itemDatabase.getOption8();
			List<Integer> vals = new ArrayList<Integer>();
			try {
				JSONArray jsonArray = new JSONArray(item_option8);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					vals.add(jsonArray.optInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (vals.size() != 0) {
				int id = vals.get(0);
				StringBuffer sb = new StringBuffer();
				sb.append("productIds=[");
				sb.append(id + "]");
				sqlTerm_where = sb.toString();
			}
		}
		return sqlTerm_where;
	}

	/**
	 * Requests the product's booth without a progress dialog and queues the task with executeLast
	 * under taskTag; failure leaves the booth list empty and chatBooth null.
	 */
	private void getCloudBoothData(long boothId) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject jsonBody = TaskJsonBody
				.json_GetBoothDetailsById(String.valueOf(boothId),
						null);
		task.setRequestUrl(AppHelper.productUrl, jsonBody);
		task.hideDialog(true);
		task.setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String message) {
				List<Merchants> boothList = Merchants.getMerchantsInOptions(
						message, true);
				updateSimpColudBoothAdapter(boothList);
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
		task.executeLast(taskTag);
	}

	/**
	 * 初始化该模块中显示的商品数据 MerchantsProduct
	 */
	private MerchantsProduct initCurrentProduct(String message) {
		// Returns the first product in the response's "options" field, or null when the field is
		// missing, the list is empty, or the JSON cannot be parsed.
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.has("options")) {
				List<MerchantsProduct> productsFromStr = MerchantsProduct
						.getMerchantsProductsFromStr(jsonObject
								.getString("options"));
				if (productsFromStr != null && productsFromStr.size() > 0)
					return productsFromStr.get(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a Goods order line from a product. With atts set, it builds one attribute variant
	 * with that variant's price, stock and attribute JSON. With atts null, it builds the plain
	 * product using the sell price and default stock.
	 */
	public static Goods getGoodsFromMerchantsGoods(MerchantsProduct model,
			MerchantsAttributes atts) {
		Goods goods = new Goods();
		goods.goodsType = 2;
		goods.xiaoliang = model.getTotalMainSold();
		String boothName = model.getCloudBoothName();
		String boothId = model.getCloudBoothId() + "";
		goods.setBoothName(boothName == null ? "暂无商家信息" : boothName);
		goods.setBoothId(boothId);

		goods.setPropertiesJson(model.propertiesJson);
		goods.seteDelivery(model.geteDelivery());
		goods.setSku(model.getSku());
		goods.setGoodsName(model.getName());
		goods.setGoodsSerialnumber(model.getSku());
		List<MerchantsImage> imgs = model.getProductImgs();
		// The first product image supplies the image id and timestamp; without images the strings
		// "null" and "0" are stored.
		if (imgs != null && imgs.size() > 0) {
			goods.setGoodsImageId(imgs.get(0).id);
			goods.setModifyTime(imgs.get(0).ts);
		} else {
			goods.setGoodsImageId("null");
			goods.setModifyTime("0");
		}
		goods.setHasImage(Boolean.TRUE.toString());

		goods.setGoodsShippingFee("" + model.getShippingPrice());
		goods.setParentId(Long.parseLong(model.getId() + ""));

		goods.setPid(model.getId());// 商品的ID值

		goods.setGroupPricingId(0); // 另一种折扣规则

		String price = "";
		String rate = "";

		String startTime = "";
		String endTime = "";

		// The special price is used inside the special window, otherwise the sell price. Any
		// exception, for example a missing pricing object, resets price, rate and both times to
		// "0".
		try {
			if (model.betweenSpecial()) {
				price = String.valueOf(model.getSpecialPrice());
			} else {
				price = String.valueOf(model.getSellPrice());
			}
			rate = "0";
			startTime = model.getPricing().getDefaultPrice().specialPriceFrom;
			endTime = model.getPricing().getDefaultPrice().specialPriceTo;
		} catch (Exception e) {
			price = "0";
			rate = "0";
			startTime = "0";
			endTime = "0";
		}

		int qty = 0;

		// Each attribute of type "60" replaces the price with its value, and every other attribute
		// becomes a label-to-value entry in the attribute JSON. For example, color red, size L and
		// a type-60 value of 88 give {"color":"red","size":"L"} and a price of "88".
		try {
			if (atts != null) {
				goods.setValueSetId(atts.getValueSetId());
				List<MerchantsAttribute> attributeList = atts
						.getAttributeList();
				if (attributeList != null) {
					int size = attributeList.size();
					JSONObject jsonObject = new JSONObject();
					for (int i = 0; i < size; i++) {
						MerchantsAttribute merchantsAttribute = attributeList
								.get(i);
						String label = merchantsAttribute.label;
						String value = merchantsAttribute.value;
						String type = merchantsAttribute.type;
						if (type.equals("60")) {
							price = value;
						} else {
							jsonObject.put(label, value);
						}
					}
					goods.setAttrJsonStr(jsonObject);

					qty = atts.getQuantity();
				} else {
					// Without an attribute list the default inventory quantity is used and the
					// value set id is -1. Exceptions here are swallowed, leaving qty at 0.
					qty = model.getInventory().getDefaultInventory().quantity;
					goods.setValueSetId(-1);
				}
			} else {
				qty = model.getInventory().getDefaultInventory().quantity;
				goods.setValueSetId(-1);
			}
		} catch (Exception e) {
		}
		goods.setRate(rate);
		goods.setStartTime(startTime);
		goods.setEndTime(endTime);
		goods.setGoodsPrice(price);
		goods.setGoodsInventory(qty);
		goods.setServiceId(model.getId());
		MechantsLinkedTags linkedTags = model.getLinkedTags();
		if (linkedTags != null)
			goods.setServiceTag(linkedTags.upSellsTags);

		// Only the first group pricing rule is used: its id, threshold count and group price.
		List<MerchantsGroupPricing> groupPricings = model.getPricing() == null ? null
				: model.getPricing().getGroupPricings();
		if (groupPricings != null && groupPricings.size() > 0) {
			MerchantsGroupPricing merchantsGroupPricing = groupPricings.get(0);
			goods.setGroupPricingId(merchantsGroupPricing.id);
			int baseCount = merchantsGroupPricing.qtyAbove;
			double gp = merchantsGroupPricing.groupPrice;
			goods.setBaseCount(baseCount);
			goods.setMoreMoney(gp);
		}

		String originalPrice = "";

		// The original price is the manufacturer retail price from the default price; it stays ""
		// when there is none, which the handler treats as no original price.
		if (model.getPricing() != null
				&& model.getPricing().getDefaultPrice() != null) {
			double baseMoney = model.getPricing().getDefaultPrice().settlementFee;
			goods.setBaseMoney(baseMoney);
			originalPrice = model.getPricing().getDefaultPrice().manufacturerRetailPrice
					+ "";
		}

		// For the plain product the price is reset to the sell price, overriding a special price
		// chosen above. The group pricing id comes from the product except in the four listed app
		// variants.
		if (atts == null) {
			goods.setGoodsPrice(String.valueOf(model.getSellPrice()));
			if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()
					|| CurrentApp.cAIsShunfengche_chezhu()
					|| CurrentApp.cAIsShunfengche_huozhu()) {
			} else {
				goods.setGroupPricingId(model.getGroupId());
			}
		}
		goods.setOriginalPrice(originalPrice);
		// Minimum order quantity, which the handler and payForShopSoon use as the lowest count.
		goods.qtyAbove = model.getMinQty();
		return goods;
	}

	/**
	 * Validates the selection and quantity, puts the variant in the buy list, and opens checkout.
	 * The count is raised to qtyAbove before the stock check. For example, count 1, qtyAbove 3 and
	 * stock 2 gives 3, which fails with the stock message.
	 */
	private void payForShopSoon() {
		Goods goods2Buy = getGoods2Buy();
		if (goods2Buy == null) {
			AyDialog.showSimpleMsgOnlyOk(context, MousekeTools
					.getTextFromResId(context, "shop_cat_choose_product_tishi"));
			return;
		}
		int count = numberButton.getCount();
		if (count == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品数量");
			return;
		}
		int qtyAbove = goods_current.qtyAbove;
		int goodsInventory = goods_current.getGoodsInventory();
		count = count < qtyAbove ? qtyAbove : count;
		if (count > goodsInventory) {
			AyDialog.showSimpleMsgOnlyOk(context, "库存不足");
			return;
		}
		goods2Buy.setGoodsNum(count);
		ShoppingPeople shoppingPeople = ShoppingPeople.shoppingPeople;
		// Routes by mode: points go to the exchange screen. Without miniPay it goes straight to
		// checkout. Otherwise it opens checkout only when checkMoneyIsEnough passes for the
		// buy-list total.
		shoppingPeople.addSingleShopToBuyShops(goods2Buy);
		if (payForPointTemp) {
			displayNextLevel(null, null, "10099", "", null);
		} else {
			if (PayModuleItem.miniPay == null) {
				displayNextLevel(null, null, "10033", "", null);
			} else {
				double priceForBuyShops = shoppingPeople.getPriceForBuyShops();
				boolean checkMoneyIsEnough = PayModuleItem.miniPay
						.checkMoneyIsEnough(context, priceForBuyShops);
				if (checkMoneyIsEnough) {
					displayNextLevel(null, null, "10033", "", null);
				}
			}
		}
	}

	/**
	 * 获得当前被购买的商品
	 * 
	 * @return
	 */
	private Goods getGoods2Buy() {
		// Like getGoodsWithUpdateUi, except that a partial selection gives null, so buying needs
		// every attribute chosen. For example, with attrs color and size and only color chosen,
		// this returns null while the screen still shows the base price.
		Goods goods2Buy = null;
		if (allGoods.size() == 0) {
			goods2Buy = getGoodsFromMerchantsGoods(tempCurrentProduct, null);
		} else {
			GoodAttr goodAttrByTagListView = getGoodAttrByTagListView();
			if (goodAttrByTagListView.attrMap.size() >= attrs.length) {
				List<Goods> allShops = getAllGoodsWithChooseAttr(goodAttrByTagListView);
				if (allShops.size() == 1) {// 表明已经选择了正确的值了
					goods2Buy = allShops.get(0);
				}
			}
		}
		return goods2Buy;
	}

	/**
	 * Adds a clone of the selected variant with the picker count to the cart. Unlike buy-now, it
	 * does not raise the count to qtyAbove or check stock. It then refreshes the badge and
	 * recomputes the picker minimum, since qtyIsEnough may change once the cart holds the item.
	 */
	private void saveToShoppintCat() {
		Goods goods2Buy = getGoods2Buy();
		if (goods2Buy == null) {
			AyDialog.showSimpleMsgOnlyOk(context, MousekeTools
					.getTextFromResId(context, "shop_cat_choose_product_tishi"));
			return;
		}
		int count = numberButton.getCount();
		if (count == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品数量");
			return;
		}
		goods2Buy.setGoodsNum(count);
		ShoppingPeople shoppingPeople = ShoppingPeople.shoppingPeople;
		shoppingPeople.addGoodsToShoppingCart(goods2Buy.clone());

		// 刷新购物车
		shoppingCatButton.updateShoppingCatNum();
		int limitNumber = !ShoppingPeople.shoppingPeople
				.qtyIsEnough(goods_current) ? goods_current.qtyAbove : 1;
		numberButton.setLimitNumber(limitNumber);
	}

	/**
	 * 符合所选属性的所有商品
	 * 
	 * @return
	 */
	private List<Goods> getAllGoodsWithChooseAttr(GoodAttr attr) {
		// Keeps a variant only when every entry in attr matches its attribute JSON and there is at
		// least one entry, so an empty attr matches nothing. For example, {color:red,size:L} keeps
		// red-L (2 of 2) and drops red-M (1 of 2). A JSONException ends the scan and returns the
		// matches found so far.
		int size = allGoods.size();
		List<Goods> rtGoods = new ArrayList<Goods>();
		try {
			for (int i = 0; i < size; i++) {
				Goods goods = allGoods.get(i);
				JSONObject attrJsonStr = goods.getAttrJsonStr();
				Iterator<Map.Entry<String, String>> iterator = attr.attrMap
						.entrySet().iterator();
				int count = 0;
				int c = 0;
				while (iterator.hasNext()) {
					count++;
					Map.Entry<String, String> next = iterator.next();
					String mapKey = next.getKey();
					String mapValue = next.getValue();
					if (attrJsonStr.has(mapKey)) {
						String string = attrJsonStr.getString(mapKey);
						if (string != null && string.equals(mapValue)) {
							c++;
						}
					}
				}
				if (c > 0 && count == c) {
					rtGoods.add(goods);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtGoods;
	}

	/**
	 * 从标签中获得属性类集合
	 * 
	 * @return
	 */
	private GoodAttr getGoodAttrByTagListView() {
		// Collects the checked tag of each row into label-to-title pairs; the click listener keeps
		// at most one tag checked per row, and rows with none checked are left out.
		GoodAttr att = new GoodAttr();
		for (Map.Entry<String, TagListView> entry : gridViews.entrySet()) {
			String key = entry.getKey();
			TagListView value = entry.getValue();
			List<Tag> tags = value.getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags.get(i);
				if (tag.isChecked()) {
					att.attrMap.put(key, tag.getTitle());
				}
			}
		}
		return att;
	}

	/**
	 * 判断当前属性是否包含在该商品的属性中
	 * 
	 * @param attrName
	 * @param attrValue
	 * @param goods
	 * @return
	 */
	private boolean thisGoodsHasCurrentAttr(String attrName, String attrValue,
			Goods goods) {
		// True only when the variant's attribute JSON has the label with exactly this value; a
		// JSON error counts as no match.
		try {
			JSONObject attrJsonStr = goods.getAttrJsonStr();
			if (attrJsonStr.has(attrName)) {
				String string = attrJsonStr.getString(attrName);
				if (string != null && string.equals(attrValue)) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据标签的选中和可点击状态更新标签背景
	 */
	private void updateTagListViewTagBg() {
		// Applies backgrounds in priority order: checked uses the selected style, an unchecked but
		// clickable tag uses the normal style, and an unchecked unclickable tag uses the disabled
		// style.
		for (Map.Entry<String, TagListView> entry : gridViews.entrySet()) {
			TagListView value = entry.getValue();
			List<Tag> tags = value.getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags.get(i);
				boolean canClick = tag.isCanClick();
				boolean checked = tag.isChecked();
				TagView viewByTag = (TagView) value.getViewByTag(tag);
				if (checked) {
					viewByTag
							.setBackgroundResource(ResourceIndex
									.getResourceId("R.drawable.bg_shop_details_goumai_select"));
				} else {
					if (canClick) {
						viewByTag
								.setBackgroundResource(ResourceIndex
										.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
					} else {
						viewByTag
								.setBackgroundResource(ResourceIndex
										.getResourceId("R.drawable.bg_shop_no_click"));
					}
				}
			}
		}
	}

	/**
	 * 初始化购物属性的map
	 */
	private void initAttrsMap() {
		// attrs takes the labels of the first attribute set, skipping type-"60" price entries and
		// empty values; every set then becomes one Goods in allGoods. This assumes all sets share
		// the first set's labels, and a product without sets gets an empty attrs and no variants.
		if (ignoreAttrs()) {
			attrs = new String[0];
		} else {
			List<MerchantsAttributes> list = tempCurrentProduct.getInventory()
					.getAttributesList();
			MerchantsAttributes attribut = null;
			if (list.size() > 0)
				attribut = list.get(0);

			if (attribut == null) {
				attrs = new String[0];
			} else {
				List<MerchantsAttribute> attributeList = attribut
						.getAttributeList();
				int size = attributeList.size();
				List<String> attrL = new ArrayList<String>();
				for (int k = 0; k < size; k++) {
					MerchantsAttribute merchantsAttribute = attributeList
							.get(k);
					String type2 = merchantsAttribute.type;
					String value = merchantsAttribute.value;
					if (type2 != null && !type2.equals("60") && value != null
							&& !"".equals(value)) {
						attrL.add(merchantsAttribute.label);
					}
				}
				int size2 = attrL.size();
				attrs = new String[size2];
				for (int k = 0; k < size2; k++) {
					attrs[k] = attrL.get(k);
				}
				int size1 = list.size();
				for (int i = 0; i < size1; i++) {
					MerchantsAttributes merchantsAttributes = list.get(i);
					Goods goodsFromMerchantsGoods = getGoodsFromMerchantsGoods(
							tempCurrentProduct, merchantsAttributes);
					allGoods.add(goodsFromMerchantsGoods);
				}
			}
		}
	}

	/**
	 * 获得该属性在标签中的所有值
	 */
	private List<String> getAttrValueList(String attrKey) {
		// Returns the tag titles of a row in display order, or an empty list when there is no row
		// for the label.
		List<String> rtList = new ArrayList<String>();
		if (gridViews.containsKey(attrKey)) {
			List<Tag> tags = gridViews.get(attrKey).getTags();
			int size = tags.size();
			for (int k = 0; k < size; k++) {
				rtList.add(tags.get(k).getTitle());
			}
		}
		return rtList;
	}

	/**
	 * Builds the distinct values of each label in the order the variants list them. For example,
	 * red-L, red-M and blue-L give color [red, blue] and size [L, M]. A variant missing the label
	 * throws JSONException and is skipped.
	 */
	private void getAttrNumber() {
		int size = attrs.length;
		for (int i = 0; i < size; i++) {
			String attr = attrs[i];
			List<String> value = new ArrayList<String>();
			String attr_previous = "null";
			int size1 = allGoods.size();
			for (int j = 0; j < size1; j++) {
				Goods goods = allGoods.get(j);
				String attr_current;
				try {
					JSONObject attrJsonStr = goods.getAttrJsonStr();
					attr_current = attrJsonStr.getString(attr);
					if (!attr_current.equals(attr_previous)
							&& !value.contains(attr_current)) {
						value.add(attr_current);
					} else {
						attr_current = attr_previous;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					attr_current = attr_previous;
				}
				attr_previous = attr_current;
			}
			attrsMap.put(attr, value);
		}
	}

	/**
	 * Besides the parent cleanup, this drops the timer handler so later ticks post nothing,
	 * empties the variant data, and recycles updateUiHander.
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

	@Override
	public void setAndStart(AyTransaction t) {
		syncDate(false);
		this.transaction = t;

		resetStaticTag();

		if (tempCurrentProduct == null) {
			if (tempCurrentProductId == null) {
				Item itemDatabase = MousekeTools.getItemWithTransaction(t);
				if (itemDatabase != null)
					getCategoryData(itemDatabase);
			} else {
				getCurrentProduct(tempCurrentProductId);
			}
		} else {
			init();
		}

	}

	/**
	 * Single entry point into screen building, shared by all three loading paths.
	 */
	private void init() {
		afterGetCurrentProduct();
	}

	/**
	 * Fetches product details by id, with a progress dialog, using executeFirst under taskTag.
	 * Only a non-empty result builds the screen; an empty result, a parse error or a failure
	 * leaves it unbuilt.
	 */
	private void getCurrentProduct(String prodId) {
		if (prodId != null) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject body = TaskJsonBody.json_GetProductDetailsById(prodId);
			task.setRequestUrl(AppHelper.productUrl, body);
			task.hideDialog(false);
			task.setResponseListener(new ResponseListener() {
				@Override
				public void onSuccess(String message) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						if (jsonObject.has("options")) {
							List<MerchantsProduct> list = MerchantsProduct
									.getMerchantsProductsFromStr(jsonObject
											.getString("options"));
							if (list != null && list.size() > 0) {
								tempCurrentProduct = list.get(0);
								init();
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailed(String errorMsg) {
				}
			});
			task.executeFirst(taskTag);
		}
	}

	/**
	 * The countdown stops while the screen is paused; isStarted is reset so resume can schedule a
	 * new task.
	 */
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		stopTimer();
	}

	/**
	 * Resume restarts work only once a product is known, because the views exist only after
	 * afterGetCurrentProduct.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (tempCurrentProduct != null) {
			runOnResume();
		}
	}

	/**
	 * Resets currentTime from the wall clock, because ticks added while paused or delayed would
	 * let it drift. It restarts the timer when the event is running, refreshes the cart badge, and
	 * redraws the price, ignoring any exception.
	 */
	private void runOnResume() {
		currentTime = getCurrentTime();
		startTimer();
		if (shoppingCatButton != null) {
			shoppingCatButton.updateShoppingCatNum();
		}

		try {
			updateUiWithCurrentShop();
		} catch (Exception e) {
		}

	}

	/**
	 * Hides the no-data layout and sets the title again whenever the parent asks for a list
	 * refresh.
	 */
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		setProductDetailsTitle();
	}

	/**
	 * WELLFAR mode hides the price and rating rows and their separators and relabels both buttons.
	 * The buy-now button runs the same selection, quantity and stock checks as payForShopSoon, but
	 * after filling the buy list it opens the message screen instead of checkout.
	 */
	private void updateLayoutInWELLFAR() {
		priceLayout = (RelativeLayout) findViewById(layout, ResourceIndex
				.getResourceId("R.id.pay_details_simple_price_layout"));
		priceLayout.setVisibility(View.GONE);
		ratLayout.setVisibility(View.GONE);
		View serprateLine = mainlayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_below_event"));
		serprateLine.setVisibility(View.GONE);
		serprateLine = mainlayout.findViewById(ResourceIndex
				.getResourceId("R.id.pay_details_simple_space_below_desc"));
		serprateLine.setVisibility(View.GONE);
		save2ShoppingCat.setSpecialBtn(context, Color.rgb(248, 158, 28),
				ThemeColors.lightGray, ThemeColors.white);
		save2ShoppingCat
				.setText(MousekeTools.getTextFromResId(context,
						"_join_xunpan_"));
		save2ShoppingCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToShoppintCat();
			}
		});

		paySoon.setSpecialBtn(context, ThemeColors.skyAzure,
				ThemeColors.lightGray, ThemeColors.white);
		paySoon.setText(MousekeTools.getTextFromResId(context, "_message_"));
		paySoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {// 防连点
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					Goods goods2Buy = getGoods2Buy();
					if (goods2Buy == null) {
						AyDialog.showSimpleMsgOnlyOk(
								context,
								MousekeTools.getTextFromResId(context,
										"shop_cat_choose_product_tishi"));
						return;
					}
					int count = numberButton.getCount();
					if (count == 0) {
						AyDialog.showSimpleMsgOnlyOk(context, "请选择商品数量");
						return;
					}
					int qtyAbove = goods_current.qtyAbove;
					int goodsInventory = goods_current.getGoodsInventory();
					count = count < qtyAbove ? qtyAbove : count;
					if (count > goodsInventory) {
						AyDialog.showSimpleMsgOnlyOk(context, "库存不足");
						return;
					}
					goods2Buy.setGoodsNum(count);
					ShoppingPeople shoppingPeople = ShoppingPeople.shoppingPeople;
					shoppingPeople.addSingleShopToBuyShops(goods2Buy);
					MousekeTools.displayNextUi(SpotLiveEngine.FR_Wellfar_Msg, context);
				}
			}
		});
	}

	/**
	 * Adds one inflated tag row per attribute, labelled with the display name from
	 * key_attr_value_Map when one exists, otherwise the raw label. It then picks a default
	 * variant, resolves it and paints the tags. attrs and allGoods must already be filled.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, TagListView>();
		getAttrNumber();
		LinearLayout attrTagview = (LinearLayout) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_attr_layout"));

		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);
		for (int i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			RelativeLayout ll = (RelativeLayout) View
					.inflate(
							context,
							ResourceIndex
									.getResourceId("R.layout.shop_detail_attrs_tagview"),
							null);
			attrTagview.addView(ll, params);
			TagListView gridView = (TagListView) ll
					.findViewById(ResourceIndex
							.getResourceId("R.id.pay_details_simple_taglistview"));
			TextView txt = (TextView) ll.findViewById(ResourceIndex
					.getResourceId("R.id.pay_details_simple_shop_attr"));
			txt.setBackgroundResource(ResourceIndex
					.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));
			Object temp = ShoppingPeople.key_attr_value_Map.get(attrs[i]);
			if (temp == null) {
				txt.setText(attrs[i] + " : ");
			} else {
				txt.setText(ShoppingPeople.key_attr_value_Map
						.get(attrs[i]) + " : ");
			}
			gridViews.put(attrs[i], gridView);
			int item = -1;
			lastItem.put(attrs[i], item);
			List<String> values = attrsMap.get(attrs[i]);
			// A label with no values gets a row with no tags and no click listener.
			if (values.size() == 0) {
			} else {
				final String attrKey = attrs[i];
				final List<Tag> tagList = getTags(values);
				if (gridView != null) {
					gridView.setTags(tagList, true);
					gridView.setOnTagClickListener(new OnTagClickListener() {

						@Override
						public void onTagClick(TagView view, Tag tag) {
							// A disabled tag ignores clicks. A click toggles the tapped tag and
							// unchecks the rest of its row, so each row has at most one checked
							// value and tapping a checked tag clears the row.
							if (tag.isCanClick()) {
								int lastI = lastItem.get(attrKey);
								int index = tag.getId();
								int size = tagList.size();
								for (int i = 0; i < size; i++) {
									Tag t = tagList.get(i);
									if (i == index) {
										if (tag.isChecked()) {
											tag.setChecked(false);
										} else {
											tag.setChecked(true);
										}
									} else {
										t.setChecked(false);
									}
								}
								lastItem.put(attrKey, index);
								GoodAttr att = getGoodAttrByTagListView();
								// Clickability is recomputed from the new selection before the
								// variant is resolved and before backgrounds are painted, because
								// updateTagListViewTagBg reads isCanClick.
								setTagListView(att);

								updateUiWithCurrentShop();
								updateTagListViewTagBg();
							}
						}
					});
				}
			}
		}

		setDefaultGoods();
		updateUiWithCurrentShop();
		updateTagListViewTagBg();
	}

	/**
	 * 为当前的商品选择一个商品
	 */
	private void setDefaultGoods() {
		// Greedily chooses the first value of each label, keeping it only if some variant still
		// matches. For example, with color [red, blue] and size [L, M], if red-L exists the choice
		// is {red, L}. If only red-M and blue-L exist, L is dropped and the choice stays
		// {color:red}.
		if (attrs == null || attrs.length == 0)
			return;
		List<Goods> list1 = null;
		int size = attrs.length;
		GoodAttr att = new GoodAttr();
		for (int i = 0; i < size; i++) {
			String attrKey = attrs[i];
			List<String> valueList = attrsMap.get(attrKey);
			if (valueList != null && valueList.size() > 0) {
				String attrValue = valueList.get(0);
				att.attrMap.put(attrKey, attrValue);
				list1 = getAllGoodsWithChooseAttr(att);
				if (list1.size() == 0) {
					att.attrMap.remove(attrKey);
				}
			}
		}
		if (list1 == null) {
			list1 = new ArrayList<Goods>();
		}
		// list1 holds the matches for the last label tested, and its first variant's values are
		// checked in the tags.
		if (list1.size() > 0)
			updateChooseAttr(list1.get(0));
		// Clickability is computed from the greedy choice, not from the checked tags.
		setTagListView(att);
	}

	/**
	 * 按该商品的属性设置标签的选中状态
	 */
	private void updateChooseAttr(Goods goods) {
		// Checks exactly the tags whose value equals the variant's value for that label and
		// unchecks all others.
		for (Map.Entry<String, TagListView> entry : gridViews.entrySet()) {
			String attKey = entry.getKey();
			TagListView listview = entry.getValue();
			List<Tag> tags = listview.getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags.get(i);
				String attrValue = tag.getTitle();
				boolean thisGoodsHasCurrentAttr = thisGoodsHasCurrentAttr(
						attKey, attrValue, goods);
				if (thisGoodsHasCurrentAttr) {
					tag.setChecked(true);
				} else {
					tag.setChecked(false);
				}
			}
		}
	}

	/**
	 * 当没有选择任何一个属性的时候，或只是选择了部分属性的时候，其他属性的哪些properties不应该被选择 当选择了一个属性值时
	 * 应该对所有属性的可选择性进行设置
	 * 
	 * 避免死锁情况的发生
	 */
	private void setTagListView(GoodAttr attrV) {
		// For each chosen label, every value of every other label is tested together with that
		// chosen value alone. A pair with no variant makes that other value unclickable. For
		// example, choosing red when only red-L and blue-M exist disables M. Values of the chosen
		// labels themselves are disabled only through some other chosen label.
		List<String> attrsList = new ArrayList<String>();
		int len = attrs.length;
		for (int i = 0; i < len; i++) {
			attrsList.add(attrs[i]);
		}
		List<GoodAttr> noCanClick = new ArrayList<GoodAttr>();
		int size = attrsList.size();
		for (int i = 0; i < size; i++) {
			List<String> others = new ArrayList<String>();
			for (int j = 0; j < size; j++) {
				others.add(attrsList.get(j));
			}
			String current = attrsList.get(i);
			if (attrV.attrMap.containsKey(current)) {
				String attrValue = attrV.attrMap.get(current);
				GoodAttr att = new GoodAttr();
				att.attrMap.put(current, attrValue);
				others.remove(i);
				int size2 = others.size();
				for (int k = 0; k < size2; k++) {
					String attr_other = others.get(k);
					List<String> valueList = getAttrValueList(attr_other);
					for (String value : valueList) {
						att.attrMap.put(attr_other, value);
						List<Goods> list = getAllGoodsWithChooseAttr(att);
						if (list.size() == 0) {
							GoodAttr oth_att = new GoodAttr();
							oth_att.attrMap.put(attr_other, value);
							noCanClick.add(oth_att);
						}
						att.attrMap.remove(attr_other);
					}
				}
			}
		}
		// A tag is disabled when any entry in noCanClick has the same trimmed label and title;
		// with an empty list every tag is made clickable again.
		for (Map.Entry<String, TagListView> entry : gridViews.entrySet()) {
			String attKey = entry.getKey().trim();
			TagListView listview = entry.getValue();
			List<Tag> tags = listview.getTags();
			int size1 = tags.size();
			for (int i = 0; i < size1; i++) {
				Tag tag = tags.get(i);
				String attrValue = tag.getTitle().trim();
				if (noCanClick.size() != 0) {
					int sizeV = noCanClick.size();
					boolean canClick = true;
					for (int j = 0; j < sizeV; j++) {
						GoodAttr noattrV = noCanClick.get(j);
						if (goodAttrHasTag(noattrV, tag, attKey)) {
							canClick = false;
							tag.setCanClick(canClick);
							break;
						}
						tag.setCanClick(canClick);
					}
				} else {
					tag.setCanClick(true);
				}
			}
		}
	}

	/**
	 * 判断att里面的标签是否和tag特征相同
	 * 
	 * @param noattrV
	 * @param tag
	 * @return
	 */
	private boolean goodAttrHasTag(GoodAttr noattrV, Tag tag, String attKey) {
		// Compares only the first entry of noattrV; setTagListView builds each entry with a single
		// label, so that is the whole entry.
		String ta = tag.getTitle();
		boolean t = false;
		Iterator<Map.Entry<String, String>> iterator = noattrV.attrMap
				.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			String key = next.getKey();
			key = key.trim();
			String value = next.getValue();
			value = value.trim();
			if (key != null && value != null && key.equals(attKey)
					&& value.equals(ta)) {
				t = true;
			}
		}
		return t;
	}

	/**
	 * Always false, so initAttrsMap always reads the inventory attribute sets.
	 */
	private boolean ignoreAttrs() {
		return false;
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// Schedules a tick every 1000 ms starting immediately, but only for products with a
		// special-price start time whose event has not ended; isStarted blocks a second schedule.
		if (setEventBg && !eventIsOver) {
			if (!isStarted) {
				synchroTimer = new TimerManager();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						sendUpdateTime();
					}
				};
				synchroTimer.scheduleRepeating(timerTask, 0, 1000);
				isStarted = true;
			}
		}
	}

	/***
	 * 停止定时器
	 */
	private void stopTimer() {
		// Cancels the current task; synchroTimer stays set, and the next startTimer creates a
		// fresh TimerManager and task.
		if (synchroTimer != null) {
			TimerManager.cancelTimerTask(synchroTimer, timerTask);
			isStarted = false;
		}
	}

	/**
	 * Current time in epoch seconds, compared with startTime and endTime.
	 */
	private long currentTime;

	private TimerManager synchroTimer;
	private TimerTask timerTask;

	/**
	 * 发送一条更新时间的消息
	 */
	private void sendUpdateTime() {
		// Runs on the timer's thread, adding one second to currentTime and posting message 1 so
		// setTime runs on the handler's thread. Once clearChildMemery nulls the handler, ticks do
		// nothing.
		if (handler != null) {
			currentTime = currentTime + updateEveryTime;
			Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setTime();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 更新时间
	 */
	private void setTime() {
		// shopTime may still be null if the timer fires before initLayout, so the text is set only
		// when the view exists.
		EventTextAndColor checkTime = checkTime();
		if (shopTime != null)
			shopTime.setText(checkTime.getText());
	}

	/**
	 * Special-price window start in epoch seconds, parsed in initStartAndEndTime; 0 when parsing
	 * fails.
	 */
	private long startTime;

	/**
	 * Special-price window end in epoch seconds; 0 when parsing fails.
	 */
	private long endTime;

	/**
	 * Seconds per minute, hour and day, used to split a countdown: 60, 3600 and 86400.
	 */
	private int minutes = 60;
	private int hour = (minutes * 60);
	private int day = (hour * 24);

	/**
	 * 将动态的时间戳转化成动态的倒计时
	 * 
	 * @return
	 */
	private EventTextAndColor checkTime() {
		// Three states. Before the start it shows time until start. During the window it shows the
		// remaining-time label with the time left. After the end it shows the over text in gray
		// and stops the timer. Five seconds or less turns the text red. For example, start 1000,
		// end 2000, now 1500 leaves 500 seconds.
		EventTextAndColor eventTextAndColor = new EventTextAndColor();
		eventTextAndColor.setColor(Color.BLACK);
		String deadline;
		if (currentTime > startTime) {
			if (currentTime > endTime) {
				eventIsOver = true;
				stopTimer();
				deadline = MousekeTools.getTextFromResId(context,
						"pizzas_product_details_over");
				eventTextAndColor.setColor(Color.GRAY);
			} else {
				deadline = getResources().getString(
						ResourceIndex
								.getResourceId("R.string.event_shengxia"));
				long dikoutime = endTime - currentTime;
				deadline += getTimingString(dikoutime);
				if (dikoutime <= 5) {
					eventTextAndColor.setColor(Color.RED);
				}
			}
		} else {
			long jiangshitime = startTime - currentTime;
			if (jiangshitime <= 5) {
				eventTextAndColor.setColor(Color.RED);
			}
			deadline = "离开始:" + getTimingString(jiangshitime);
		}
		eventTextAndColor.setText(deadline);
		return eventTextAndColor;
	}

	/**
	 * Splits seconds into days, hours, minutes and seconds, zero-padding values 1 to 9 while zero
	 * stays "0". For example, 500 gives 0, the day unit, then 0:08:20. 90061 gives 1, the day
	 * unit, then 01:01:01. A negative input gives the expired literal.
	 */
	private String getTimingString(long daojishi) {
		long daojishi2 = daojishi;
		String dateString;
		if (daojishi2 >= 0) {
			int d = (int) (daojishi2 / day);
			dateString = d + "";
			daojishi2 = daojishi2 % day;
			int h = (int) (daojishi2 / hour);
			if (h < 10 && h > 0) {
				dateString += "天" + "0" + h;
			} else {
				dateString += "天" + h;
			}
			daojishi2 = daojishi2 % hour;
			int m = (int) (daojishi2 / minutes);
			if (m < 10 && m > 0) {
				dateString += ":" + "0" + m;
			} else {
				dateString += ":" + m;
			}
			int s = (int) (daojishi2 % minutes);
			if (s < 10 && s > 0) {
				dateString += ":" + "0" + s;
			} else {
				dateString += ":" + s;
			}
		} else {
			dateString = "已过期";
		}
		return dateString;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	private long getCurrentTime() {
		// Wall-clock time truncated to whole seconds, also stored into currentTime.
		long tempCurrentTime = System.currentTimeMillis() / 1000;
		currentTime = tempCurrentTime;
		return currentTime;
	}

	/**
	 * 初始化事件的开始时间和结束时间
	 */
	private boolean initStartAndEndTime() {
		// Reads the special-price window. An unparsable end time becomes 0. A start of "", "null"
		// or "0" hides the event row and its separator and returns false, so no timer runs. An
		// unparsable start becomes 0 but still returns true.
		try {
			endTime = Long.parseLong(tempCurrentProduct.getPricing()
					.getDefaultPrice().specialPriceTo);
		} catch (Exception e) {
			endTime = 0;
		}
		try {
			String specialPriceFrom = tempCurrentProduct.getPricing()
					.getDefaultPrice().specialPriceFrom;
			if (specialPriceFrom.equals("") || specialPriceFrom.equals("null")
					|| specialPriceFrom.equals("0")) {
				eventLayout.setVisibility(View.GONE);
				View serprateLine = mainlayout.findViewById(ResourceIndex
						.getResourceId("R.id.pay_details_simple_below_event"));
				serprateLine.setVisibility(View.GONE);
				return false;
			}
			startTime = Long.parseLong(specialPriceFrom);
		} catch (Exception e) {
			startTime = 0;
		}
		return true;
	}

	/**
	 * 更新和当前商品相关的商品信息
	 */
	private void updateRelateLayout() {
		// Shows the related-products section only when the product has a non-empty related set,
		// and gives that set to the grid adapter.
		if (tempCurrentProduct == null) {
			relatedLayout.setVisibility(View.GONE);
		} else {
			relatedProducts = tempCurrentProduct.getRelatedProductSet();
			if (relatedProducts == null || relatedProducts.size() == 0) {
				relatedLayout.setVisibility(View.GONE);
			} else {
				relatedLayout.setVisibility(View.VISIBLE);
				bluetwinsAdapter.setProducts(relatedProducts);
				bluetwinsAdapter.setShow();
				bluetwinsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the handoff fields into instance state. payForPoint is reset to false so the next
	 * opening defaults to money mode, while currentProduct and currentProductId are left as they
	 * are.
	 */
	private void resetStaticTag() {
		this.payForPointTemp = payForPoint;
		payForPoint = false;

		this.tempCurrentProduct = currentProduct;
		this.tempCurrentProductId = currentProductId;
	}

	public static boolean payForPoint = false;

	/**
	 * Sets the title and triggers the variant and tag build through updateUiHander. It then syncs
	 * the clock, decides whether a countdown applies, starts it if so, and picks the description
	 * text based on whether a description page uid exists.
	 */
	private void sendUpdateUiMsg() {
		setProductDetailsTitle();
		updateUiHander.sendUpdateUiMsg();

		currentTime = getCurrentTime();
		setEventBg = initStartAndEndTime();
		startTimer();

		String pageUuid = tempCurrentProduct.getHtmlPageUID();
		if (pageUuid != null && !"".equals(pageUuid)
				&& !"null".equals(pageUuid))
			descText.setText(MousekeTools.getTextFromResId(context,
					"pizzas_product_details_has_desc"));
		else
			descText.setText(MousekeTools.getTextFromResId(context,
					"pizzas_product_details_no_desc"));
	}

	/**
	 * The WELLFAR app uses the inquiry-details title; every other app uses the product-details
	 * title.
	 */
	private void setProductDetailsTitle() {
		if (isWellFar()) {
			setTitle(MousekeTools.getTextFromResId(context,
					"_xunpan_details_"));
		} else
			setTitle(MousekeTools.getTextFromResId(context,
					"pizzas_product_details_title"));
	}

	/**
	 * The first booth becomes the chat target, and the whole list fills cloudList; an empty or
	 * null list changes nothing.
	 */
	private void updateSimpColudBoothAdapter(List<Merchants> list) {
		if (list != null && list.size() != 0) {
			chatBooth = list.get(0);
			simpleCloudBoothAdapter = new SimpleBoothItemAdapter(context);
			simpleCloudBoothAdapter.setItems(list);
			cloudList.setAdapter(simpleCloudBoothAdapter);
		}
	}

}
