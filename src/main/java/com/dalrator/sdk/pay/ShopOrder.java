/*
 * Turns a JSON array of order records into ShopOrder objects and maps each order's numeric status,
 * payment and delivery codes to Chinese display labels. getShopOrdersFromJsonResult reads each
 * record key by key through the setters and keeps only records that produced an order key. Status
 * labels come from three per-instance maps that are filled on each lookup from the int constants
 * at the bottom. getCreateTimeDate formats the stored createTime, a count of epoch seconds,
 * through getStrTime.
 */
package com.dalrator.sdk.pay;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车订单类
 */
public class ShopOrder {

	/**
	 * Primitive fields stay 0 when the JSON record lacks their key, so 0 also means absent.
	 */
	int id;
	String orderKey;
	/**
	 * Boxed, so it stays null when the record has no "totalMoney" key.
	 */
	Double totalMoney;
	/**
	 * One of the status constants declared at the bottom, used as the key into the three label
	 * maps.
	 */
	int orderStatus;
	String yundanNum;
	/**
	 * Filled from the JSON key "express", not "kuaidiCompany".
	 */
	String kuaidiCompany;
	/**
	 * Epoch seconds kept as text, for example "1291778220", and converted by getStrTime.
	 */
	String createTime;

	String phone;
	String address;
	int payment; // 支付方式 1支付宝快捷支付 2银联支付
	String tradeNo; // 交易号
	int deliveryAt; // 配送日 1-周末配送 2-工作日配送 3-工作日或周末配送
	int invoiceType; // 发票类型
	String invoiceTitle; // 发票抬头
	String consignee; // 收货人
	/**
	 * Stays null unless the record carries a "detail" string.
	 */
	List<Goods> currentGoodsList;// 商品列表

