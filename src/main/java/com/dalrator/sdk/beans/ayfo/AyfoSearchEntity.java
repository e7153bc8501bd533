/*
 * Parses a search option object into keyword, distance and interface fields plus the top option
 * menu list.
 */
package com.dalrator.sdk.beans.ayfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoSearchEntity {

	public String keywords;
	public String fixedKeywords; // 固定关键词
	public String distance;
	public String fixedInterface; // 接口名称

	public List<AyfoBoothKeys> TopOptionMenuData;

	/**
	 * Returns null only for null or empty input; otherwise it returns an entity even if the JSON
	 * fails to parse, with the fields after the failure left null. The menu is built with
	 * AyfoBoothKeys.getBoothKeysList, not its OnlyForLazyBoss variant.
	 */
	public static AyfoSearchEntity getSearchEntity(String optionWord) {
		AyfoSearchEntity result = null;
		if (optionWord != null && !"".equals(optionWord)) {
			result = new AyfoSearchEntity();
			try {
				JSONObject obj = new JSONObject(optionWord);

				if (obj.has("keywords"))
					result.keywords = obj.getString("keywords");
				if (obj.has("fixedKeywords"))
					result.fixedKeywords = obj.getString("fixedKeywords");
				if (obj.has("distance"))
					result.distance = obj.getString("distance");
				if (obj.has("fixedInterface"))
					result.fixedInterface = obj.getString("fixedInterface");
				if (obj.has("TopOptionMenuData"))
					result.TopOptionMenuData = AyfoBoothKeys
							.getBoothKeysList(obj
									.getString("TopOptionMenuData"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
