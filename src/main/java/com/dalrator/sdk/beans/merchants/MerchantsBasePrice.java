/*
 * Parses a JSON object string into a serializable price record holding floor, ceiling, settlement,
 * regular, special and retail prices plus the special-price window strings. The single static
 * factory reads each key only when it is present, so absent numbers stay 0 and absent strings stay
 * null, while malformed input yields null rather than a partly filled object.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsBasePrice implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 标签
minimumPrice:最低价格
price:原始价格
specialPrice:特价
specialPriceFrom:特价计算开始时间
specialPriceTo:特价计算结束时间
manufacturerRetailPrice:零售价
	 */
	public int id;
	public double minimumPrice;
	public double maximumPrice;
	public double settlementFee;
	
	public double price;
	public double specialPrice;
	public String specialPriceFrom;//开始时间
	public String specialPriceTo;//结束时间
	public double manufacturerRetailPrice;
	
	/**
	 * Returns null for null or empty input and for any JSON error, including a value that cannot
	 * be read as the requested type; for example {"price":"abc"} fails getDouble and the whole
	 * result is dropped, while {"price":"12.5"} reads as 12.5.
	 */
	public static MerchantsBasePrice getMerchantsBasePrice(String mbps) {
		if (null == mbps || (null != mbps && "".equals(mbps))) {
			return null;
		}
		MerchantsBasePrice merchantsBasePrice = new MerchantsBasePrice();
		try {
			JSONObject object = new JSONObject(mbps);
			if (object.has("minimumPrice")) {
				merchantsBasePrice.minimumPrice = object.getDouble("minimumPrice");
			}
			if (object.has("maximumPrice")) {
				merchantsBasePrice.maximumPrice = object.getDouble("maximumPrice");
			}
			if (object.has("settlementFee")) {
				merchantsBasePrice.settlementFee = object.getDouble("settlementFee");
			}
			if (object.has("id")) {
				merchantsBasePrice.id = object.getInt("id");
			}
			if (object.has("price")) {
				merchantsBasePrice.price = object.getDouble("price");
			} else {
				merchantsBasePrice.price = 0;
			}
			if (object.has("specialPrice")) {
				merchantsBasePrice.specialPrice = object.getDouble("specialPrice");
			}
			if (object.has("specialPriceFrom")) {
				merchantsBasePrice.specialPriceFrom = object.getString("specialPriceFrom");
			}
			if (object.has("specialPriceTo")) {
				merchantsBasePrice.specialPriceTo = object.getString("specialPriceTo");
			}
			if (object.has("manufacturerRetailPrice")) {
				merchantsBasePrice.manufacturerRetailPrice = object.getDouble("manufacturerRetailPrice");
			} else {
				merchantsBasePrice.manufacturerRetailPrice = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("获取商品异常", e.getMessage());
			return null;
		}
		return merchantsBasePrice;
	}
}
