/*
 * Static helpers for a logistics module. They pick the user's role by comparing the engine's key
 * with fixed constants, and read start and end address fields from a product's inventory attribute
 * sets. They also turn option values and order status codes into display text and build random SKU
 * strings. getAddressListFromProduct calls getSuyunSingleAddressInfo once per end point, and that
 * method calls getResultOfAttr for every field. Missing attributes and unparsable numbers fall
 * back to an empty string, "未填" or 0 rather than throwing, and modifyDriverFree is the only method
 * that sends a network request.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieTools {
	public static String searchTotal = "path";
	/**
	 * These fields are not final, so totalTag keeps the value built at class load even if
	 * searchTotal is reassigned later.
	 */
	public static String totalTag = searchTotal + "=";
	public static String startTag = "s:";
	public static String endTag = "d:";

	public static String searchTotal_sanjinxing = "path_p";
	public static String searchTotal_sanjinxing_driver = "path_d";
	public static String totalTag_sanjinxing = searchTotal_sanjinxing + "=";
	public static String totalTag_sanjinxing_driver = searchTotal_sanjinxing_driver
			+ "=";

	public static boolean isHuozhuOnWuliushijie() {
		// A null SecretKey would throw here rather than return false.
		if (SpotLiveEngine.SecretKey.equals("<SECRET_KEY_69>")) {
			return true;
		}
		return false;
	}

	public static boolean isSijiOnWuliushijie() {
		if (SpotLiveEngine.SecretKey.equals("<SECRET_KEY_70>")) {
			return true;
		}
		return false;
	}

	// ----------------司机认证----------------------
	public static boolean hasRenzheng(UserInfo user) {
		boolean isSiji;
		// A null user counts as not certified instead of throwing.
		if (user == null)
			isSiji = false;
		else
			isSiji = user.isSijiInWLSJ();
		return isSiji;
	}

	// ------------获取起点和终点地址------------
	public static List<SuyunSingleAddressInfo> getAddressListFromProduct(
			MerchantsProduct product) {
		// The list always holds exactly two entries, start then end; a product with neither set
		// still yields two objects with empty strings and 0 coordinates.
		List<SuyunSingleAddressInfo> addressList = new ArrayList<SuyunSingleAddressInfo>();
		SuyunSingleAddressInfo startAddresInfo = WuliushijieTools
				.getSuyunSingleAddressInfo(product, "STARTPOINT");
		SuyunSingleAddressInfo endAddresInfo = WuliushijieTools
				.getSuyunSingleAddressInfo(product, "ENDPOINT");
		addressList.add(startAddresInfo);
		addressList.add(endAddresInfo);
		return addressList;
	}

	private static SuyunSingleAddressInfo getSuyunSingleAddressInfo(
			MerchantsProduct product, String optionsTag) {
		SuyunSingleAddressInfo endAddressInfo = new SuyunSingleAddressInfo();

		String street = "";
		String street2 = "";
		String phone = "";
		String lastname = "";
		double longitude = 0;
		double latitude = 0;
		String object = "";

		// Each getResultOfAttr call rescans every attribute set, so one address costs seven scans.
		street = getResultOfAttr(product, optionsTag, "STREET");
		street2 = getResultOfAttr(product, optionsTag, "STREET2");
		phone = getResultOfAttr(product, optionsTag, "PHONE");
		lastname = getResultOfAttr(product, optionsTag, "NAME");

		String latitudeStr = getResultOfAttr(product, optionsTag, "LAT");
		latitude = 0;
		// A missing "LAT" or "LON" arrives as "" and fails to parse, leaving 0.
		try {
			latitude = Double.parseDouble(latitudeStr);
		} catch (Exception e) {

		}
		String longitudeStr = getResultOfAttr(product, optionsTag, "LON");
		longitude = 0;
		try {
			longitude = Double.parseDouble(longitudeStr);
		} catch (Exception e) {

		}

		object = getResultOfAttr(product, optionsTag, "OBJECT");

		endAddressInfo.street = street;
		endAddressInfo.street2 = street2;
		endAddressInfo.phone = phone;
		endAddressInfo.lastname = lastname;
		endAddressInfo.latitude = latitude;
		endAddressInfo.longitude = longitude;

		endAddressInfo.setProvinceCityDistrictWithStr(object);

		return endAddressInfo;
	}

	// -------------inventory属性获取接口--------
	public static String getResultOfAttr(MerchantsProduct product,
			String attrSetName, String valueTag) {
		// The first set whose name matches and the first value in it whose valueName matches win;
		// later duplicates are ignored, and "" is returned when nothing matches.
		List<MerchantsAttributes> attrs = product.getInventory()
				.getAttributesList();
		int length = attrs.size();
		for (int i = 0; i < length; i++) {
			MerchantsAttributes attrEntity = attrs.get(i);
			String attrSetNameTemp = attrEntity.getAttrSetName();
			if (attrSetNameTemp.equals(attrSetName)) {
				List<MerchantsAttribute> attrList = attrEntity
						.getAttributeList();
				int lengthTemp = attrList.size();
				for (int k = 0; k < lengthTemp; k++) {
					MerchantsAttribute attr = attrList.get(k);
					String valueName = attr.valueName;
					if (valueName.equals(valueTag)) {
						String value = attr.value;
						// Volume gets a unit: "5" becomes "5方", while "0", "" or "2.5" (not an
						// integer) become "未填".
						if (valueTag.equals("VOLUME")) {
							int v = 0;
							try {
								v = Integer.parseInt(value);
							} catch (Exception e) {

							}
							if (v == 0) {
								value = "未填";
							} else {
								value += "方";
							}
						}
						return value;
					}
				}
			}
		}
		return "";
	}

	// ----------获取货位可选参数中的值---------------
	public static String getOptionsValue(String optionsStr, String key) {
		String value = "";
		// Empty input or the literal "null" returns "" before any unit formatting; a null
		// optionsStr would throw.
		if (optionsStr.equals("") || optionsStr.equals("null"))
			return value;
		try {
			JSONObject o = new JSONObject(optionsStr);
			if (o.has(key)) {
				value = o.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 对数量进行处理
		String numStr = MousekeTools.getNumFromString(value);
		// Formatting runs even when JSON parsing failed. Only the weight and volume keys are
		// rewritten: a number string of "3" gives "3吨" or "3方", and 0 or an unparsable string
		// gives "未填"; other keys return the raw value.
		int num = 0;
		try {
			num = Integer.parseInt(numStr);
		} catch (Exception e) {
		}
		if (key.equals("货物重量")) {
			if (num == 0) {
				value = "未填";
			} else {
				value = num + "吨";
			}
		}
		if (key.equals("货物体积")) {
			if (num == 0) {
				value = "未填";
			} else {
				value = num + "方";
			}
		}

		return value;
	}

	// 根据订单各状态获取状态名称
	public static String getOrderStateName(OrderResponseItem item) {
		String state = "";
		int payState = item.paymentStatus;// 支付状态
		int serviceState = item.serviceStatus;// 服务状态
		int shippingState = item.shippingStatus;// 配送状态
		// Checks run by priority: service 30 wins over shipping 15, which wins over the payment
		// codes; any other combination gives "".
		if (serviceState == 30) {
			state = "已完成";

		} else if (shippingState == 15) {
			// shippingStatus == 15 即开始配送
			state = "运输中";

		} else if (payState == 200 || payState == 210) {
			state = "未支付";
		} else if (payState == 220) {
			state = "已支付";

		}
		return state;
	}

	// ---------------------生成sku--------------------------
	public static String getSku() {
		// UUID.toString yields lowercase hex, so after removing dashes and swapping case the SKU
		// is 32 characters of digits and uppercase letters.
		return change(UUID.randomUUID().toString().replace("-", ""));
	}

	public static void modifyDriverFree(Context context,
			BaseTask.ResponseListener listener) {
		Task_Body_JsonEntity netTask = new Task_Body_JsonEntity(context);
		// Nothing is returned; the outcome reaches the caller only through listener.
		netTask.setRequestUrl(ServerConfig.cloudBusyToIdleUrl, null);
		netTask.setResponseListener(listener);
		netTask.execute();
	}

	// 字母大小写互换
	private static String change(String a) {
		char[] ch = new char[a.length()];
		// Only ASCII letters change, by the fixed offset 32 between cases, e.g. 'b' (98) becomes
		// 'B' (66); digits and other characters pass through.
		for (int i = 0; i < a.length(); i++) {
			char temp = a.charAt(i);
			if (temp >= 'a' && temp <= 'z') {
				temp = (char) (temp - 32);
			} else if (temp >= 'A' && temp <= 'Z') {
				temp = (char) (temp + 32);
			}
			ch[i] = temp;
		}

		return new String(ch);
	}

}
