/*
 * Holds one payment-detail record and turns a JSON string of two-element arrays into a list of
 * records, filling time and name and decoding the name text into a nested ReturnOfChongzhi.
 */
package com.dalrator.sdk.ui.module.wallet.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.ui.module.zizhuan.entity.ReturnOfChongzhi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMentDetails {

	public String time;
	public String name;
	public String orderNumber;
	public String money;
	public ReturnOfChongzhi returnOfChongzhi;

	/**
	 * An unparsable string gives an empty list, and a parse error partway through returns the
	 * records built so far. For example, [["t","{}"],["x"]] gives one record because the
	 * one-element row is skipped.
	 */
	public static List<PayMentDetails> getPayMentList(String alldata) {
		List<PayMentDetails> paymentDetailsList = new ArrayList<PayMentDetails>();
		try {
			JSONArray allList = new JSONArray(alldata);
			for (int i = 0, len = allList.length(); i < len; i++) {
				JSONArray datas = allList.getJSONArray(i);
				PayMentDetails details = new PayMentDetails();
				if (datas.length() == 2) {
					details.time = datas.getString(0);
					details.name = datas.getString(1);
					try {
						// If the name is not a JSON object, returnOfChongzhi stays null, but the
						// record is still added below.
						details.returnOfChongzhi = JSON.parseObject(
								new JSONObject(details.name).toString(),
								ReturnOfChongzhi.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					paymentDetailsList.add(details);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return paymentDetailsList;
	}

}
