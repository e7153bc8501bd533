/*
 * Builds a Farm from a JSON object string by reading the optional farmSize and userList keys. A
 * missing key leaves 0 or null. On a JSON error the error is printed and the partly filled Farm is
 * still returned, so the result is never null.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong.entity;

import com.dalrator.sdk.beans.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Farm {
	public int farmSize;
	public List<UserInfo> userList;
	
	public static Farm getFarm(String farmStr) {
		Farm farm = new Farm();
		try {
			JSONObject json = new JSONObject(farmStr);
			if (json.has("farmSize")) {
				farm.farmSize = json.getInt("farmSize");
			}
			if (json.has("userList")) {
				// The value goes through JSONArray first, so a value that is not an array throws
				// and userList stays null.
				String userListStr = new JSONArray(json.getString("userList")).toString();
				farm.userList = com.alibaba.fastjson.JSON.parseArray(userListStr, UserInfo.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return farm;
	}
}
