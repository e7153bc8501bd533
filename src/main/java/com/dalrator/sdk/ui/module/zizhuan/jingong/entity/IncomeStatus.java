/*
 * Holds income figures and a farm of users read from a server response. getIncomeStatus unwraps
 * the envelope's data, reads the nested incomeStatus object field by field, and builds the farm
 * with Farm.getFarm. toJsonObject and parse are a matching pair: one stores the fastjson form
 * under incomeStatusItem and the other reads it back.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong.entity;

import com.dalrator.sdk.beans.BaseNetBean;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeStatus {
	public String income0;
	public String income1;
	public String income2;
	public String income3;
	public String income4;
	
	public String incomeBalance;
	public String overallIncome;
	
	public Farm farm;
	
	/**
	 * Never returns null: any exception, including a null envelope or null data, is caught, and
	 * the fields read so far stay set.
	 */
	public static IncomeStatus getIncomeStatus(String result) {
		IncomeStatus incomeStatus = new IncomeStatus();
		try {
			BaseNetBean baseNetBean = com.alibaba.fastjson.JSON.parseObject(result, BaseNetBean.class);
			JSONObject json = new JSONObject(baseNetBean.data);
			// Without an incomeStatus key, every field stays null.
			if (json.has("incomeStatus")) {
				JSONObject incomeStatusJson = new JSONObject(json.getString("incomeStatus"));
				if (incomeStatusJson.has("farm")) {
					String farmJsonStr = incomeStatusJson.getString("farm");
					// Farm.getFarm catches its own JSON errors, so a bad farm value still gives a
					// Farm and the income fields are still read.
					incomeStatus.farm = Farm.getFarm(farmJsonStr);
				}
				if (incomeStatusJson.has("income0")) {
					incomeStatus.income0 = incomeStatusJson.getString("income0");
				}
				if (incomeStatusJson.has("income1")) {
					incomeStatus.income1 = incomeStatusJson.getString("income1");
				}
				if (incomeStatusJson.has("income2")) {
					incomeStatus.income2 = incomeStatusJson.getString("income2");
				}
				if (incomeStatusJson.has("income3")) {
					incomeStatus.income3 = incomeStatusJson.getString("income3");
				}
				if (incomeStatusJson.has("income4")) {
					incomeStatus.income4 = incomeStatusJson.getString("income4");
				}
				
				if (incomeStatusJson.has("incomeBalance")) {
					incomeStatus.incomeBalance = incomeStatusJson.getString("incomeBalance");
				}
				if (incomeStatusJson.has("overallIncome")) {
					incomeStatus.overallIncome = incomeStatusJson.getString("overallIncome");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return incomeStatus;
	}
	
	/**
	 * Reads what toJsonObject wrote; returns null when content has no incomeStatusItem key or
	 * throws JSONException.
	 */
	public static IncomeStatus parse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.has("incomeStatusItem")) {
				String nodeJson = json.getString("incomeStatusItem");
				// The stored value is JSON text held as a string, which fastjson maps back into
				// the fields.
				return com.alibaba.fastjson.JSON.parseObject(nodeJson, IncomeStatus.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public JSONObject toJsonObject(){
		String incomeStatusJson = com.alibaba.fastjson.JSON.toJSONString(this);
		JSONObject incomeStatusObject = new JSONObject();
		try {
			// The object is stored as a JSON string rather than a nested object, which is why
			// parse reads it back with getString.
			incomeStatusObject.put("incomeStatusItem", incomeStatusJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return incomeStatusObject;
	}
	
}
