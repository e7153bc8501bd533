/*
 * Turns server order JSON into OrderResponseItem objects, then answers list, label and payment
 * questions about them. getResponseOrders and getOldResponseOrders walk the values of a JSON
 * object and hand each one to getOrderResponseItem, which fills the public fields; an optional
 * OrderDirectory from the envelope is passed on to the cloudDirectory parsing. The role set
 * through setRole decides which products getCurrentBoothProduct returns. The instalment queries
 * all read the downPayments and downPaymentHistoric arrays, and writeHisInfo2Order changes
 * downPaymentHistoric in place, so later queries on the same object see that change.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.neworder.OrderDirectory;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state sits in public fields that getOrderResponseItem fills; a field whose key is absent
 * keeps its Java default (0, false or null).
 */
public class OrderResponseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These four cashTraded values are matched exactly in getOrderStateNameForSuyun, while
	 * isCashPay treats any cashTraded of 100 or more as cash.
	 */
	public static final int cashTradedState = 100;
	public static final int cashTradedState_siji_ok = 101;
	public static final int cashTradedState_user_ok = 110;
	public static final int cashTradedState_all_ok = 111;
	
	public boolean isBeDeleted = false;
	
	public static final int isBuyer = 1;
	public static final int isBooth = 2;//自己是商家
	public static final int isLogistics = 3;
	
	/**
	 * Buyer until setRole changes it; isBuyer() also answers true for the logistics role.
	 */
	private int role = isBuyer;

	public List<ResponseProduct> products;
	/**
	 * One amount per instalment, read by index in getSapeNeedPayMoney, with its length used in
	 * lastPay; it stays null when the key is missing.
	 */
	public JSONArray downPayments;
	/**
	 * Objects that may hold installmentNumber, paidSubtotal, subTotal and step; it stays null when
	 * the key is missing, and writeHisInfo2Order edits or appends entries in place.
	 */
	public JSONArray downPaymentHistoric;
	public String deliveryInformation;
	public String buyerComment;
	public int cashTraded;
	public int id;
	/**
	 * Zero makes canCancel true, and in the state label a value above zero selects the shipping
	 * sub-states instead of the zero-value label.
	 */
	public int supportDate;
	public boolean hasRate = false;
	/**
	 * Keyed by the keys of the "sellers" object; after a successful parse it is an empty map, not
	 * null, when that key is absent.
	 */
	public Map<String, UserInfo> sellers;
	public UserInfo seller;
	public UserInfo buyerInfo;
	public String opinions;
	public String invoiceNumber;
	public String trackingCode;
	public String invoicedDate;
	public String notice;
	public List<OrderNotice> notices;
	public String options;
	public String orderDate;
	public String orderSerialNumber;

	public int orderStatus;// 订单状态 ：是否取消 = 4
	public static final int orderStatus_cancel = 4;
	public int shippingStatus;
	
	/**
	 * Read from a string, so a value that does not parse as an int leaves the default 0.
	 */
	public int pathStep;
	public String tuningComment;
	public String paymentDate;
	public String paymentInformation;
	public String paymentMode;
	public String traderCode;
	public String paymentProvider;
	/**
	 * 213 is also checked by hasShoukuan.
	 */
	public int paymentStatus;// 支付状态：200 未支付，220 已支付
	public String purchasedFrom;
	public String serviceEnd;
	public String serviceStart;
	public int serviceStatus;
	/**completed 已完成  **/
	public static final int complete = 30;
	public double shipping;
	public double subTotal;
	public Merchants merchants;
	public double totalDue;
	public String sysconfigJson;
	private List<OrderByProduct> byProducts;
	private List<OrderByBooth> byBooths;
	/**
	 * Flattened from the booth products of every byBooths entry, and used by
	 * getCurrentBoothProduct to filter products for non-buyer roles.
	 */
	private List<MerchantsProduct> byBoothProducts;
	private List<SuyunSingleAddressInfo> addresses;

	/**
	 * 是否已经评价过商家
	 * 
	 * @return
	 */
	public boolean hasRateTheBooth() {
		// Any one of three signs is enough: the flag, a marker phrase inside the notice text, or a
		// non-empty opinions array.
		if (hasRate) {
			return true;
		}
		if (notice != null && notice.contains("买家已经评价")) {
			return true;
		}
		
		if (getOpinionsSize() > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * A null opinions string counts as 0, and text that is not a JSON array also counts as 0 after
	 * the stack trace is printed.
	 */
	private int getOpinionsSize() {
		String opinion = opinions;
		int length = 0;
		try {
			length = opinion == null ? 0 : new JSONArray(opinion).length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Each value of the top-level object is parsed as one order with no directory. Values that
	 * fail to parse are skipped. If the outer string is malformed the result is empty, and an
	 * exception during the loop keeps the items already added.
	 */
	public static List<OrderResponseItem> getOldResponseOrders(String jsonStr) {
		List<OrderResponseItem> items = new ArrayList<OrderResponseItem>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				OrderResponseItem item = getOrderResponseItem(jsonObj.getString(keys.next()), null);
				if (item != null) {
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Expects an envelope with an optional "directory" and an "orders" object whose values are
	 * single orders. The directory is parsed first so every order can use it for its
	 * cloudDirectory lists.
	 */
	public static List<OrderResponseItem> getResponseOrders(String jsonStr) {
		List<OrderResponseItem> items = new ArrayList<OrderResponseItem>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			OrderDirectory orderDirectory = null;
			if (jsonObj.has("directory")) {
				orderDirectory = OrderDirectory.getOrderDirectory(new JSONObject(jsonObj.getString("directory")));
			}

			if (jsonObj.has("orders")) {
				JSONObject jsonObj2 = new JSONObject(jsonObj.getString("orders"));
				Iterator<String> keys = jsonObj2.keys();
				while (keys.hasNext()) {
					OrderResponseItem item = getOrderResponseItem(jsonObj2.getString(keys.next()), orderDirectory);
					if (item != null) {
						items.add(item);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	
	/**
	 * Returns null when MousekeTools.isJsonString rejects the text, or when a JSONException
	 * escapes the outer block, for example a malformed downPayments array or a non-integer "id".
	 * From pathStep onward a second try swallows any exception and still returns the item, leaving
	 * every later field at its default. For example, a non-numeric "shipping" leaves
	 * shippingStatus, subTotal, totalDue and the cloudDirectory lists unset.
	 */
	public static OrderResponseItem getOrderResponseItem(String jsonStr, OrderDirectory directory) {
		if (!MousekeTools.isJsonString(jsonStr)) {
			return null;
		}
		
		OrderResponseItem orderResponseItem = new OrderResponseItem();

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			if (jsonObj.has("addressJson")) {
				orderResponseItem.setAddresses(SuyunSingleAddressInfo.getAddressList(jsonObj.getString("addressJson")));
			}

			if (jsonObj.has("downPaymentHistoric")) {// 已经交的款
				String downPaymentHistoric = jsonObj.getString("downPaymentHistoric");
				if (downPaymentHistoric == null) {
					downPaymentHistoric = "";
				}
				// An empty string or the literal text "null" becomes an empty array, so later
				// loops see length 0 instead of failing.
				if ("".equals(downPaymentHistoric) || "null".equals(downPaymentHistoric)) {
					orderResponseItem.downPaymentHistoric = new JSONArray();
				} else {
					// Any other text that is not a valid array throws here, and the whole order is
					// dropped as null.
					orderResponseItem.downPaymentHistoric = new JSONArray(downPaymentHistoric);
				}
			}
			
			if (jsonObj.has("downPayments")) {// 每个款需要支付的钱
				String downPayments = jsonObj.getString("downPayments");
				if (downPayments == null) {
					downPayments = "";
				}
				
				if ("".equals(downPayments) || "null".equals(downPayments)) {
					orderResponseItem.downPayments = new JSONArray();
				} else {
					orderResponseItem.downPayments = new JSONArray(downPayments);
				}
			}

			if (jsonObj.has("itemsJson")) {
				orderResponseItem.products = ResponseProduct.getResponseProducts(jsonObj.getString("itemsJson"));
			}
			
			if (jsonObj.has("buyerComment")) {
				orderResponseItem.buyerComment = jsonObj.getString("buyerComment");
			}
			
			if (jsonObj.has("deliveryInformation")) {
				orderResponseItem.deliveryInformation = jsonObj.getString("deliveryInformation");
			}
			
			if (jsonObj.has("cashTraded")) {
				orderResponseItem.cashTraded = jsonObj.getInt("cashTraded");
			}
			
			if (jsonObj.has("id")) {
				orderResponseItem.id = jsonObj.getInt("id");
			}
			
			if (jsonObj.has("supportDate")) {
				// A non-integer value gives 0 here instead of dropping the order.
				int supportDate = 0;
				try {
					supportDate = jsonObj.getInt("supportDate");
				} catch (Exception e) {
				}
				orderResponseItem.supportDate = supportDate;
			}

			if (jsonObj.has("sellers")) {
				JSONObject sellersJsonObject = new JSONObject(jsonObj.getString("sellers"));
				orderResponseItem.sellers = new HashMap<String, UserInfo>();
				Iterator<String> keys = sellersJsonObject.keys();
				while (keys.hasNext()) {
					String sellerId = keys.next();
					UserInfo sellerInfo = UserInfo.getUserInfo(sellersJsonObject.getString(sellerId));
					// seller ends up as the first entry returned by the key iterator, so which
					// seller it is depends on the key order of the JSONObject.
					if (orderResponseItem.seller == null) {
						orderResponseItem.seller = sellerInfo;
					}
					orderResponseItem.sellers.put(sellerId, sellerInfo);
				}
			}else{
				// An empty map keeps later reads of sellers from needing a null check.
				orderResponseItem.sellers = new HashMap<String, UserInfo>();
			}
			if (jsonObj.has("buyerInfo")) {
				orderResponseItem.buyerInfo = UserInfo.getUserInfo(jsonObj.getString("buyerInfo"));
			}
			if (jsonObj.has("opinions")) {
				orderResponseItem.opinions = jsonObj.getString("opinions");
			}
			if (jsonObj.has("invoiceNumber")) {
				orderResponseItem.invoiceNumber = jsonObj.getString("invoiceNumber");
			}
			if (jsonObj.has("trackingCode")) {
				orderResponseItem.trackingCode = jsonObj.getString("trackingCode");
			}
			if (jsonObj.has("invoicedDate")) {
				orderResponseItem.invoicedDate = jsonObj.getString("invoicedDate");
			}
			if (jsonObj.has("notice")) {
				orderResponseItem.notice = jsonObj.getString("notice");
				// The raw notice string is kept as well, because hasRateTheBooth searches it for
				// text.
				orderResponseItem.notices = OrderNotice.getOrderNotices(orderResponseItem.notice);
			}
			if (jsonObj.has("options")) {
				orderResponseItem.options = jsonObj.getString("options");
			}
			if (jsonObj.has("orderDate")) {
				orderResponseItem.orderDate = jsonObj.getString("orderDate");
			}
			
			if (jsonObj.has("orderSerialNumber")) {
				orderResponseItem.orderSerialNumber = jsonObj.getString("orderSerialNumber");
			}
			
			if (jsonObj.has("orderStatus")) {
				orderResponseItem.orderStatus = jsonObj.getInt("orderStatus");
			}
			
			// Failures from here to the end are swallowed silently: the item is returned with
			// whatever fields were already set.
			try {
				if (jsonObj.has("pathStep")) {
					int pathStepValue = 0;
					String pathStepStr = jsonObj.getString("pathStep");
					try {
						pathStepValue = Integer.parseInt(pathStepStr);
					} catch (Exception e) {
					}
					// Only a non-zero parse result is stored.
					if (pathStepValue != 0) {
						orderResponseItem.pathStep = pathStepValue;
					}
				}
				
				if (jsonObj.has("tuningComment")) {
					orderResponseItem.tuningComment = jsonObj.getString("tuningComment");
				}
				
				if (jsonObj.has("paymentDate")) {
					orderResponseItem.paymentDate = jsonObj.getString("paymentDate");
				}
				
				if (jsonObj.has("paymentInformation")) {
					orderResponseItem.paymentInformation = jsonObj.getString("paymentInformation");
				}
				
				if (jsonObj.has("paymentMode")) {
					orderResponseItem.paymentMode = jsonObj.getString("paymentMode");
				}
				
				if (jsonObj.has("traderCode")) {
					orderResponseItem.traderCode = jsonObj.getString("traderCode");
				}
				
				if (jsonObj.has("paymentProvider")) {
					orderResponseItem.paymentProvider = jsonObj.getString("paymentProvider");
				}
				
				if (jsonObj.has("paymentStatus")) {
					orderResponseItem.paymentStatus = jsonObj.getInt("paymentStatus");
				}
				
				if (jsonObj.has("purchasedFrom")) {
					orderResponseItem.purchasedFrom = jsonObj.getString("purchasedFrom");
				}
				
				if (jsonObj.has("serviceEnd")) {
					orderResponseItem.serviceEnd = jsonObj.getString("serviceEnd");
				}
				
				if (jsonObj.has("serviceStart")) {
					orderResponseItem.serviceStart = jsonObj.getString("serviceStart");
				}
				
				if (jsonObj.has("serviceStatus")) {
					// Like supportDate and shippingStatus, a non-integer status becomes 0; for
					// serviceStatus that means hasCompleted is false.
					int serviceStatus = 0;
					try {
						serviceStatus = jsonObj.getInt("serviceStatus");
					} catch (Exception e) {
					}
					orderResponseItem.serviceStatus = serviceStatus;
				}
				
				if (jsonObj.has("shipping")) {
					orderResponseItem.shipping = jsonObj.getDouble("shipping");
				}

				if (jsonObj.has("shippingStatus")) {
					int shippingStatus = 0;
					try {
						shippingStatus = jsonObj.getInt("shippingStatus");
					} catch (Exception e) {
					}
					orderResponseItem.shippingStatus = shippingStatus;
				}

				if (jsonObj.has("subTotal")) {
					orderResponseItem.subTotal = jsonObj.getDouble("subTotal");
				}
				
				// Has its own try, so a bad booth object leaves merchants null without stopping
				// the fields after it.
				if (jsonObj.has("supportOptions")) {
					try {
						JSONObject subJsonObject = new JSONObject(jsonObj.getString("supportOptions"));
						if (subJsonObject.has("booth")) {
							String merchantsStr = subJsonObject.getString("booth");
							orderResponseItem.merchants = Merchants.getMerchants(new JSONObject(merchantsStr));
						}
					} catch (Exception e) {
					}
				}

				if (jsonObj.has("totalDue")) {
					double totalDueVaule = 0;
					try {
						totalDueVaule = jsonObj.getDouble("totalDue");
					} catch (Exception e) {
					}
					orderResponseItem.totalDue = totalDueVaule;
				}
				
				if (jsonObj.has("sysconfigJson")) {
					orderResponseItem.sysconfigJson = jsonObj.getString("sysconfigJson");
				}

				// The directory from the envelope, or null for old-format orders, is passed to
				// both list builders.
				if (jsonObj.has("cloudDirectory")) {
					JSONObject returnJsonObject = new JSONObject(jsonObj.getString("cloudDirectory"));
					if (returnJsonObject.has("byProduct")) {
						orderResponseItem.setByProducts(OrderByProduct.getOrderByProducts(returnJsonObject.getString("byProduct"), directory));
					}
					if (returnJsonObject.has("byBooth")) {
						List<OrderByBooth> byBooths = OrderByBooth.getOrderByBooths(returnJsonObject.getString("byBooth"), directory);
						orderResponseItem.setByBooths(byBooths);
						
						// Booth products are joined into one list in booth order, duplicates
						// included; booths whose product list is null add nothing.
						if (byBooths != null) {
							List<MerchantsProduct> byBoothProducts = new ArrayList<MerchantsProduct>();
							for (OrderByBooth orderByBooth : byBooths) {
								List<MerchantsProduct> boothProducts = orderByBooth.boothProducts;
								if (boothProducts != null) {
									for (MerchantsProduct merchantsProduct : boothProducts) {
										byBoothProducts.add(merchantsProduct);
									}
								}
							}
							orderResponseItem.setByBoothProducts(byBoothProducts);
						}
					}
				}
				
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The exception message is logged before the order is dropped.
			AyLog.d("TotalDue_", e.getMessage());
			return null;
		}
		
		return orderResponseItem;
	}

	/**
	 * 待付款: orders not completed whose payment is still open (200), in list order.
	 */
	public static List<OrderResponseItem> getOrderItemsNotPay(List<OrderResponseItem> items) {
		List<OrderResponseItem> result = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : items) {
			// hasCompleted is tested first, so completed orders appear here whatever their
			// paymentStatus is.
			if (!item.hasCompleted() && item.paymentStatus == 200) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 已付款: orders not completed that are paid (220), in list order.
	 */
	public static List<OrderResponseItem> getOrderItemsHasPay(List<OrderResponseItem> items) {
		List<OrderResponseItem> result = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : items) {
			if (!item.hasCompleted() && item.paymentStatus == 220) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 待评价: completed orders whose booth has not been rated yet, in list order.
	 */
	public static List<OrderResponseItem> getOrderItemsCanRating(List<OrderResponseItem> items) {
		List<OrderResponseItem> result = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : items) {
			// Calls hasRateTheBooth, which parses opinions again for each item.
			if (item.hasCompleted() && !item.hasRateTheBooth()) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 已完成: completed orders (serviceStatus 30), in list order.
	 */
	public static List<OrderResponseItem> getOrderItemsHasComplete(List<OrderResponseItem> items) {
		List<OrderResponseItem> result = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem item : items) {
			if (item.hasCompleted()) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 按照生成日期来排序
	 */
	public static List<OrderResponseItem> insertOrderByCreatTime(final List<OrderResponseItem> orderResponseItems, boolean order) {
		//滑动排序的次数
		int counttime = orderResponseItems.size();
		// In-place insertion sort on orderDate, where the list is changed and also returned. When
		// order is true, an item moves forward while it is greater than its neighbour, giving
		// newest first. Example with dates [3,1,2]: j=1 makes no swap; at j=2, 2>1 swaps to
		// [3,2,1], then 2>3 fails and the pass stops. When order is false, an item moves forward
		// whenever it is not greater, so equal dates also swap.
		for (int j = 1; j < counttime; j++) {
			for (int i = j; i > 0; i--) {
				if (order) {
					OrderResponseItem orderResponseItem = orderResponseItems.get(i);
					OrderResponseItem orderResponseItem2 = orderResponseItems.get(i - 1);
					// A null element ends the current pass, so it stays where it is and blocks
					// items behind it from moving past it in that pass.
					if (orderResponseItem == null || orderResponseItem2 == null) {
						break;
					}
					if (OrderResponseItem.firstDayuSecond(orderResponseItem, orderResponseItem2)) {
						OrderResponseItem tmp = orderResponseItems.get(i);
						orderResponseItems.set(i, orderResponseItems.get(i - 1));
						orderResponseItems.set(i - 1, tmp);
					} else {
						break;
					}
				} else {
					OrderResponseItem orderResponseItem = orderResponseItems.get(i);
					OrderResponseItem orderResponseItem2 = orderResponseItems.get(i - 1);
					if (orderResponseItem == null || orderResponseItem2 == null) {
						break;
					}
					if (!OrderResponseItem.firstDayuSecond(orderResponseItem, orderResponseItem2)) {
						OrderResponseItem tmp = orderResponseItems.get(i);
						orderResponseItems.set(i, orderResponseItems.get(i - 1));
						orderResponseItems.set(i - 1, tmp);
					} else {
						break;
					}
				}
			}
		}
		return orderResponseItems;
	}

	/**
	 * 第一个orderResponseItem是否大于第二个orderResponseItem
	 */
	private static boolean firstDayuSecond(final OrderResponseItem orderResponseItem, final OrderResponseItem orderResponseItem2) {
		// Both dates are parsed as longs in one try. If the first fails, both stay 0 and the
		// result is false. If only the second fails, es2 stays 0, so any positive first date
		// counts as greater.
		long es = 0;
		long es2 = 0;
		try {
			es = Long.parseLong(orderResponseItem.orderDate);
			es2 = Long.parseLong(orderResponseItem2.orderDate);
		} catch (Exception e) {
		}
		return (es - es2 > 0) ? true : false;
	}
	
	
	public boolean hasShoukuan() {
		return this.paymentStatus == 213;
	}

	public boolean isCashPay() {
		// Every cashTraded state constant is at least 100, so any of them makes the order cash,
		// whatever the trader code is.
		return cashTraded >= 100 || PayModuleItem.payWay_Cash(traderCode);
	}

	public boolean isAliPay() {
		return PayModuleItem.payWay_alipay(traderCode);
	}

	public boolean isWeixinPay() {
		return PayModuleItem.payWay_weixin(traderCode);
	}

	public boolean isYinlianPay() {
		return PayModuleItem.payWay_Yinlian(traderCode);
	}

	public boolean isWalletPay() {
		return PayModuleItem.payWay_wallet(traderCode);
	}

	public boolean hasCompleted() {
		return serviceStatus == complete;
	}

	public boolean hasCanceled() {
		return orderStatus == orderStatus_cancel;
	}

	public boolean canCancel() {
		// Allowed only while supportDate is still 0.
		return supportDate == 0;
	}

	public boolean isBooth() {
		return (role == isBooth);
	}

	public boolean isLogistics() {
		return (role == isLogistics);
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getRole() {
		return role;
	}

	public boolean isBuyer() {
		// Logistics users are grouped with buyers, so they see the full products list.
		return (role == isBuyer || isLogistics());
	}

	/**
	 * Buyers get the products list itself. Other roles get a new list of products whose product id
	 * matches any entry of byBoothProducts, kept in products order and each added once because of
	 * the flag; it is empty when byBoothProducts is null.
	 */
	public List<ResponseProduct> getCurrentBoothProduct(boolean isBuyer) {
		if (isBuyer) {
			return products;
		} else {
			List<ResponseProduct> responseProductsCurrent = new ArrayList<ResponseProduct>();
			if (byBoothProducts != null) {
				for (ResponseProduct item : products) {
					boolean sign = false;
					for (MerchantsProduct boothProduct : byBoothProducts) {
						if (item.product.getId() == boothProduct.getId()) {
							sign = true;
						}
					}
					if (sign) {
						responseProductsCurrent.add(item);
					}
				}
				return responseProductsCurrent;
			} else {
				return responseProductsCurrent;
			}
		}
	}

	public List<ResponseProduct> getResponseProductsByboothProducts(List<MerchantsProduct> boothProducts) {
		List<ResponseProduct> responseProducts = new ArrayList<ResponseProduct>();
		// The nested loop adds an item once for each matching entry, so repeated ids in
		// boothProducts repeat the product in the result.
		for (ResponseProduct item : getCurrentBoothProduct(isBuyer())) {
			for (MerchantsProduct boothProduct : boothProducts) {
				if (boothProduct.getId() == item.product.getId()) {
					responseProducts.add(item);
				}
			}
		}
		return responseProducts;
	}

	/**
	 * Linear search of byProducts by the cloud booth id that returns the first match, or null when
	 * none matches; each compared id is logged.
	 */
	public Merchants getBoothInfoById(String boothId) {
		List<OrderByProduct> byProducts = getByProducts();
		AyLog.d("懒掌柜商家", "boothId => " + boothId);
		for (OrderByProduct orderByProduct : byProducts) {
			Merchants cloudBooth = orderByProduct.cloudBooth;
			String merchantsId = cloudBooth.getId();
			AyLog.d("懒掌柜商家", "merchantsId => " + merchantsId);
			if (merchantsId.equals(boothId)) {
				return cloudBooth;
			}
		}
		return null;
	}

	/**
	 * Labels follow a fixed order of checks: cancelled first, then completed, then the exact
	 * cashTraded states, and only then paymentStatus 200 or 220. Example: orderStatus 4 with
	 * serviceStatus 30 gets the cancelled label. cashTraded 100 with supportDate 5 and
	 * shippingStatus 26 falls in the 25–28 range. A shippingStatus outside 0, 14 and 24–28, or any
	 * unmatched combination, returns the empty string.
	 */
	public static String getOrderStateNameForSuyun(OrderResponseItem order) {
		String stateStr = "";

		int payState = order.paymentStatus;

		int cashtrade = order.cashTraded;

		int supportDate = order.supportDate;

		int shippingState = order.shippingStatus;

		int completeState = order.serviceStatus;

		// 检查是否已经取消
		if (order.orderStatus == OrderResponseItem.orderStatus_cancel) {
			stateStr = "已取消";
		} else if (completeState == OrderResponseItem.complete) {
			// A completed order is split again by paymentStatus 213 through hasShoukuan.
			stateStr = order.hasShoukuan() ? "已收款" : "已完成";
		} else if (cashtrade == cashTradedState) {
			if (supportDate > 0) {
				if (shippingState == 0) {
					stateStr = "已分配";
				} else if (shippingState == 24) {
					stateStr = "取货中";
				} else if (shippingState > 24 && shippingState <= 28) {
					stateStr = "运输中";
				} else if (shippingState == 14) {
					stateStr = "确认中";
				}
			} else {
				stateStr = "分配中";
			}
		} else if (cashtrade == cashTradedState_user_ok) {
			stateStr = "货主已付款";
		} else if (cashtrade == cashTradedState_siji_ok) {
			stateStr = "司机已收款";
		} else if (cashtrade == cashTradedState_all_ok) {
			stateStr = "收款完成";
		} else if (payState == 200) {
			stateStr = "未支付";
		} else if (payState == 220) {
			// Same supportDate and shipping sub-states as the cashTraded 100 branch, now reached
			// for paid orders that match none of the cashTraded states.
			if (supportDate > 0) {
				if (shippingState == 0) {
					stateStr = "已分配";
				} else if (shippingState == 24) {
					stateStr = "取货中";
				} else if (shippingState > 24 && shippingState <= 28) {
					stateStr = "运输中";
				} else if (shippingState == 14) {
					stateStr = "确认中";
				}
			} else {
				stateStr = "分配中";
			}
		}

		return stateStr;
	}

	/**
	 * One parsed history entry; missing keys leave 0 or null.
	 */
	static class DownPaymentHistoric {
		public double paidSubtotal;
		public double subTotal;
		public int step;
		public String installmentNumber;
	}

	/**
	 * Each element is read through optString and parsed again as an object. The first element that
	 * fails ends parsing and returns the entries built so far; a null array throws at length(), is
	 * caught, and gives an empty list.
	 */
	private List<DownPaymentHistoric> getDownPaymentHistorics(final JSONArray downpaymenthistorys) {
		List<DownPaymentHistoric> downPaymentHistorics = new ArrayList<DownPaymentHistoric>();

		try {
			int length = downpaymenthistorys.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = new JSONObject(downpaymenthistorys.optString(i));
				DownPaymentHistoric downPaymentHistoric = new DownPaymentHistoric();

				if (jsonObject.has("step")) {
					downPaymentHistoric.step = jsonObject.getInt("step");
				}

				if (jsonObject.has("installmentNumber")) {
					downPaymentHistoric.installmentNumber = jsonObject.getString("installmentNumber");
				}

				if (jsonObject.has("paidSubtotal")) {
					downPaymentHistoric.paidSubtotal = jsonObject.getDouble("paidSubtotal");
				}

				if (jsonObject.has("subTotal")) {
					downPaymentHistoric.subTotal = jsonObject.getDouble("subTotal");
				}

				downPaymentHistorics.add(downPaymentHistoric);

			}
		} catch (Exception e) {
			return downPaymentHistorics;
		}
		return downPaymentHistorics;
	}

	/**
	 * true代表有支付过款
	 * 
	 * @return
	 */
	public boolean hasPayPart() {
		// True once any instalment is fully paid, meaning paidSubtotal is above 0 and equal to
		// subTotal by exact double comparison; partial payments do not count.
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		for (DownPaymentHistoric downpaymenthistory : downpaymenthistorys) {
			if (downpaymenthistory.paidSubtotal > 0) {
				if (downpaymenthistory.paidSubtotal == downpaymenthistory.subTotal) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * true代表最后一次支付
	 * 
	 * @return
	 */
	public boolean lastPay() {
		// Counts fully paid instalments and is true when exactly one of the downPayments entries
		// is left. Example: 3 entries in downPayments with 2 fully paid gives 2+1 == 3, so true.
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		int totalpayStep = downPayments.length();

		int step = 0;
		for (DownPaymentHistoric downpaymenthistory : downpaymenthistorys) {
			if (downpaymenthistory.paidSubtotal > 0) {
				if (downpaymenthistory.paidSubtotal == downpaymenthistory.subTotal) {
					step++;
				}
			}
		}

		if (step + 1 == totalpayStep) {
			return true;
		}
		return false;
	}

	/**
	 * true表示都没支付
	 * 
	 * @return
	 */
	public boolean payNone() {
		// Exact opposite of hasPayPart for the same history.
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		for (DownPaymentHistoric downpaymenthistory : downpaymenthistorys) {
			if (downpaymenthistory.paidSubtotal > 0) {
				if (downpaymenthistory.paidSubtotal == downpaymenthistory.subTotal) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 将某一期的支付记录写入订单
	 */
	public void writeHisInfo2Order(String st, double paidSubtotal) {
		// Updates every entry whose installmentNumber equals st, or appends a new entry when none
		// matched. The subTotal written is half the order subTotal, divided with a scale argument
		// of 2; for example a subTotal of 100 stores 50.0. A JSONException stops the scan, and the
		// method then appends unless a match was already found.
		int length = downPaymentHistoric.length();
		boolean contains = false;

		double step = DoubleOperationUtil.div(subTotal, 2.0, 2);

		for (int i = 0; i < length; i++) {
			try {
				JSONObject jsonObject = downPaymentHistoric.getJSONObject(i);
				if (jsonObject.has("installmentNumber") && jsonObject.getString("installmentNumber").equals(st)) {
					jsonObject.put("paidSubtotal", paidSubtotal);
					jsonObject.put("subTotal", step);
					contains = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		if (!contains) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("installmentNumber", st);
				jsonObject.put("paidSubtotal", paidSubtotal);
				jsonObject.put("subTotal", step);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			downPaymentHistoric.put(jsonObject);
		}
	}

	/** 获取已支付款项 */
	public double getHasPayMoney() {
		// Adds paidSubtotal over all history entries, partial ones included, through
		// DoubleOperationUtil.add.
		double payMoney = 0;
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		for (DownPaymentHistoric downpaymenthistory : downpaymenthistorys) {
			try {
				payMoney = DoubleOperationUtil.add(payMoney, downpaymenthistory.paidSubtotal);
			} catch (Exception e) {
				break;
			}
		}

		return payMoney;
	}

	/**获取还需支付款项*/
	public double getSapeNeedPayMoney() {

		// With no history it returns the first downPayments amount. Otherwise the first entry with
		// paidSubtotal 0 returns its own subTotal. If every entry has a non-zero paidSubtotal,
		// step ends at length-1 and is then raised by one, so it reads downPayments at index
		// length; two such entries read downPayments[2]. Any exception, such as an index past the
		// end or a null array, returns 0.
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		int step = 0;
		int length = downpaymenthistorys.size();
		double needPayMoney = 0;
		try {
			if (length == 0) {
				// 第一次 没有分期记录 需要支付的第一步的款项
				needPayMoney = downPayments.getDouble(0);
			} else {
				for (int i = 0; i < length; i++) {
					DownPaymentHistoric downpaymenthistory = downpaymenthistorys.get(i);
					if (downpaymenthistory.paidSubtotal == 0) {
						return downpaymenthistory.subTotal;
					} else {
						step = i;
					}
				}
				if (step != length) {
					step+= 1;
				}
				needPayMoney = downPayments.getDouble(step);
			}
		} catch (Exception e) {
		}

		return needPayMoney;
	}

	/***获取待支付的分期单号*/
	public String getNeedPayOrderNumber() {
		// Installment number of the first history entry with paidSubtotal 0, or null when every
		// entry has some payment or there is no history.
		List<DownPaymentHistoric> downpaymenthistorys = getDownPaymentHistorics(downPaymentHistoric);
		int length = downpaymenthistorys.size();
		for (int i = 0; i <length ; i++) {
			DownPaymentHistoric downpaymenthistory = downpaymenthistorys.get(i);
			if (downpaymenthistory.paidSubtotal == 0) {
				return downpaymenthistory.installmentNumber;
			}
		}
		return null;
	}
	

	public void setAddresses(List<SuyunSingleAddressInfo> addresses) {
		this.addresses = addresses;
	}

	public List<SuyunSingleAddressInfo> getAddresses() {
		return addresses;
	}

	/**
	 * True only when some opinion has a ratedUserId equal to the driver's id. A null opinions
	 * string is read as an empty array. If an element is not an object, the entries parsed before
	 * it are still checked.
	 */
	public boolean hasRateTheDriver(UserInfo userInfoOfDriver) {
		if (userInfoOfDriver == null) {
			return false;
		}
		List<RateState> rateStates = new ArrayList<RateState>();
		try {
			JSONArray jsonArray = new JSONArray(opinions == null ? "[]" : opinions);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				RateState rateState = new RateState();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("userId")) {
					rateState.userId = jsonObject.getString("userId");
				}
				if (jsonObject.has("ratedUserId")) {
					rateState.ratedUserId = jsonObject.getString("ratedUserId");
				}
				rateStates.add(rateState);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Opinions without a ratedUserId leave that field null, and such entries never match.
		if (rateStates.size() == 0) {
			return false;
		} else {
			boolean sign = false;
			for (RateState rateState : rateStates) {
				if (rateState.ratedUserId != null && rateState.ratedUserId.equals(userInfoOfDriver.getId())) {
					sign = true;
					break;
				}
			}
			if (sign) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Holds the two ids read from one opinion entry.
	 */
	class RateState {
		String userId;
		String ratedUserId;
	}

	public void setByProducts(List<OrderByProduct> byProducts) {
		this.byProducts = byProducts;
	}
	
	public List<OrderByProduct> getByProducts() {
		return byProducts;
	}
	
	public void setByBooths(List<OrderByBooth> byBooths) {
		this.byBooths = byBooths;
	}
	
	public List<OrderByBooth> getByBooths() {
		return byBooths;
	}
	
	public void setByBoothProducts(List<MerchantsProduct> byBoothProducts) {
		this.byBoothProducts = byBoothProducts;
	}
	
	public List<MerchantsProduct> getByBoothProducts() {
		return byBoothProducts;
	}

	/**
	 * In the driver mode reported by SanjinxingTools it shows the buyer. Otherwise it shows the
	 * parsed seller, or falls back to the cloud author of the first product; if products is null
	 * or empty, the exception is swallowed and null is returned.
	 */
	public UserInfo getShowUserInOrderDetailsOfSanjinxing() {
		UserInfo result = null;
		if (SanjinxingTools.isDriverInSanjinxing()) {
			result = buyerInfo;
		} else {
			if (seller == null) {
				try {
					result = products.get(0).product.getCloudAuthor();
				} catch (Exception e) {
				}
			} else {
				result = seller;
			}
		}
		return result;
	}

}
