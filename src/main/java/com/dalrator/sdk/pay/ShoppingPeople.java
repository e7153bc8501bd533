/*
 * Holds one process-wide shopping cart and checkout state in static fields. The cart and a list of
 * delivery addresses are saved as JSON strings in the SpotLiveEngine.userInfo preferences. Callers
 * get the single instance from initShoppingInstance, which also loads the saved cart. Cart edits
 * change shops and are usually saved straight back. A checkout copies the chosen goods into
 * buyShops. Pricing adds a rate-based tax that counts only from 50 upward, plus postage chosen by
 * app and secret-key checks or by PostRules. Order methods check limits and the default address,
 * build the order JSON, run an order task, start an Alipay payment through Fiap, and move the
 * bought goods out of the cart.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.alipay.Keys;
import com.dalrator.sdk.pay.paymoduleitem.CartItem;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.clean.CleanOrder;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderClass;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list and checkout choice is static, so all callers share one cart; the private constructor
 * runs only through initShoppingInstance.
 */
public class ShoppingPeople {

	/**
	 * Replaced on every initShoppingInstance call, even when the instance already exists, so
	 * toasts, resource strings and the preferences fallback use the latest context passed in.
	 */
	private static Context mContext;
	private static final String TAG = ShoppingPeople.class.getSimpleName();
	/**
	 * Cart contents, newest first; restored from and saved to preferences under
	 * shoppingCatContextKey.
	 */
	private static List<Goods> shops;
	/**
	 * Goods of the checkout in progress; filled by the addXxxToBuyShops methods and emptied by
	 * put2HasBuyShopsList once an order is placed.
	 */
	private static List<Goods> buyShops;
	/**
	 * Goods already ordered in this process; filled by put2HasBuyShopsList, emptied only by
	 * clearShoppingCat, and never written to preferences.
	 */
	private static List<Goods> shops_has_buy;

	/**
	 * Taken from the default address only when SecretKey equals "YOUR_APP_SECRET_KEY_B", and sent
	 * as buyerIdNumber in the order JSON only in that case.
	 */
	private static String buyerId = "";
	/**
	 * These three receiver fields are overwritten from the default saved address by
	 * initAddress_Name_Phone before each order, then checked by hasEditAddress and copied into the
	 * order JSON.
	 */
	public static String postShopAddress = "";
	public static String receiveName = "";
	public static String receivePhone = "";

	/**
	 * Holds one of the three post* values below, default postAllDays (3), and is sent unchanged as
	 * postGoodsTime.
	 */
	public static int postGoodsTime = 3;
	public static final int postWeekend = 1;
	public static final int postWorkingDays = 2;
	public static final int postAllDays = 3;
	/** 1 支付宝，2插件，3货到付款 */
	public static int payWay = 1;
	public static final int payWay_ali = 1;
	public static final int payWay_plugin = 2;
	public static final int payWay_cash_on_delivery = 3;
	/**
	 * callBackType values passed to PayCallBackModule: 1 once an order number exists, 2 after a
	 * finished payment.
	 */
	public static final int success_getOrder = 1;
	public static final int success_Pay = 2;

	/**
	 * With invoiceInfo_no, getOrdersJsonInfo sends empty invoice fields; any other value sends
	 * this number together with invoiceInfo_title.
	 */
	public static int invoiceInfo = 0;
	public static final int invoiceInfo_no = 0;
	public static final int invoiceInfo_geren = 1;
	public static final int invoiceInfo_company = 2;
	public static String invoiceInfo_title = "";
	/**
	 * Both comment fields are read once by getOrdersJsonInfo, which resets them to "" right after,
	 * so they must be set again for each order.
	 */
	public static String order_comment = "";
	public static String order_comment_choose_school = "";
	public static String RMB = "¥";

	/**
	 * Limit used by canPlaceOrder under key B: an order of more than one unit whose untaxed
	 * subtotal exceeds 1000 is refused.
	 */
	private static final double singleOrderSomeGood = 1000.0;

	/**
	 * Threshold used by getGoodsTaxNeedToPay: a list whose total tax is below 50 pays no tax; for
	 * example 49.9 becomes 0, while 50 is charged in full.
	 */
	private static final double taxPoint = 50.0;

	private 	ShoppingPeople() {
		// The cart is loaded before the attribute map is built; both steps skip work if a previous
		// instance already filled the static fields.
		initShoppingPeople();
		initKey_attr_value_map();
	}

	public static Map<String , String> key_attr_value_Map;
	/**
	 * Maps the old-style attribute keys to the display labels that getAttrText puts before each
	 * value; it is built once, and getAttrText calls this again because the public static field
	 * can be reset from outside.
	 */
	private void initKey_attr_value_map() {
		if(key_attr_value_Map == null){
			key_attr_value_Map = new HashMap<String, String>();
			key_attr_value_Map.put("attrSize", "尺寸");
			key_attr_value_Map.put("attrColor", "颜色");
			key_attr_value_Map.put("attrWeight", "重量");
		}

	}

	public static ShoppingPeople shoppingPeople;
	/**
	 * The first call creates the instance and loads the saved cart. mContext is set before
	 * construction because loading may need it to open the "next_ui" preferences.
	 */
	public static ShoppingPeople initShoppingInstance(Context context) {
		mContext = context;
		if (shoppingPeople != null) {
			return shoppingPeople;
		}
		shoppingPeople = new ShoppingPeople();
		return shoppingPeople;
	}

	/**
	 * Only missing lists are created, so a saved cart is read from preferences just once per
	 * process.
	 */
	private void initShoppingPeople() {
		if (shops == null) {
			shops = new ArrayList<Goods>();
			getShoppingCatContextFromSharedP();
		}

		if (buyShops == null) {
			buyShops = new ArrayList<Goods>();
		}

		if (shops_has_buy == null) {
			shops_has_buy = new ArrayList<Goods>();
		}
	}

	private static final String infosKey = "pay_address";

	/**
	 * Rebuilds the saved address list from the JSON array under infosKey. An empty stored string
	 * does not parse, so the result is then an empty list.
	 */
	public List<AddressInfo> getAddressInfosFromSharedP() {
		boolean needToSave = false;
		List<AddressInfo> infos = new ArrayList<AddressInfo>();
		try {
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(
					infosKey, ""));
			int size = array.length();
			for (int i = 0; i < size; i++) {
				AddressInfo addressInfo = new AddressInfo();
				JSONObject opt = (JSONObject) array.opt(i);
				addressInfo.address = opt.getString("address");
				addressInfo.defaultAddress = opt.getBoolean("defaultAddress");
				addressInfo.phone = opt.getString("phone");
				addressInfo.username = opt.getString("username");
				if (opt.has("timeTag")) {
					addressInfo.timeTag = opt.getString("timeTag");
				} else {
					if (!needToSave) {
						needToSave = true;
					}
					// Entries saved without a timeTag get one derived from the clock, spaced 100
					// ms apart so they stay distinct: at time T, entries 0 and 2 get T and T-200.
					addressInfo.timeTag = "" + (System.currentTimeMillis() - i * 100);
				}
				if (opt.has("buyerIDNumber")) {
					addressInfo.buyerIDNumber = opt.getString("buyerIDNumber");
				}
				infos.add(addressInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A partly read list is never saved back, so the entries not read are kept.
			needToSave = false;
		}
		// Generated tags are written back at once, so later reads and saveExitAddress2SharedP see
		// the same tags.
		if (needToSave) {
			saveAddressList2SharedP(infos);
		}
		return infos;
	}
	
	private static String shoppingCatContextKey = "shoppingCatContextKey";

	/**
	 * Writes the whole shops list as one JSON string with a synchronous commit; every cart change
	 * that must survive a restart has to end here.
	 */
	public static void saveShoppingCatContext2SharedP() {
		SpotLiveEngine.userInfo.edit()
				.putString(shoppingCatContextKey, Goods.getGoodsListJsonArrayStr(shops)).commit();
	}

	private void getShoppingCatContextFromSharedP() {
		// The list is replaced rather than refilled: Goods.getGoodsList builds a new one from the
		// stored string.
		shops.clear();
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = mContext.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		}

		String goodsListJsonArrayStr = SpotLiveEngine.userInfo.getString(
				shoppingCatContextKey, "");
		shops = Goods.getGoodsList(goodsListJsonArrayStr);
	}

