/*
 * Parses the upLevelFriends section of a JSON reply into Shopper records, one per entry. Unlike
 * Client, the entry key is not stored. code and tiedDate come from the entry itself, while
 * creation and sponsorUser come from its nested sponsoredBy object.
 */
package com.dalrator.sdk.ui.module.yuemei.entity;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shopper {
	public String creation; // 这条记录的生成日期
	public String tiedDate;// 和上级绑定的时间
	public String code; // 当前用户绑定上级申请用数字串
	public UserInfo sponsorUser; // 上级用户信息

	/**
	 * Returns an empty list when upLevelFriends is absent; on a JSONException the shoppers parsed
	 * so far are returned.
	 */
	public static List<Shopper> getShoppers(String cloudJson) {
		List<Shopper> result = new ArrayList<Shopper>();
		JSONObject upShoppers;
		try {
			JSONObject jObject = new JSONObject(cloudJson);
			if (jObject.has("upLevelFriends")) {
				upShoppers = new JSONObject(jObject.getString("upLevelFriends"));
				Iterator<String> keys = upShoppers.keys();
				while (keys.hasNext()) {
					Shopper shopper = new Shopper();
					// The key is used only to look up the entry and advance the iterator.
					String upShoper = upShoppers.getString(keys.next());
					JSONObject jsonObj = new JSONObject(upShoper);
					// Each field is set only when its key exists, so a missing one stays null.
					if (jsonObj.has("code")) {
						shopper.code = jsonObj.getString("code");
					}

					if (jsonObj.has("tiedDate")) {
						shopper.tiedDate = jsonObj.getString("tiedDate");
					}

					if (jsonObj.has("sponsoredBy")) {
						String sponsoredBy = jsonObj.getString("sponsoredBy");
						JSONObject jsonObjB = new JSONObject(sponsoredBy);
						if (jsonObjB.has("creation")) {
							shopper.creation = jsonObjB.getString("creation");
						}

						if (jsonObjB.has("sponsorUser")) {

							shopper.sponsorUser = UserInfo
									.getUserInfo(jsonObjB
											.getString("sponsorUser"));

						}
					}

					result.add(shopper);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;

	}
}
