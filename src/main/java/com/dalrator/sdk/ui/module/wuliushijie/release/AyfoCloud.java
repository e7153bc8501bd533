/*
 * Holds parsed category and attribute-set lists plus a set of public string key constants.
 * getAyfoCloud reads one JSON object and delegates: its categories array goes to
 * AyfoCategorie.getAyfoCategories and its attributeSet array to AyfoAttribute.getAyfoAttributes,
 * which in turn passes each pool to AyfoAttr. Each level catches its own JSONException, so a
 * malformed inner array yields a partial or empty list without stopping its sibling.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoCloud {

	public static final String MM_product_attr = "MStreeAttributes";
	public static final String MM_product_cudu = "MSA11";
	public static final String MM_product_height = "MSA12";
	public static final String MM_product_guanf = "MSA13";
	public static final String MM_product_tuqiu = "MSA14";

	public static final String lazyBoss_product_attr = "LZkeyWordsSet";
	public static final String lazyBoss_product_keyWords_area = "A10";
	public static final String lazyBoss_product_keyWords_second_cate = "A11";

	public static final String address_object = "OBJECT";
	public static final String address_start_attr = "STARTPOINT";
	public static final String address_end_attr = "ENDPOINT";

	public static final String address_name = "NAME";
	public static final String address_street = "STREET";
	public static final String address_street2 = "STREET2";
	public static final String address_phone = "PHONE";
	public static final String address_lat = "LAT";
	public static final String address_lon = "LON";

	public static final String Sanjinxing_startName = "STARTPOINTNAME";// 起点中文地址
	public static final String Sanjinxing_startLat = "STARTPOINTLAT";// 起点 坐标
	public static final String Sanjinxing_startLon = "STARTPOINTLON";// 起点 坐标

	public static final String Sanjinxing_endName = "ENDPOINTNAME";// 终点中文地址
	public static final String Sanjinxing_endlat = "ENDPOINTLAT";// 终点 坐标
	public static final String Sanjinxing_endLon = "ENDPOINTLON";// 终点 坐标

	public static final String Sanjinxing_time = "TIME";// 出发时间
	public static final String Sanjinxing_num = "NUMBEROFPEOPLE";// 乘坐人数

	public static final String Sanjinxing_PostGood = "ORDERINFO";// 物品信息

	/**
	 * The Java literal escapes its backslash, so the runtime value holds a backslash followed by a
	 * slash between the two characters.
	 */
	public static final String lazyBoss_release_product_attr = "零\\/件";
	public static final String lazyBoss_release_product_attr_PRICE = "PRICE";
	public static final String lazyBoss_release_product_attr_WHOLESALE = "SALESTYPE";

	public static final String otherInfo_attr = "OTHERINFO";
	public static final String otherInfo_message = "MESSAGE";
	public static final String otherInfo_carType = "CARTYPE";
	public static final String otherInfo_GoodsValue = "GOODSVALUE";
	public static final String otherInfo_UseTime = "USETIME";
	public static final String otherInfo_Mileage = "MILEAGE";
	public static final String otherInfo_tiji = "VOLUME";

	public List<AyfoCategorie> categories;
	public List<AyfoAttribute> attributeSet;

	/**
	 * Returns null for null, empty or "null" text; otherwise it returns an instance whose lists
	 * stay null when a key is missing or the outer text is not a JSON object.
	 */
	public static AyfoCloud getAyfoCloud(String attrString) {
		if (attrString == null || "".equals(attrString) || "null".equals(attrString))
			return null;
		AyfoCloud ayfoCloud = new AyfoCloud();
		try {
			JSONObject from = new JSONObject(attrString);
			if (from.has("categories")) {
				// The array is read back as text with getString and parsed again by the delegate.
				ayfoCloud.categories = AyfoCategorie.getAyfoCategories(from.getString("categories"));
			}
			if (from.has("attributeSet")) {
				ayfoCloud.attributeSet = AyfoAttribute.getAyfoAttributes(from.getString("attributeSet"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ayfoCloud;
	}

}
