/*
 * Turns server responses into income data with two sections, and turns that data back into a JSON
 * string. getZZIncome unwraps the data string of a response envelope, drops a sponsoring entry
 * that is a JSON array, and maps the rest. parseZZ_Income maps an object string that is already
 * unwrapped, such as the output of toJsonStr. Both return null when the input is unusable;
 * getZZIncome also returns null when data is empty or is not a JSON object.
 */
package com.dalrator.sdk.ui.module.zizhuan.income;

import android.text.TextUtils;

import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZ_Income {
	public Affiliattion affiliattion;
	public Sponsoring sponsoring;
	
	
	public static ZZ_Income getZZIncome(String result) {
		BaseNetBean baseNetBean = com.alibaba.fastjson.JSON.parseObject(result, BaseNetBean.class);
		String statGroup;
		if (baseNetBean != null && !TextUtils.isEmpty(baseNetBean.data)) {
			statGroup = baseNetBean.data;
			try {
				JSONObject statGroupJson = new JSONObject(statGroup);
				// Only the object form of sponsoring is kept for mapping; when the array form is
				// removed, the sponsoring field stays null.
				if (statGroupJson.has("sponsoring")) {
					if (MousekeTools.isJsonArrayString(statGroupJson.getString("sponsoring"))) {
						statGroupJson.remove("sponsoring");
					}
				}
				return com.alibaba.fastjson.JSON.parseObject(statGroupJson.toString(), ZZ_Income.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static ZZ_Income parseZZ_Income(String data){
		if (!MousekeTools.isJsonString(data)) {
			return null;
		}
		return com.alibaba.fastjson.JSON.parseObject(data, ZZ_Income.class);
	}
	
	public String toJsonStr(){
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
	
}
