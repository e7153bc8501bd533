/*
 * Reads a server result of the form {"poi":[...]} into located users: each element's user text
 * goes to UserInfo.getUserInfo, and its latitude and longitude become lat and lon.
 * getFriendsNearBy keeps every element, while getWLSJ_DriversNearBy runs the same parse but keeps
 * only users for which isSijiInWLSJ is true.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriverNearBy {
	public UserInfo user;
	public double lat;
	public double lon;

	/**
	 * Never returns null: without a poi array the list is empty, and lat or lon stay 0.0 when a
	 * coordinate key is missing.
	 */
	public static List<WLSJ_DriverNearBy> getFriendsNearBy(String resultString) {
		List<WLSJ_DriverNearBy> poiBeans = new ArrayList<WLSJ_DriverNearBy>();
		try {
			JSONObject from = new JSONObject(resultString);
			if (from.has("poi")) {
				JSONArray poiArray = from.getJSONArray("poi");
				int length = poiArray.length();
				WLSJ_DriverNearBy bean;
				JSONObject poi;
				for (int i = 0; i < length; i++) {
					bean = new WLSJ_DriverNearBy();
					// A non-object element throws here and ends the loop; the list keeps the beans
					// added before it.
					poi = poiArray.getJSONObject(i);
					if (poi.has("user")) {
						bean.user = UserInfo.getUserInfo(poi.getString("user"));
					}
					if (poi.has("latitude")) {
						bean.lat = poi.getDouble("latitude");
					}
					if (poi.has("longitude")) {
						bean.lon = poi.getDouble("longitude");
					}
					poiBeans.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poiBeans;
	}

	/**
	 * Same walk as getFriendsNearBy, so the same empty-list and partial-list rules apply.
	 */
	public static List<WLSJ_DriverNearBy> getWLSJ_DriversNearBy(String resultString) {
		List<WLSJ_DriverNearBy> poiBeans = new ArrayList<WLSJ_DriverNearBy>();
		try {
			JSONObject from = new JSONObject(resultString);
			if (from.has("poi")) {
				JSONArray poiArray = from.getJSONArray("poi");
				int length = poiArray.length();
				WLSJ_DriverNearBy bean;
				JSONObject poi;
				for (int i = 0; i < length; i++) {
					bean = new WLSJ_DriverNearBy();
					poi = poiArray.getJSONObject(i);
					if (poi.has("user")) {
						bean.user = UserInfo.getUserInfo(poi.getString("user"));
					}
					if (poi.has("latitude")) {
						bean.lat = poi.getDouble("latitude");
					}
					if (poi.has("longitude")) {
						bean.lon = poi.getDouble("longitude");
					}
					// only drivers are kept; entries without a user are skipped
					if (bean.user != null && bean.user.isSijiInWLSJ()) {
						poiBeans.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poiBeans;
	}
}
