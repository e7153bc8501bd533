/*
 * Carries a search's start address, end address and time, converting to and from a flat JSON
 * object with the same three key names.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_SearchAddress {
	public String startAddress;
	public String endAddress;
	public String time;

	public static WLSJ_SearchAddress getWLSJ_SearchAddress(String jsonString) {
		WLSJ_SearchAddress address = new WLSJ_SearchAddress();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json.has("startAddress")) {
				address.startAddress = json.getString("startAddress");
			}
			if (json.has("endAddress")) {
				address.endAddress = json.getString("endAddress");
			}
			if (json.has("time")) {
				address.time = json.getString("time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * JSONObject.put drops a key whose value is null, so unset fields are left out and read back
	 * as null by getWLSJ_SearchAddress.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("startAddress", startAddress);
			json.put("endAddress", endAddress);
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