	/**
	 * Overwrites the whole stored address list with the given one. An entry whose JSON building
	 * fails is dropped, while the rest are still saved. A null timeTag or ID number is left out of
	 * the JSON rather than stored as null.
	 */
	public void saveAddressList2SharedP(List<AddressInfo> infos) {
		int size = infos.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			AddressInfo info = infos.get(i);
			JSONObject json = new JSONObject();
			try {
				json.put("username", info.username);
				json.put("address", info.address);
				json.put("phone", info.phone);
				if (info.timeTag != null) {
					json.put("timeTag", info.timeTag);
				}
				if (info.buyerIDNumber != null) {
					json.put("buyerIDNumber", info.buyerIDNumber);
				}
				json.put("defaultAddress", info.defaultAddress);
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String jsonStr = array.toString();
		AyLog.d("联系信息", "saveAddressList2SharedP =>" + jsonStr);
		SpotLiveEngine.userInfo.edit().putString(infosKey, jsonStr).commit();
	}

	/**
	 * Returns the first stored entry whose defaultAddress is true, or null when there is none or
	 * the JSON cannot be read. As a side effect it reloads the pay-way and post-time choices
	 * through CheckOrderModule. timeTag is required here, so an entry without it fails with a
	 * JSONException and null is returned. The ID number is read only under key B.
	 */
	public AddressInfo getAddressInfoFromShared() {
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = mContext.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		}
		CheckOrderModule.getStateFromSharedP(CheckOrderModule.payWayDialog);
		CheckOrderModule.getStateFromSharedP(CheckOrderModule.postGoodsTimeDialog);
		AddressInfo addressInfo = null;
		try {
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(
					infosKey, ""));
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject opt = (JSONObject) array.opt(i);
				boolean defaultAddress = opt.getBoolean("defaultAddress");
				if (defaultAddress) {
					addressInfo = new AddressInfo();
					addressInfo.address = opt.getString("address");
					addressInfo.defaultAddress = opt
							.getBoolean("defaultAddress");
					addressInfo.phone = opt.getString("phone");
					addressInfo.username = opt.getString("username");
					addressInfo.timeTag = opt.getString("timeTag");
					if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
						addressInfo.buyerIDNumber = opt
								.getString("buyerIDNumber");
					}
					return addressInfo;
				}
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addressInfo;
	}

	/**
	 * Copies address, name, phone and a non-null ID number onto every stored entry with the same
	 * timeTag. The default flag and the tag are unchanged. When no tag matches, the list is saved
	 * back as it was and nothing is added.
	 */
	public void saveExitAddress2SharedP(AddressInfo addressInfo) {
		if (addressInfo == null) {
			return;
		}
		String timeTag = addressInfo.timeTag;
		List<AddressInfo> addressInfosFromSharedP = getAddressInfosFromSharedP();
		int size2 = addressInfosFromSharedP.size();
		for (int i = 0; i < size2; i++) {
			AddressInfo addressInfo2 = addressInfosFromSharedP.get(i);
			if (addressInfo2.timeTag.equals(timeTag)) {
				addressInfo2.address = addressInfo.address;
				addressInfo2.username = addressInfo.username;
				if (addressInfo.buyerIDNumber != null) {
					addressInfo2.buyerIDNumber = addressInfo.buyerIDNumber;
				}
				addressInfo2.phone = addressInfo.phone;
			}

		}
		saveAddressList2SharedP(addressInfosFromSharedP);
	}

	public void saveOneAddress2SharedP(AddressInfo addressInfo) {
		// Appends without checking for an equal entry, so saving the same address twice stores two
		// copies.
		List<AddressInfo> addressInfosFromSharedP = getAddressInfosFromSharedP();
		addressInfosFromSharedP.add(addressInfo);
		saveAddressList2SharedP(addressInfosFromSharedP);
	}

	public void clearAllAddress() {
		// Saving an empty list stores "[]", which later reads as zero addresses.
		List<AddressInfo> infos = new ArrayList<AddressInfo>();
		saveAddressList2SharedP(infos);
	}

	public void addSingleShopToBuyShops(Goods good) {
		// Replaces the whole checkout with this one good.
		clearBuyShops();
		buyShops.add(good);
	}

	public void addShopsToBuyShops(List<Goods> addshops) {
		// Replaces the checkout with the given goods; an empty list leaves the checkout empty.
		clearBuyShops();
		int size = addshops.size();
		if (size == 0) {
			return;
		}
		for (Goods addShop : addshops) {
			buyShops.add(addShop);
		}
	}

	public void addServiceGoodsToBuyShops(List<Goods> addshops) {
		// Unlike addShopsToBuyShops this appends, keeping goods already in the checkout.
		int size = addshops.size();
		if (size == 0) {
			return;
		}
		for (Goods addShop : addshops) {
			buyShops.add(addShop);
		}
	}

	private static void clearBuyShops() {
		if (buyShops != null) {
			buyShops.clear();
		}
	}

	/** 没有处理税 */
	public Double getGoodListTax(List<Goods> goods) {
		// Adds getSingleGoodsTax over every good; the 50 threshold is applied later by
		// getGoodsTaxNeedToPay.
		double count = 0;
		for (Goods good : goods) {
			Double good_tax = getSingleGoodsTax(good);
			count += good_tax;
		}
		return count;
	}

	/**
	 * Finds the first cart entry whose goodsImageId is the item id as a string and returns its
	 * quantity; 0 when the cart is empty or nothing matches.
	 */
	public float getCountWithItemFromShops(Item item) {
		float result = 0;
		int size = shops.size();
		if (size == 0) {
			return result;
		}
		for (int i = 0; i < size; i++) {
			Goods goods = shops.get(i);
			if (goods.getGoodsImageId().equals("" + item.getItemId())) {
				result = goods.getGoodsNum();
				break;
			}
		}
		return result;
	}

	/** 相同商品数相加 */
	public void addGoodsToShoppingCart(Goods currentGoods) {
		// New products (goodsType 2) match a cart entry by pid, valueSetId and groupPricingId;
		// other goods match by serial number and image id. A match adds the two quantities, and
		// the sum is checked against the incoming good's inventory. A good with no match is put at
		// the front without an inventory check. The cart is saved in every case.
		currentGoods.isCheck = true;
		boolean showSuccess = true;
		boolean emptyGoods_flag = true;
		int size = shops.size();
		int position = 0;
		for (position = 0; position < size; position++) {
			Goods curr_IndexGoods = shops.get(position);
			boolean currIndexGoods_sameWithCurrGoods = false;
			if (isNewProduct(currentGoods)) {
				boolean same_pid_flag = curr_IndexGoods.getPid() == currentGoods
						.getPid();
				boolean same_valueSetId_flag = curr_IndexGoods
						.getValueSetId() == currentGoods.getValueSetId();
				boolean same_groupPricingId_flag = curr_IndexGoods
						.getGroupPricingId() == currentGoods
						.getGroupPricingId();
				currIndexGoods_sameWithCurrGoods = same_pid_flag
						&& same_valueSetId_flag && same_groupPricingId_flag;
			} else {
				boolean same_SerialNumber = curr_IndexGoods
						.getGoodsSerialnumber().equals(
								currentGoods.getGoodsSerialnumber());
				boolean same_goodsImageId = curr_IndexGoods.getGoodsImageId()
						.equals(currentGoods.getGoodsImageId());
				currIndexGoods_sameWithCurrGoods = same_SerialNumber
						&& same_goodsImageId;
			}

			if (currIndexGoods_sameWithCurrGoods) {
				float cartGoodsNum = shops.get(position).getGoodsNum();
				float addGoodsNum = currentGoods.getGoodsNum();
				int goodsInventory = currentGoods.getGoodsInventory();
				float totalNum = addGoodsNum + cartGoodsNum;
				// Example: cart holds 3, adding 2, inventory 4; the sum 5 exceeds 4, so the entry
				// stays at 3, a shortage toast is shown and the success toast is skipped. With
				// inventory 5, the price, fee and quantity are updated.
				if (totalNum - goodsInventory <= 0) {
					shops.get(position).setGoodsShippingFee(currentGoods.getGoodsShippingFee());
					shops.get(position).setGoodsPrice(currentGoods.getGoodsPrice());
					shops.get(position).setGoodsNum(totalNum);
				} else if (totalNum == 0) {
					shops.remove(position);
				} else {
					MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
							"shop_cat_num_not_enough"), mContext);
					showSuccess = false;
				}
				AyLog.d(TAG, shops.get(position).toString());

				emptyGoods_flag = false;
				break;
			}
		}
		if (emptyGoods_flag) {
			// Inserting at index 0 keeps the most recently added good at the top of the cart.
			shops.add(0, currentGoods);
		}

		if (showSuccess) {
			if (CurrentApp.cAisWELLFAR()) {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"add_to_inquiry_success"), mContext);
			} else {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"add_to_cat_success"), mContext);
			}
		}

		saveShoppingCatContext2SharedP();
	}
	
	/**
	 * Uses the same matching rules as addGoodsToShoppingCart and checks only the first match.
	 * Returns true only when that cart quantity is at least currentGoods.qtyAbove, and false when
	 * nothing matches.
	 */
	public boolean qtyIsEnough(Goods currentGoods) {
		int size = shops.size();
		int position = 0;
		for (position = 0; position < size; position++) {
			Goods curr_IndexGoods = shops.get(position);
			boolean currIndexGoods_sameWithCurrGoods = false;
			if (isNewProduct(currentGoods)) {
				boolean same_pid_flag = curr_IndexGoods.getPid() == currentGoods.getPid();
				boolean same_valueSetId_flag = curr_IndexGoods.getValueSetId() == currentGoods.getValueSetId();
				boolean same_groupPricingId_flag = curr_IndexGoods.getGroupPricingId() == currentGoods.getGroupPricingId();
				currIndexGoods_sameWithCurrGoods = same_pid_flag && same_valueSetId_flag && same_groupPricingId_flag;
			} else {
				boolean same_SerialNumber = curr_IndexGoods.getGoodsSerialnumber().equals(currentGoods.getGoodsSerialnumber());
				boolean same_goodsImageId = curr_IndexGoods.getGoodsImageId().equals(currentGoods.getGoodsImageId());
				currIndexGoods_sameWithCurrGoods = same_SerialNumber && same_goodsImageId;
			}

			if (currIndexGoods_sameWithCurrGoods) {
				float currIndexGoodsNum = curr_IndexGoods.getGoodsNum();
				if (currIndexGoodsNum >= currentGoods.qtyAbove) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Removes every matching cart entry, walking backwards so that removals do not shift indexes
	 * still to be visited. Old-style goods match on image id alone here. The cart is not saved by
	 * this method.
	 */
	public void removeCurrentGoodsFromCart(Goods currentGoods) {
		if (currentGoods == null) {
			return;
		}
		int size = shops.size();
		if (size == 0) {
			return;
		}
		if (isNewProduct(currentGoods)) {
			int currPid = currentGoods.getPid();
			int currValueSetId = currentGoods.getValueSetId();
			int currGroupPricingId = currentGoods.getGroupPricingId();
			for (int i = size - 1; i >= 0; i--) {
				Goods indexGoods = shops.get(i);
				int indexGoods_pid = indexGoods.getPid();
				int indexGoods_valueSetId = indexGoods.getValueSetId();
				int indexGoods_groupPricingId = indexGoods.getGroupPricingId();
				boolean equals_is = currPid == indexGoods_pid
						&& currGroupPricingId == indexGoods_groupPricingId
						&& currValueSetId == indexGoods_valueSetId;
				if (equals_is) {
					shops.remove(i);
				}
			}
		} else {
			String id = currentGoods.getGoodsImageId();
			for (int i = size - 1; i >= 0; i--) {
				Goods indexGoods = shops.get(i);
				if (indexGoods.getGoodsImageId().equals(id)) {
					shops.remove(i);
				}
			}
		}
	}

	/**
	 * Unlike addGoodsToShoppingCart, a match sets the cart quantity to the incoming good's own
	 * number instead of adding to it, capped at inventory. Example: setting 7 with inventory 5
	 * stores 5 and shows the shortage toast. A number of 0 removes the entry.
	 */
	public void addFastGoodsToShoppingCart(Goods currentGoods) {// 如果该商品数量超过库存一次性加上库存数量
		currentGoods.isCheck = true;
		boolean emptyGoods_flag = true;
		int size = shops.size();
		int position = 0;
		for (position = 0; position < size; position++) {
			Goods curr_IndexGoods = shops.get(position);
			boolean currIndexGoods_sameWithCurrGoods = false;
			if (isNewProduct(currentGoods)) {
				boolean same_pid_flag = curr_IndexGoods.getPid() == currentGoods
						.getPid();
				boolean same_valueSetId_flag = curr_IndexGoods
						.getValueSetId() == currentGoods.getValueSetId();
				boolean same_groupPricingId_flag = curr_IndexGoods
						.getGroupPricingId() == currentGoods
						.getGroupPricingId();
				currIndexGoods_sameWithCurrGoods = same_pid_flag
						&& same_valueSetId_flag && same_groupPricingId_flag;
			} else {
				boolean same_SerialNumber = curr_IndexGoods
						.getGoodsSerialnumber().equals(
								currentGoods.getGoodsSerialnumber());
				boolean same_goodsImageId = curr_IndexGoods.getGoodsImageId()
						.equals(currentGoods.getGoodsImageId());
				currIndexGoods_sameWithCurrGoods = same_SerialNumber
						&& same_goodsImageId;
			}

			if (currIndexGoods_sameWithCurrGoods) {
				float currIndexGoodsNum = currentGoods.getGoodsNum();
				int goodsInventory = currentGoods.getGoodsInventory();
				if (currIndexGoodsNum - goodsInventory <= 0) {
					if (currIndexGoodsNum == 0) {
						shops.remove(curr_IndexGoods);
					} else {
						shops.get(position).setGoodsNum(currIndexGoodsNum);
					}
				} else {
					shops.get(position).setGoodsNum(goodsInventory);
					MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
							"shop_cat_num_not_enough"), mContext);
				}

				emptyGoods_flag = false;
				break;
			}
		}

		if (emptyGoods_flag) {
			shops.add(0, currentGoods);
		}

		// The final sweep drops any entry left at quantity 0, including one just inserted at the
		// front, before the cart is saved.
		for (int i = shops.size() - 1; i >= 0; i--) {
			Goods goods = shops.get(i);
			if (goods.getGoodsNum() == 0) {
				shops.remove(i);
			}
		}

		saveShoppingCatContext2SharedP();
	}

	/**
	 * Builds an attribute-free Goods from Item option fields: option4 rate, option8 sku, option6
	 * original price, option9 price and option7 inventory. Serial number and image id are both the
	 * item id, so the cart matches such goods by item. Inventory falls back to 0 when option7 does
	 * not parse as an integer.
	 */
	public Goods getGoodsNoAttrWithItem(Item item) {
		Goods goods = new Goods();
		goods.setRate(item.getOption4());
		goods.setSku(item.getOption8());
		goods.setGoodsName(item.getTitle());
		goods.setGoodsSerialnumber("" + item.getItemId());
		goods.setGoodsImageId("" + item.getItemId());
		goods.setModifyTime(item.getTime());
		goods.setHasImage(item.getImage());
		goods.setOriginalPrice(item.getOption6());
		String thePostage = MousekeTools.getThePostage(item);
		goods.setGoodsShippingFee(thePostage);
		String startTime = MousekeTools.getStartTime(item);
		goods.setStartTime(startTime);
		String endTime = MousekeTools.getEndTime(item);
		goods.setEndTime(endTime);
		Long parentId = item.getParentId();
		goods.setParentId(parentId);
		goods.setAttrJsonStr(new JSONObject());
		goods.setGoodsPrice(item.getOption9());
		int goodsInventory = 0;
		try {
			goodsInventory = Integer.parseInt(item.getOption7());
		} catch (Exception e) {
			e.printStackTrace();
		}
		goods.setGoodsInventory(goodsInventory);
		return goods;
	}

	/**
	 * Same option7 parse as getGoodsNoAttrWithItem; a value that does not parse gives 0.
	 */
	public int getFastOrderItemKucun(Item item) {
		int kucun = 0;
		try {
			kucun = Integer.parseInt(item.getOption7());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kucun;
	}

	/**
	 * New products join the attribute values with no separator. Other goods write label, ": ",
	 * value and two spaces for each key, in the order the JSONObject gives them; for example
	 * {"attrSize":"L"} gives "尺寸: L  ".
	 */
	public String getAttrText(Goods good) {
		initKey_attr_value_map();
		StringBuffer sb = new StringBuffer();
		JSONObject attrJsonObj = good.getAttrJsonStr();
		if (attrJsonObj == null) {
			return "";
		} else {
			Iterator<String> keys = attrJsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (isNewProduct(good)) {
					try {
						sb.append(attrJsonObj.getString(key) + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sb.append(key_attr_value_Map.get(key) + ": ");
					try {
						sb.append(attrJsonObj.getString(key) + "  ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return sb.toString();
		}
	}

	/**
	 * The rate string is a percentage, and a rate that does not parse counts as 0. Example: rate
	 * "10", price "20", quantity 3 gives 0.1 × 20 × 3 = 6.0, passed through checkTotalPrice.
	 */
	public Double getSingleGoodsTax(Goods good) {
		// This local hides the static taxPoint threshold; here it holds the goods rate.
		double taxPoint = 0;
		try {
			taxPoint = Double.parseDouble(good.getRate());
		} catch (Exception e) {
		}
		double tax = taxPoint / 100;
		String goodsPrice = good.getGoodsPrice();
		double goodsprice = MousekeTools.atod(goodsPrice);
		float goodsNum = good.getGoodsNum();
		double totalPrice_good = checkTotalPrice(tax * goodsprice * goodsNum)
				.doubleValue();
		return totalPrice_good;
	}

	/** 除税金外商品总金额 */
	public Double getPriceForBuyShopsNoTax() {
		// Covers the current checkout only and adds no tax or postage.
		double priceForNoTaxShops = getShopsTotalPrice(buyShops);
		return checkTotalPrice(priceForNoTaxShops).doubleValue();
	}

	/**
	 * Same sum as getPriceForBuyShopsNoTax but for any list; used by getPriceForPostage for its
	 * free-postage limits.
	 */
	private Double getPriceForShopsNoTax(List<Goods> mshops) {
		double priceForShopsNoTax = getShopsTotalPrice(mshops);
		return checkTotalPrice(priceForShopsNoTax).doubleValue();

	}

	/**
	 * Returns the live cart list, so changes made through it change the cart itself and are kept
	 * only after a save.
	 */
	public List<Goods> getShops() {
		return shops;
	}

	/**
	 * Removal uses Goods equality, so a copy that is not equal to the cart entry leaves the cart
	 * unchanged; the cart is saved either way.
	 */
	public void deleteGoodsFromShoppingCart(Goods goods) {
		if (shops.contains(goods)) {
			shops.remove(goods);
		}

		saveShoppingCatContext2SharedP();
	}

	public void deleteGoodsListFromShoppingCart(List<Goods> deleteGoods) {
		for (Goods goods : deleteGoods) {
			if (shops.contains(goods)) {
				shops.remove(goods);
				AyLog.d(TAG, "删除" + goods.getGoodsSerialnumber());
			}
		}

		saveShoppingCatContext2SharedP();
	}

	/**
	 * Live checkout list; order building and pricing read it directly.
	 */
	public List<Goods> getBuyShops() {
		return buyShops;
	}

	/**
	 * Passes when no checkout good needs delivery or the first good carries the service tag.
	 * Otherwise address, name and phone must be non-empty, and under key B the buyer ID too; a
	 * toast explains any failure. needPost being true means buyShops has at least one good, so
	 * get(0) has an element.
	 */
	private boolean hasEditAddress() {
		if (!needPost()) {
			return true;
		}
		Goods goods = buyShops.get(0);
		String serviceTag = goods.getServiceTag();
		if (serviceTag != null && serviceTag.equals("服务类型商品")) {
			return true;
		}
		boolean hasEdit = postShopAddress != null && receiveName != null
				&& receivePhone != null && !postShopAddress.equals("")
				&& !receiveName.equals("") && !receivePhone.equals("");
		if (hasEdit) {
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
				if (buyerId == null || buyerId.equals("")) {
					Toast.makeText(mContext, "请配置联系人身份证", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			return true;
		}
		Toast.makeText(mContext, "请配置联系人信息", Toast.LENGTH_SHORT).show();
		return false;
	}

	private Double getChooseGoodsTax(List<Goods> checkedGoods) {
		// Plain delegate to getGoodListTax, without the 50 threshold.
		return getGoodListTax(checkedGoods);
	}

	/**
	 * New products use their precomputed subtotal. Other goods multiply quantity by the parsed
	 * price, for example 2 × "9.5" = 19.0.
	 */
	public Double getPriceFromGoods(Goods goods) {
		double price = 0;
		if (isNewProduct(goods)) {
			price = goods.getSubTotal();
		} else {
			float numOfGoods = goods.getGoodsNum();
			price += numOfGoods
					* MousekeTools.atod(goods.getGoodsPrice());
		}
		return checkTotalPrice(price).doubleValue();
	}

	public boolean isNewProduct(Goods goods) {
		// goodsType 2 selects the new-product rules for matching, pricing and payment across this
		// class.
		return goods.goodsType == 2;
	}

	/**
	 * Goods total plus tax due, where tax under 50 counts as 0; postage is not included.
	 */
	public Double getPriceForShops(List<Goods> mshops) {
		double totalMoneyOfShoppingOnce = DoubleOperationUtil.add(getShopsTotalPrice(mshops) , getGoodsTaxNeedToPay(mshops));
		return checkTotalPrice(totalMoneyOfShoppingOnce).doubleValue();
	}

	/** 实际需要付的税，低于50不需要付税 */
	public Double getGoodsTaxNeedToPay(List<Goods> mshops) {
		// Example: taxes of 30 and 25 sum to 55 and are charged in full; a single 30 alone gives
		// 0.
		double tax = getGoodListTax(mshops);
		return tax < taxPoint ? 0 : tax;
	}

	/**
	 * The first good decides the rule for the whole list: new products sum getSubTotal, others sum
	 * price × quantity, both through DoubleOperationUtil. A null or empty list gives 0.
	 */
	public double getShopsTotalPrice(List<Goods> mshops) {
		double price = 0;
		if (mshops == null) {
			return 0;
		}
		int cartGoodsSize = mshops.size();
		if (cartGoodsSize == 0) {
			return price;
		}
		if (isNewProduct(mshops.get(0))) {
			for (Goods goods : mshops) {
				price = DoubleOperationUtil.add(price, goods.getSubTotal());
			}
			return price;
		}
		for (Goods goods : mshops) {
			float numOfGoods = goods.getGoodsNum();

			double mul = DoubleOperationUtil.mul(MousekeTools.atod(goods.getGoodsPrice()) , numOfGoods);
			price = DoubleOperationUtil.add(price , mul);
		}
		return price;
	}

	/**
	 * The checks run in a fixed order: exempt apps pay 0, then an empty list pays 0, then key B,
	 * then the Yangche app, then PostRules. Key B charges 5 below an untaxed 88 and nothing for a
	 * zero subtotal; for example 60 gives 5. Yangche charges 20 below 200 unless the first good is
	 * a service good.
	 */
	public Double getPriceForPostage(List<Goods> shops_chooseGood) {
		Double price = 0d;
		if (noNeedPostMoney()) {
			return 0d;
		}
		if (shops_chooseGood == null || shops_chooseGood.size() == 0) {
			return price;
		}
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
			double priceForShopsNoTax = getPriceForShopsNoTax(shops_chooseGood);
			price = priceForShopsNoTax >= 88 ? 0d : (priceForShopsNoTax == 0 ? 0d
					: 5d);
			return price;
		}
		if (CurrentApp.currentAppIsYangche()) {
			int size = shops_chooseGood.size();
			if (size > 0) {
				Goods goods = shops_chooseGood.get(0);
				String serviceTag = goods.getServiceTag();
				if (serviceTag != null && serviceTag.equals("服务类型商品")) {
					return 0d;
				}
			}

			double preTotalMoney = getPriceForShopsNoTax(shops_chooseGood);
			price = preTotalMoney >= 200d ? 0d : (preTotalMoney == 0 ? 0d : 20d);
			return price;
		}

		return getPostByPostRules(shops_chooseGood);
	}

	/**
	 * True for the three Lanzhuanggui app variants and for key A; postage is then always 0.
	 */
	private boolean noNeedPostMoney() {
		return CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsLanzhuanggui_logistics()
				|| SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_A");
	}

	/**
	 * With no PostRules the highest single fee is charged. The amount compared adds the tax due on
	 * buyShops, whatever list is passed. Type 3 charges the flat bedrock fee up to its free limit;
	 * for example limit 99 and total 80 pays bedrock. Type 4 charges the highest fee up to its
	 * limit. Type 2 sums all fees. Other types and amounts above a limit pay 0.
	 */
	private double getPostByPostRules(List<Goods> shops_chooseGood) {
		PostRules result = PostRules.initPostRules();
		if (result == null) {
			return getDefaultPost(shops_chooseGood);
		}
		int type_int = result.getType_Int();

		double totalMoney = getPriceForBuyShops(shops_chooseGood);
		double postMoney = 0;
		switch (type_int) {
		case 3:
			double sub_bedRock = totalMoney - result.getCriticalAmount_bedrock_free();
			if (sub_bedRock <= 0) {
				postMoney = result.getBedrock();
			}
			break;
		case 4:
			double sub_max = totalMoney - result.getCriticalAmount_maximum_free();
			if (sub_max <= 0) {
				postMoney = getDefaultPost(shops_chooseGood);
			}
			break;
		case 2:
			postMoney = getTotalPost(shops_chooseGood);
			break;

		default:
			break;
		}

		return checkTotalPrice(postMoney).doubleValue();
	}

	/** 当前运费，根据每种商品的运费计算总运费 */
	private double getTotalPost(List<Goods> list) {
		// Each line adds its fee once, whatever its quantity: fees "5" and "8" give 13.
		double totalPost = 0;
		if (list == null || list.size() == 0) {
			return totalPost;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			totalPost += MousekeTools.atod(list.get(i).getGoodsShippingFee());
		}
		return checkTotalPrice(totalPost).doubleValue();
	}

	/** 默认运费，取最高的运费 */
	private double getDefaultPost(List<Goods> list) {
		// i == 0 seeds the running value with the first fee, so the result is the highest fee:
		// "5", "12", "8" give 12.
		double defaultPost = 0;
		if (list == null || list.size() == 0) {
			return defaultPost;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			double atod = MousekeTools
					.atod(list.get(i).getGoodsShippingFee());
			defaultPost = i == 0 || defaultPost < atod ? atod : defaultPost;
		}
		return checkTotalPrice(defaultPost).doubleValue();
	}

	/** 对应的goodslist的商品总价 */
	public Double getPriceForBuyShops(List<Goods> buyshops) {
		// The tax added is always the one due on buyShops, not on the list passed in.
		double totalPrice = getShopsTotalPrice(buyshops) + getSingleOrderTax();
		return checkTotalPrice(totalPrice).doubleValue();
	}

	/** 单笔订单所有的税 */
	private Double getSingleOrderTax() {
		// Tax due on the checkout, zero when its total tax is below 50.
		return getGoodsTaxNeedToPay(buyShops);
	}

	/** 单笔订单所有的钱，含税 */
	public Double getPriceForBuyShops() {
		// Goods total plus tax due for the checkout, without postage.
		double price = getShopsTotalPrice(buyShops) + getSingleOrderTax();
		return checkTotalPrice(price).doubleValue();
	}

	/**
	 * Only key B limits orders. When the checkout holds more than one line, or one line with
	 * quantity above 1, and the untaxed subtotal exceeds 1000, a toast is shown and false
	 * returned. Example: two units at 600 make 1200 and are refused, while one unit at any price
	 * passes.
	 */
	private boolean canPlaceOrder() {

		int buyShopsSize = buyShops.size();
		double priceForBuyShopsNoTax = getPriceForBuyShopsNoTax();
		boolean b;
		if (buyShopsSize > 1 || (buyShopsSize == 1 && buyShops.get(0).getGoodsNum() > 1)) {
			boolean more_someGoodsBuy = priceForBuyShopsNoTax - singleOrderSomeGood > 0;
			if (more_someGoodsBuy && SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
				Toast.makeText(mContext, "单笔订单多商品总金额大于" + singleOrderSomeGood
						+ "元，不能下单", Toast.LENGTH_SHORT).show();
				b = false;
			} else {
				b = true;			
			}
		} else {
			b = true;
		}
		AyLog.d("Tax", "flag 2=>" + b);

		return b;
	}
	
	/**
	 * The steps run in order: limit check, loading of the default address, address check, then
	 * building the order JSON, which also clears the one-time comment fields. money holds goods
	 * plus tax, while the JSON's totalMoney adds postage as well. When the task succeeds, the
	 * checkout moves to the bought list; the given listener is handed to the task as its pay
	 * listener.
	 */
	public void getOrderNumber(final Context context,
			final GoodsOrderNumberTask.PayResponseListener listener) {
		
		final boolean canPlaceFlag = canPlaceOrder();
		if (!canPlaceFlag) {
			return;
		}
		initAddress_Name_Phone();
		boolean intAddress = hasEditAddress();
		if (!intAddress) {
			return;
		}
		final String orderJsonInfo = shoppingPeople
				.getOrdersJsonInfo(buyShops);
		StringBuffer sb = new StringBuffer();
		for (Goods goods : buyShops) {
			sb.append(goods.getGoodsName() + " ");
		}

		double money = getPriceForBuyShops();
		final double orderMoney = money;
		final GoodsOrderNumberTask mt = new GoodsOrderNumberTask(context,
				sb.toString(), orderJsonInfo, money);
		mt.setPayResponseListener(listener);
		mt.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String success) {
				put2HasBuyShopsList();
			}

			@Override
			public void onFailed(String msg) {
			}
		});

		// The attached object marks this as the order-number stage (callBackType 1) and carries
		// the amount sent with it.
		JSONObject object = new JSONObject();
		try {
			object.put("callBackType", success_getOrder);
			object.put("orderMoney", orderMoney);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mt.setObject(object);
		mt.execute();
	}

	/**
	 * Postage for buyShops by the same app and key checks as getPriceForPostage. The key B branch
	 * charges 5 below an untaxed 88 and nothing from 88 up.
	 */
	public Double getTotalMoneyForPostageOfBuyShops() {
		if (noNeedPostMoney()) {
			return 0d;
		}
		if (buyShops == null || buyShops.size() == 0) {
			return 0d;
		}
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
			double priceForBuyShopsNoTax = getPriceForBuyShopsNoTax();
			return priceForBuyShopsNoTax >= 88 ? 0d : 5d;
		}
		int shopsSize = buyShops.size();
		if (CurrentApp.currentAppIsYangche()) {
			if (shopsSize > 0) {
				Goods goods = buyShops.get(0);
				String serviceTag = goods.getServiceTag();
				if (serviceTag != null && serviceTag.equals("服务类型商品")) {
					return 0d;
				}
			}
			double totalMoney = getPriceForBuyShopsNoTax();
			return totalMoney >= 200 ? 0d : (totalMoney == 0 ? 0d : 20d);
		}
		return getPostByPostRules(buyShops);
	}

	/** 通过积分购买 */
	public void getOrderNumberByPoint(final Context context, BaseTask.ResponseListener listener) {
		// Points purchase: the same limit and address checks, then MakeProductOrderTask posts
		// buyShops to ServerConfig.poneyAddOrderUrl, and the caller's listener gets the response.
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (!hasEditAddress()) {
			return;
		}
		StringBuffer names = new StringBuffer();
		for (Goods goods : buyShops) {
			names.append(goods.getGoodsName() + " ");
		}
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops);
		task.setRequestUrl(ServerConfig.poneyAddOrderUrl);
		task.setResponseListener(listener);
		task.execute();
	}
	
	/**
	 * With sendAddress false the address check is skipped. args and callBackType go to the task
	 * unchanged.
	 */
	public void getOrderNumberByPoint(final Context context, BaseTask.ResponseListener listener, JSONObject args, boolean sendAddress, int callBackType) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (!sendAddress||hasEditAddress()) {
			StringBuffer names = new StringBuffer();
			for (Goods goods : buyShops) {
				names.append(goods.getGoodsName() + " ");
			}
			MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops, args, callBackType);
			task.setRequestUrl(ServerConfig.poneyAddOrderUrl);
			task.setResponseListener(listener);
			task.execute();
		}
	}

	/**
	 * When no default address exists, the previous receiver values stay as they were.
	 */
	private void initAddress_Name_Phone() {
		AddressInfo infosFromShared = getAddressInfoFromShared();
		if (infosFromShared != null) {
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
				buyerId = infosFromShared.buyerIDNumber;
			}
			postShopAddress = infosFromShared.address;
			receiveName = infosFromShared.username;
			receivePhone = infosFromShared.phone;
		}
	}

	/** 调取支付返回的页面，包括获取订单号成功，支付后 */
	public void showPayCallBackModule(int backType, double orderMoney,
			String successInfo) {
		// PayCallBackModule.backInfo is set before the next UI (id 10100) opens, so that screen
		// can read it. orderTime is in whole seconds.
		JSONObject object = new JSONObject();
		try {
			object.put("callBackType", backType);
			object.put("orderMoney", orderMoney);
			object.put("orderTime", System.currentTimeMillis() / 1000);
			object.put("orderNumber", successInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayCallBackModule.backInfo = object.toString();
		MousekeTools.displayNextUi(null, null, 10100,
				"", null, SpotLiveEngine.userInfo, mContext);
	}

	/**
	 * Passes an already built string as backInfo, then opens the same UI.
	 */
	public void showPayCallBackModule(String successInfo) {
		PayCallBackModule.backInfo = successInfo;
		MousekeTools.displayNextUi(null, null, 10100,
				"", null, SpotLiveEngine.userInfo, mContext);
	}

	/**
	 * Parses the order response. "ok" and "S1" carry the order number, taken from orderSN when
	 * paying by Alipay or from tn for the plugin. Under key A, an "S1" response may also report
	 * accountPointUsed. "1" shows the stock-shortage toast.
	 */
	private void afterGetOrderNumber(String jsonStr, final double payMoney,
			final String orderName) {
		// A one-element array keeps the reference final while its value is filled in during
		// parsing.
		final double[] accountPointUsed = new double[1];
		accountPointUsed[0] = 0;
		String orderNumber = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			String result = json.getString("result");
			if (result.equals("ok")) {
				switch (payWay) {
				case payWay_ali:
					orderNumber = json.getString("orderSN");
					break;
				case payWay_plugin:
					orderNumber = json.getString("tn");
					break;
				}
			} else if (result.equals("S1")) {
				switch (payWay) {
				case payWay_ali:
					orderNumber = json.getString("orderSN");
					break;
				case payWay_plugin:
					orderNumber = json.getString("tn");
					break;
				}

				if (json.has("accountPointUsed")
						&& SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_A")) {
					accountPointUsed[0] = json.getDouble("accountPointUsed");
				}
			} else if (result.equals("1")) {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"shop_cat_num_not_enough"), mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AyLog.d(TAG, "accountPointUsed=>" + accountPointUsed[0] + "payMoney=>"
				+ payMoney);
		// When points cover a nonzero payMoney, the order counts as paid and no Alipay payment
		// starts; note that the checkout is then not moved to the bought list.
		if (accountPointUsed[0] >= payMoney && payMoney != 0) {
			MousekeTools.showToast(MousekeTools.getTextFromResId(mContext, "pay_success"), mContext);
		} else {
			if (orderNumber == null) {
				Toast.makeText(mContext, "订单号获取失败", Toast.LENGTH_SHORT).show();
			} else {
				switch (payWay) {
				case payWay_ali:
					final String orderNum = orderNumber;
					final Fiap fiap = new Fiap((Activity) ActivityStack
							.lastReference().get(), orderNum, orderName);
					// Example: payMoney 100, postage 10, points 30 gives an Alipay charge of 80,
					// which is also the amount shown on success.
					final double payMoney2 = payMoney
							+ getTotalMoneyForPostageOfBuyShops()
							- accountPointUsed[0];

					fiap.android_pay(payMoney2);
					fiap.setAlipayListener(new Fiap.AlipayListener() {

						@Override
						public void onSuccess() {
							showPayCallBackModule(success_Pay, payMoney2, orderNum);
						}

						@Override
						public void onFailed() {
						}

						@Override
						public void onCancel() {
						}

					});
					break;
				}

				// Runs for every payWay once an order number exists, even before any payment
				// result.
				put2HasBuyShopsList();
			}
		}

	}

	/**
	 * Moves each checkout good to shops_has_buy, removes it from the cart by equality, then
	 * empties the checkout and saves the cart.
	 */
	public void put2HasBuyShopsList() {
		int size = buyShops.size();
		for (int i = 0; i < size; i++) {
			Goods good = buyShops.get(i);
			shops_has_buy.add(good);
			/** 已购买的商品从购物车中移除 */
			if (shops.contains(good)) {
				shops.remove(good);
			}

		}
		clearBuyShops();
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Needs a non-empty buyShops, since get(0) decides the path: new products go to
	 * payForNewProducts with no listener. For other goods it runs the limit and address checks
	 * and, for Alipay, requires DEFAULT_PARTNER and DEFAULT_SELLER to be non-empty. The task's
	 * response then goes to afterGetOrderNumber.
	 */
	public void payForGoods(final Context context,
			CustomProgressDialog progressBar) {
		final Goods goods = buyShops.get(0);
		if (isNewProduct(goods)) {
			payForNewProducts(context, null);
			return;
		}

		final boolean canPlaceFlag = canPlaceOrder();
		if (!canPlaceFlag) {
			return;
		}
		initAddress_Name_Phone();
		boolean intAddress = hasEditAddress();
		if (intAddress) {
			if (payWay == ShoppingPeople.payWay_ali
					&& (Keys.DEFAULT_PARTNER.equals("") || Keys.DEFAULT_SELLER
							.equals(""))) {
				Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String orderJsonInfo = shoppingPeople.getOrdersJsonInfo(buyShops);
			StringBuffer sb = new StringBuffer();
			for (Goods goods2 : buyShops) {
				sb.append(goods2.getGoodsName() + " ");
			}
			final double payMoney = getPriceForBuyShops();
			final String orderName = sb.toString();
			final GoodsOrderNumberTask mt = new GoodsOrderNumberTask(context,
					orderName, orderJsonInfo, getPriceForBuyShops());
			mt.setPayResponseListener(new GoodsOrderNumberTask.PayResponseListener() {

				@Override
				public void onFailed(String msg) {

				}

				@Override
				public void onSuccess(String msg, Object extra) {
					afterGetOrderNumber(msg, payMoney, orderName);
				}
			});
			mt.execute();
		}
	}

	/**
	 * Empties all three lists and stores "" as the saved cart; saved addresses are kept.
	 */
	public void clearShoppingCat() {
		if (shops != null) {
			shops.clear();
		}
		if (shops_has_buy != null) {
			shops_has_buy.clear();
		}
		if (buyShops != null) {
			buyShops.clear();
		}
		SpotLiveEngine.userInfo.edit().putString(shoppingCatContextKey, "")
		.commit();
	}

	/** 有需要配送的商品时返回true */
	public static boolean needPost() {
		// A good with eDelivery 0 needs delivery, and one such good is enough; an empty checkout
		// returns false.
		for (Goods goods : buyShops) {
			if (goods.geteDelivery() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rule as needPost() but for any list.
	 */
	public static boolean needPost(List<Goods> buyshops) {
		for (Goods goods : buyshops) {
			if (goods.geteDelivery() == 0) {
				return true;
			}
		}
		return false;
	}

	/** 生成的购买值 */
	public String getOrdersJsonInfo(List<Goods> buyShops) {
		// Side effects: the comment and school fields are reset, and under key A so is
		// CleanOrder.orderPickupTime, which is sent as orderComment instead. Each call therefore
		// consumes them, and building the JSON twice loses them. The parameter hides the static
		// buyShops, yet totalMoney is goods, tax and postage of the static checkout.
		JSONObject object = new JSONObject();
		try {
			int size = buyShops.size();
			JSONArray ordersArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				Goods goods = buyShops.get(i);
				ordersArray.put(Goods.getGoodsJson(goods));
			}
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_A")) {
				// 预约取货时间
				object.put("orderComment", CleanOrder.orderPickupTime);
				CleanOrder.orderPickupTime = "";
			} else {
				object.put("orderComment", order_comment);
			}
			object.put("schoolName", order_comment_choose_school);
			order_comment = "";
			order_comment_choose_school = "";

			object.put("goods", ordersArray);
			object.put("consigneeName", receiveName);
			object.put("consigneeAddress", postShopAddress);
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_SECRET_KEY_B")) {
				object.put("buyerIdNumber", buyerId);
			}
			object.put("consigneePhone", receivePhone);
			object.put("postGoodsTime", postGoodsTime);
			if (invoiceInfo == ShoppingPeople.invoiceInfo_no) {
				object.put("invoiceInfo", "");
				object.put("invoiceTitle", "");
			} else {
				object.put("invoiceInfo", invoiceInfo);
				object.put("invoiceTitle", invoiceInfo_title);
			}
			if (payWay == ShoppingPeople.payWay_plugin) {
				StringBuffer sb = new StringBuffer();
				for (Goods goods : buyShops) {
					sb.append(goods.getGoodsName() + " ");
				}
				object.put("reqReserved", sb.toString().trim());
				object.put("orderDescription", "购买" + sb.toString().trim());
			}
			object.put("payWay", payWay);
			object.put("totalMoney", getPriceForBuyShops().doubleValue()
					+ getTotalMoneyForPostageOfBuyShops().doubleValue());
			object.put("operation", "submitOrder");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString().trim();
	}

	/**
	 * Every price and fee result in this class passes through MousekeTools.checkDouble here.
	 */
	public Double checkTotalPrice(double totalPrice_good) {
		return MousekeTools.checkDouble(totalPrice_good);
	}

	/**
	 * Relays Fiap's payment result to the caller of payForNewProducts.
	 */
	public interface PaySuccessListener {
		public void onPaySuccess();

		public void onPayFailed();

		public void onPayCancel();
	}

	/**
	 * The address check is skipped when no subsidy order is current or the current one reports
	 * isHasInstall. Once the task returns an orderNumber, the subsidy order gets the number,
	 * amount and a creation time in seconds, and is saved. Alipay then charges the amount the task
	 * reports, and the checkout moves to the bought list at once, without waiting for the payment
	 * result.
	 */
	public void payForNewProducts(final Context context  , final PaySuccessListener payListener) {
		boolean canPlaceFlag = canPlaceOrder();
		if (!canPlaceFlag) {
			return;
		}
		initAddress_Name_Phone();
		boolean isServiceGood = SubsidyOrderClass.currentSubsidyOrderClass == null
				|| SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall();
		boolean intAddress = isServiceGood || hasEditAddress();
		if (!intAddress) {
			return;
		}
		if (payWay == ShoppingPeople.payWay_ali
				&& (Keys.DEFAULT_PARTNER.equals("") || Keys.DEFAULT_SELLER.equals(""))) {
			Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final StringBuffer sb = new StringBuffer();
		for (Goods goods : buyShops) {
			sb.append(goods.getGoodsName()+" ");
		}
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops);
		task.setOrderListener(new MakeProductOrderTask.ProductOrderListener() {

			@Override
			public void onSuccess(String response, final double payMoney) {
				AyLog.d("新订单接口", response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("orderNumber")) {
						final String orderNum = json.getString("orderNumber");
						if (SubsidyOrderClass.currentSubsidyOrderClass != null) {
							SubsidyOrderClass.currentSubsidyOrderClass
									.setOrderNumber(orderNum);
							SubsidyOrderClass.currentSubsidyOrderClass
									.setTotalMoney(payMoney);
							String createTime = System.currentTimeMillis()
									/ 1000 + "";
							SubsidyOrderClass.currentSubsidyOrderClass
									.setCreateTime(createTime);
							SubsidyOrderClass.saveSubsidyOrder(
									SubsidyOrderClass.currentSubsidyOrderClass,
									(Context) ActivityStack.lastReference().get());
						}
						Fiap fiap = new Fiap((Activity) ActivityStack
								.lastReference().get(), orderNum, sb.toString(), true);

						fiap.android_pay(payMoney);
						fiap.setAlipayListener(new Fiap.AlipayListener() {

							@Override
							public void onSuccess() {
								showPayCallBackModule(2, payMoney, orderNum);
								if (payListener != null) {
									payListener.onPaySuccess();
								}
							}

							@Override
							public void onFailed() {
								if (payListener != null) {
									payListener.onPayFailed();
								}
							}

							@Override
							public void onCancel() {
								if (payListener != null) {
									payListener.onPayCancel();
								}
							}

						});
						put2HasBuyShopsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed() {

			}
		});
		task.execute();
	}
	
	/**
	 * Same flow as the two-argument form, but arg goes into the task with callBackType 0. The
	 * amount charged depends on AppFlags.canBuy, while the success screen always shows the full
	 * payMoney.
	 */
	public void payForNewProducts(final Context context, final PaySuccessListener payListener, JSONObject arg) {
		boolean canPlaceFlag = canPlaceOrder();
		if (!canPlaceFlag) {
			return;
		}
		initAddress_Name_Phone();
		boolean isServiceGood = SubsidyOrderClass.currentSubsidyOrderClass == null
				|| SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall();
		boolean intAddress = isServiceGood || hasEditAddress();
		if (!intAddress) {
			return;
		}
		if (payWay == ShoppingPeople.payWay_ali
				&& (Keys.DEFAULT_PARTNER.equals("") || Keys.DEFAULT_SELLER.equals(""))) {
			Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final StringBuffer sb = new StringBuffer();
		for (Goods goods : buyShops) {
			sb.append(goods.getGoodsName()+" ");
		}
		
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops, arg, 0);
		task.setOrderListener(new MakeProductOrderTask.ProductOrderListener() {
			@Override
			public void onSuccess(String response, final double payMoney) {
				AyLog.d("新订单接口", response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("orderNumber")) {
						final String orderNum = json.getString("orderNumber");
						if (SubsidyOrderClass.currentSubsidyOrderClass != null) {
							SubsidyOrderClass.currentSubsidyOrderClass.setOrderNumber(orderNum);
							SubsidyOrderClass.currentSubsidyOrderClass.setTotalMoney(payMoney);
							String createTime = System.currentTimeMillis() / 1000 + "";
							SubsidyOrderClass.currentSubsidyOrderClass.setCreateTime(createTime);
							SubsidyOrderClass.saveSubsidyOrder(
									SubsidyOrderClass.currentSubsidyOrderClass,
									(Context) ActivityStack.lastReference().get());
						}
						Fiap fiap = new Fiap((Activity) ActivityStack
								.lastReference().get(), orderNum, sb.toString(), true);
						// 不允许正式购买时只支付0.01
						if (!AppFlags.canBuy) {
							fiap.android_pay(0.01);
						} else {
							fiap.android_pay(payMoney);
						}
						fiap.setAlipayListener(new Fiap.AlipayListener() {

							@Override
							public void onSuccess() {
								showPayCallBackModule(2, payMoney, orderNum);
								if (payListener != null) {
									payListener.onPaySuccess();
								}
							}

							@Override
							public void onFailed() {
								if (payListener != null) {
									payListener.onPayFailed();
								}
							}

							@Override
							public void onCancel() {
								if (payListener != null) {
									payListener.onPayCancel();
								}
							}

						});
						put2HasBuyShopsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed() {
				AyLog.d("新订单接口", "onFailed");
			}
		});
		task.execute();
	}
	
	/**
	 *  按店铺分组的购物车商品
	 */
	public List<CartItem> initCartItemList() {
		// Groups cart goods by boothId in order of first appearance, keeping cart order inside
		// each group: booths A, B, A give [A: goods 1 and 3] and [B: goods 2].
		List<CartItem> result = new ArrayList<CartItem>();
		
		if (shops==null||shops.size()==0) {
			return result;
		}
		
		List<String> ids = new ArrayList<String>();
		for (Goods goods : shops) {
			String boothId = goods.getBoothId();
			if (!ids.contains(boothId )) {
				ids.add(boothId);
			}
		}
		
		for (String id : ids) {
			CartItem item = new CartItem();
			for (Goods goods : shops) {
				String boothIds = goods.getBoothId();
				if (boothIds.equals(id)) {
					item.boothId = boothIds;
					item.boothName = goods.getBoothName();
					item.goodsList.add(goods);
				}
			}

			result.add(item);
		}
		return result;
	}

}