	/**
	 * Each optional key is copied only when present. A JSONException from any field stops the
	 * whole loop, so the orders parsed before it are still returned. Input that is not an array
	 * gives an empty list.
	 */
	public static List<ShopOrder> getShopOrdersFromJsonResult(String jsonStr) {
		List<ShopOrder> result = new ArrayList<ShopOrder>();

		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0, size = ja.length(); i < size; i++) {
				// Assumes every array element is a JSON object.
				JSONObject jo = (JSONObject) ja.opt(i);
				ShopOrder order = new ShopOrder();

				if (jo.has("id")) {
					int id = jo.getInt("id");
					order.setId(id);
				}
				if (jo.has("orderKey")) {
					String orderKey = jo.getString("orderKey");
					order.setOrderKey(orderKey);
				}
				if (jo.has("totalMoney")) {
					double money = jo.getDouble("totalMoney");
					order.setTotalMoney(money);
				}
				if (jo.has("orderStatus")) {
					int orderStatus = jo.getInt("orderStatus");
					order.setOrderStatus(orderStatus);
				}
				if (jo.has("express")) {
					String kuaidiCompany;
					kuaidiCompany = jo.getString("express");
					// A value read as the text "null" is replaced by a readable placeholder.
					if (kuaidiCompany.equals("null")) {
						kuaidiCompany = "无快递公司";
					}
					order.setKuaidiCompany(kuaidiCompany);
				}
				if (jo.has("yundanNum")) {
					String yundanNum = "";
					// Only this field tolerates a read failure: if getString throws, yundanNum
					// keeps the empty string, and the order is still built.
					try {
						yundanNum = jo.getString("yundanNum");
						if ("null".equals(yundanNum)) {
							yundanNum = "未提供";
						}
					} catch (Exception e) {
						if ("null".equals(yundanNum)) {
							yundanNum = "未提供";
						}
					}
					order.setYundanNum(yundanNum);
				}
				if (jo.has("createTime")) {
					String ctime = jo.getString("createTime");
					order.setCreateTime(ctime);
				}
				if (jo.has("phone")) {
					String phone = jo.getString("phone");
					order.setPhone(phone);
				}
				if (jo.has("payment")) {
					int payment = jo.getInt("payment");
					order.setPayment(payment);
				}
				if (jo.has("address")) {
					String address = jo.getString("address");
					order.setAddress(address);
				}
				if (jo.has("deliveryAt")) {
					int deliver = jo.getInt("deliveryAt");
					order.setDeliveryAt(deliver);
				}
				if (jo.has("invoiceType")) {
					int invoiceType = jo.getInt("invoiceType");
					order.setInvoiceType(invoiceType);
				}
				if (jo.has("invoiceTitle")) {
					String invoiceTitle = jo.getString("invoiceTitle");
					order.setInvoiceTitle(invoiceTitle);
				}
				if (jo.has("consignee")) {
					String consignee = jo.getString("consignee");
					order.setConsignee(consignee);
				}
				if (jo.has("tradeNo")) {
					String tradeNo = jo.getString("tradeNo");
					order.setTradeNo(tradeNo);
				}
				// The goods list arrives as a nested JSON string and is parsed by Goods.
				if (jo.has("detail")) {
					String detailJsonStr = jo.getString("detail");
					order.setCurrentGoodsList(Goods
							.getGoodsListFromJson(detailJsonStr));
				}
				
				// Records without "orderKey" are dropped even if other fields were read.
				if(order.getOrderKey() != null){
					result.add(order);					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Converts epoch seconds to local time text. For example, "1291778220" becomes 1291778220000
	 * ms and is formatted in the JVM default time zone as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = "";
		// Empty input returns an empty string instead of reaching Long.valueOf, which would throw
		// on non-numeric text.
		if (cc_time.equals("")) {
			return re_StrTime;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The map is created once per instance but refilled on every lookup. It has no entry for
	 * uninstallStates, so that status yields null here.
	 */
	private void initStates_Bottom_Map() {
		if (states_Bottom_Map == null) {
			states_Bottom_Map = new HashMap<Integer, String>();
		}
		states_Bottom_Map.put(noPayForGoods, "去付款");
		states_Bottom_Map.put(hasPay, "提醒商家发货");
		states_Bottom_Map.put(hasSendGoodsStates, "确认收货");
		states_Bottom_Map.put(finishStates, "查看订单");
		states_Bottom_Map.put(returnIngStates, "申请退货中");
		states_Bottom_Map.put(dealReturnStates, "办理退货中");
		states_Bottom_Map.put(finishReturnStates, "完成退货");
	}

	/**
	 * Labels for the secondary action button; unlike the bottom map, this one covers
	 * uninstallStates.
	 */
	private void initStates_Next_Map() {
		if (states_Next_Map == null) {
			states_Next_Map = new HashMap<Integer, String>();
		}
		states_Next_Map.put(noPayForGoods, "取消订单");
		states_Next_Map.put(hasPay, "退款/退货");
		states_Next_Map.put(hasSendGoodsStates, "无");
		states_Next_Map.put(finishStates, "退款/退货");
		states_Next_Map.put(returnIngStates, "已申请退货");
		states_Next_Map.put(dealReturnStates, "办理退货中");
		states_Next_Map.put(finishReturnStates, "完成退货");
		states_Next_Map.put(uninstallStates, "安装完成");
	}

	/**
	 * Full status names, covering statuses 1 through 8.
	 */
	private void initStatesMap() {
		if (statesMap == null) {
			statesMap = new HashMap<Integer, String>();
		}
		statesMap.put(noPayForGoods, "未付款");
		statesMap.put(hasPay, "已支付");
		statesMap.put(hasSendGoodsStates, "已发货");
		statesMap.put(finishStates, "完成");
		statesMap.put(returnIngStates, "申请退货中");
		statesMap.put(dealReturnStates, "办理退货中");
		statesMap.put(finishReturnStates, "完成退货");
		statesMap.put(uninstallStates, "未安装");
	}

	/**
	 * Returns null for any status without an entry, such as allOrder or hasCancle.
	 */
	public String getBottomOperationWithStates(int states) {
		initStates_Bottom_Map();
		return states_Bottom_Map.get(states);
	}

	public String getConsignee() {
		return consignee;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Works only while createTime holds numeric seconds; a null createTime is not guarded.
	 */
	public String getCreateTimeDate() {
		return getStrTime(createTime);
	}

	public List<Goods> getCurrentGoodsList() {
		return currentGoodsList;
	}

	public int getDeliveryAt() {
		return deliveryAt;
	}

	/**
	 * Unknown or absent delivery codes give an empty string.
	 */
	public String getDeliveryAtString() {
		String result = "";
		switch (deliveryAt) {
		case 1:
			result = "周末配送";
			break;
		case 2:
			result = "工作日配送";
			break;
		case 3:
			result = "工作日或周末配送";
			break;
		default:
			break;
		}
		return result;
	}

	public int getId() {
		return id;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public String getKuaidiCompany() {
		return kuaidiCompany;
	}

	/**
	 * Same lookup as getBottomOperationWithStates but against the secondary-action map.
	 */
	public String getNextOperationWithStates(int states) {
		initStates_Next_Map();
		return states_Next_Map.get(states);
	}

	public String getOrderKey() {
		return orderKey;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Uses this order's own status; hasCancle and allOrder have no entry and return null.
	 */
	public String getOrderStatusString() {
		initStatesMap();
		return statesMap.get(orderStatus);
	}

	public int getPayment() {
		return payment;
	}

	/**
	 * Unlike getDeliveryAtString, an unknown code returns null rather than an empty string.
	 */
	public String getPaymentString() {
		String result = null;
		switch (payment) {
		case 1:
			result = "支付宝快捷支付";
			break;
		case 2:
			result = "银联支付";
			break;
		default:
			break;
		}
		return result;
	}

	public String getPhone() {
		return phone;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getYundanNum() {
		return yundanNum;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCurrentGoodsList(List<Goods> currentGoodsList) {
		this.currentGoodsList = currentGoodsList;
	}

	public void setDeliveryAt(int deliveryAt) {
		this.deliveryAt = deliveryAt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setKuaidiCompany(String kuaidiCompany) {
		this.kuaidiCompany = kuaidiCompany;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setYundanNum(String yundanNum) {
		this.yundanNum = yundanNum;
	}

	/**
	 * 0全部交易
	 */
	public static final int allOrder = 0;
	/**
	 * 1未付款 对应显示 "去付款"
	 */
	public static final int noPayForGoods = 1;
	/**
	 * 2已付款 对应显示 "提醒商家发货"
	 */
	public static final int hasPay = 2;
	/**
	 * 3已发货 对应显示 "确认收货"
	 */
	public static final int hasSendGoodsStates = 3;
	/**
	 * 4完成 对应显示 "查看订单"
	 */
	public static final int finishStates = 4;
	/**
	 * 5申请退货中 对应显示 "申请退货中"
	 */
	public static final int returnIngStates = 5;
	/**
	 * 6办理退货中 对应显示 "办理退货中"
	 */
	public static final int dealReturnStates = 6;
	/**
	 * 7完成退货 对应显示 "完成退货"
	 */
	public static final int finishReturnStates = 7;
	/**
	 * Present in the status and next-action maps but missing from the bottom-action map.
	 */
	public static final int uninstallStates = 8;
	/**
	 * Declared but absent from all three label maps.
	 */
	public static final int hasCancle = 10;

	/**
	 * Per-instance lazily built lookup tables, one per label kind, keyed by the status constants
	 * above.
	 */
	Map<Integer, String> statesMap;
	Map<Integer, String> states_Bottom_Map;
	Map<Integer, String> states_Next_Map;
}
