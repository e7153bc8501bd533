/*
 * Caches the whole country list as one JSON array string in the app settings, under a fixed key
 * and domain pair, and parses it back into DalratorCountryStates beans. Callers save with
 * saveAllCountryJsonArrayStrToVarSettingDb and read with getAllCountryJsonArrayStrFromVarSetting,
 * which returns null when no setting is found. They then pass that string to the parser.
 */
package com.dalrator.sdk.tools;

import com.dalrator.sdk.beans.DalratorCountryStates;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCountriesTools {

	private static final String matchCountryName = "matchCountryName",
			matchCountryDomain = "matchCountryDomain";

	public static void saveAllCountryJsonArrayStrToVarSettingDb(
			String jsonArrayStr) {

		MousekeTools.getAppSettingHandler().writeSetting(matchCountryName,
				jsonArrayStr, matchCountryDomain);
	}

	public static String getAllCountryJsonArrayStrFromVarSetting() {
		VarSetting setting = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey(matchCountryName, matchCountryDomain);
		if (null != setting)
			return setting.getValue();
		return null;
	}

	public static List<DalratorCountryStates> getCountryStatesListFromJsonArray(
			String jsonArrayStr) {
		List<DalratorCountryStates> countryStatesList = new ArrayList<DalratorCountryStates>();
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				DalratorCountryStates states = new DalratorCountryStates();
				// Each element is cast to a JSON object. Fields that are absent are left unset on
				// the bean instead of causing an error.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				if (jsonObject.has("country"))
					states.setCountry(jsonObject
							.getString("country"));
				if (jsonObject.has("latitude"))
					states.setLatitude(jsonObject
							.getString("latitude"));
				if (jsonObject.has("longitude"))
					states.setLongitude(jsonObject
							.getString("longitude"));
				if (jsonObject.has("countryCode"))
					states.setCountryCode(jsonObject
							.getString("countryCode"));
				if (jsonObject.has("appKey"))
					states.setAppKey(jsonObject
							.getString("appKey"));
				countryStatesList.add(states);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countryStatesList;
	}

}
