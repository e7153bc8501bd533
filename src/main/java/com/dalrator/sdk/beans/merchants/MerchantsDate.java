/*
 * Parses a JSON object holding a date string, a timezone type and a timezone name into three
 * string fields; null or empty input and malformed JSON give null, while missing keys leave their
 * fields null.
 */
package com.dalrator.sdk.beans.merchants;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsDate {
	/**
	 * date："2014-12-08 11:41:42",
timezone_type:3,
timezone:"Asia/Shanghai"
	 */
	public String date;
	public String timezone_type;
	public String timezone;
	
	public static MerchantsDate getMerchantsDate(String str) {
		if (null == str || (null != str && "".equals(str))) {
			return null;
		}
		MerchantsDate merchantsDate = new MerchantsDate();
		try {
			JSONObject object = new JSONObject(str);
			if (object.has("date")) {
				merchantsDate.date = object.getString("date");
			}
			if (object.has("timezone_type")) {
				merchantsDate.timezone_type = object.getString("timezone_type");
			}
			if (object.has("timezone")) {
				merchantsDate.timezone = object.getString("timezone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return merchantsDate;
	}
}
