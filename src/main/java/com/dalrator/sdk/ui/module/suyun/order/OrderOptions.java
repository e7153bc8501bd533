/*
 * Reads a JSON object of cargo-order options, whose keys are Chinese labels, into the string
 * fields of OrderOptions. Each field is set only when its key is present.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOptions {

	/**载货信息：汽车类型*/
	public String carName;

	/**载货信息：起步价*/
	public String baseMoney;

	/**载货信息：特殊需求*/
	public String demand;

	/**载货信息：用车时间*/
	public String time;

	/**载货信息：留言内容*/
	public String message;

	/**载货信息：超里程收费*/
	public String morePrice;

	/**支付方式*/
	public String payWay;

	/**总里程*/
	public String totalDis;

	/**总金额*/
	public String totalMoney;

	/**
	 * 生成OrderOptions
	 * 
	 * @param optionsString
	 * @return
	 */
	public static OrderOptions getOrderOptions(String optionsString) {
		// Null or empty input returns null. A JSON error returns an object holding only the fields
		// read before it, with the rest null.
		OrderOptions orderOptions = null;
		if (optionsString != null && !"".equals(optionsString)) {
			orderOptions = new OrderOptions();
			try {
				JSONObject object = new JSONObject(optionsString);
				if (object.has("总里程")) {
					orderOptions.totalDis = object.getString("总里程");
				}
				if (object.has("总金额")) {
					orderOptions.totalMoney = object.getString("总金额");
				}
				if (object.has("支付方式")) {
					orderOptions.payWay = object.getString("支付方式");
				}
				if (object.has("汽车类型")) {
					orderOptions.carName = object.getString("汽车类型");
				}
				if (object.has("特殊需求")) {
					orderOptions.demand = object.getString("特殊需求");
				}
				if (object.has("用车时间")) {
					orderOptions.time = object.getString("用车时间");
				}
				if (object.has("留言内容")) {
					orderOptions.message = object.getString("留言内容");
				}
				if (object.has("起步价")) {
					orderOptions.baseMoney = object.getString("起步价");
				}
				// morePrice is read from the "超里程费" key, so a payload must use exactly this label
				// for it to be picked up.
				if (object.has("超里程费")) {
					orderOptions.morePrice = object.getString("超里程费");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderOptions;
	}
}
