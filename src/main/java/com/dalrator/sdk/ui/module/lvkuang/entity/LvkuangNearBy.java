/*
 * Turns a JSON response string into a page header (nbRows, total) and a list of nearby drivers,
 * keeping only the "poi" entries whose user passes isChezhuInLvkuang. Null is returned when the
 * input is not JSON or any field fails to parse.
 */
package com.dalrator.sdk.ui.module.lvkuang.entity;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvkuangNearBy {

	public int nbRows;
	public int total;

	public List<WLSJ_DriverNearBy> driverNearBies;

	/**
	 * Fields missing from the JSON keep their defaults: 0 for the counts, and a null list when
	 * there is no "poi" key.
	 */
	public static LvkuangNearBy getLvkuangNearBy(String result) {
		if (MousekeTools.isJsonString(result)) {
			try {
				LvkuangNearBy lvkuangNearby = new LvkuangNearBy();
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("nbRows")) {
					lvkuangNearby.nbRows = jsonObject.getInt("nbRows");
				}
				if (jsonObject.has("total")) {
					lvkuangNearby.total = jsonObject.getInt("total");
				}

				if (jsonObject.has("poi")) {

					// The list is created only when "poi" exists, so an empty "poi" array gives an
					// empty list rather than null.
					lvkuangNearby.driverNearBies = new ArrayList<WLSJ_DriverNearBy>();
					JSONArray jsonArray = jsonObject.getJSONArray("poi");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						WLSJ_DriverNearBy driverNearBy = new WLSJ_DriverNearBy();
						JSONObject jo = jsonArray.getJSONObject(i);
						if (jo.has("user")) {
							driverNearBy.user = UserInfo.getUserInfo(jo
									.getString("user"));
						}
						if (jo.has("latitude")) {
							driverNearBy.lat = jo.getDouble("latitude");
						}
						if (jo.has("longitude")) {
							driverNearBy.lon = jo.getDouble("longitude");
						}
						// Filtering happens after all fields are read, so dropped entries are
						// still fully parsed.
						if (driverNearBy.user.isChezhuInLvkuang()) {
							lvkuangNearby.driverNearBies.add(driverNearBy);
						}
					}
				}

				return lvkuangNearby;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
