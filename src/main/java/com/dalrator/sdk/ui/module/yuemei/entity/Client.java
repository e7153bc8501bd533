/*
 * Parses the downLevelFriends section of a JSON reply into Client records, one per key, and checks
 * whether a code already appears among them. Each record's JSON key becomes its myCode, so canBand
 * compares codes against a list that getClients returned.
 */
package com.dalrator.sdk.ui.module.yuemei.entity;

import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	public String myCode;
	public UserInfo tiedUser; // 直系下级用户信息
	public String creation;
	public String tiedDate; // 下级用户填入邀请码的时间

	/**
	 * Returns true when no client's myCode equals code, which includes a null or empty list; a
	 * null code with a non-empty list throws NullPointerException at equals.
	 */
	public static boolean canBand(String code, List<Client> clients) {
		if (clients == null || clients.size() == 0) {
			return true;
		}

		for (Client client : clients) {
			if (code.equals(client.myCode)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Never returns null: a missing section gives an empty list, and a JSONException keeps the
	 * clients added before it and drops the rest.
	 */
	public static List<Client> getClients(String cloudJson) {
		List<Client> result = new ArrayList<Client>();
		JSONObject upShoppers;
		try {
			JSONObject jObject = new JSONObject(cloudJson);
			if (jObject.has("downLevelFriends")) {
				upShoppers = new JSONObject(
						jObject.getString("downLevelFriends"));
				Iterator<String> keys = upShoppers.keys();
				while (keys.hasNext()) {
					Client client = new Client();
					client.myCode = keys.next();
					String upShoper = upShoppers.getString(client.myCode);
					JSONObject jsonObj = new JSONObject(upShoper);
					if (jsonObj.has("creation")) {
						client.creation = jsonObj.getString("creation");
					}

					if (jsonObj.has("tiedDate")) {
						client.tiedDate = jsonObj.getString("tiedDate");
					}

					if (jsonObj.has("tiedUser")) {
						String tiedUser = jsonObj.getString("tiedUser");
						client.tiedUser = UserInfo.getUserInfo(tiedUser);

					}

					result.add(client);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
