/*
 * Parses a JSON string into linked product tags for related, cross-sell and up-sell sets. Each set
 * is read only when its key is present and its value is itself valid JSON. The related and
 * cross-sell sets become lists through getTags, while the up-sell set keeps the string value found
 * under its first key.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.engine.MousekeTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存相关 联合销售和 推荐产品的链接信息
 * 
 */
public class MechantsLinkedTags implements Serializable {

	private static final long serialVersionUID = 1L;
	public static MechantsLinkedTags getMechantsLinkedTags(String str) {
		MechantsLinkedTags mMechantsLinkedTags;
		// Null or empty input returns null; any other string yields an object, even when parsing
		// then fails.
		if ((str == null || (str != null && "".equals(str)))) {
			return null;
		}

		mMechantsLinkedTags = new MechantsLinkedTags();
		try {
			JSONObject jObj = new JSONObject(str);

			if (jObj.has("relatedProductSet")) {
				String relatedProductSet = jObj.getString("relatedProductSet");
				if (MousekeTools.isJsonString(relatedProductSet)) {
					mMechantsLinkedTags.setRelatedTags(getTags(relatedProductSet));
				}
			}
			if (jObj.has("crossSellsProductSet")) {
				String crossSellsProductSet = jObj.getString("crossSellsProductSet");
				if (MousekeTools.isJsonString(crossSellsProductSet)) {
					mMechantsLinkedTags.setCrossSellsTags(getTags(crossSellsProductSet));
				}
			}
			if (jObj.has("upSellsProductSet")) {
				String upSellsProductSet = jObj.getString("upSellsProductSet");
				if (MousekeTools.isJsonString(upSellsProductSet)) {
					JSONObject j_ups = new JSONObject(upSellsProductSet);
					Iterator<String> iterator = j_ups.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// Only a string value is kept; any other type leaves upSellsTags unset.
						Object value = j_ups.get(key);
						if (value instanceof String) {
							mMechantsLinkedTags.upSellsTags = (String) value;
						}
						// The break means only the first key the iterator yields is examined, so
						// with several keys only one value can ever be kept.
						break;
					}
				}
			}
		
		} catch (JSONException e) {
			// A JSON error is printed and the partly filled object is still returned.
			e.printStackTrace();
		}

		return mMechantsLinkedTags;
	}

	/**
	 * Returns a new empty list without reading tagStr, so a present related or cross-sell set
	 * yields an empty list while an absent one leaves the field null.
	 */
	private static List<String> getTags(String tagStr) {
		List<String> list = new ArrayList<String>();
		return list;
	}

	List<String> crossSellsTags;
	List<String> relatedTags;
	public String upSellsTags;

	public List<String> getCrossSellsTags() {
		return crossSellsTags;
	}

	public List<String> getRelatedTags() {
		return relatedTags;
	}

	public void setCrossSellsTags(List<String> crossSellsTags) {
		this.crossSellsTags = crossSellsTags;
	}

	public void setRelatedTags(List<String> relatedTags) {
		this.relatedTags = relatedTags;
	}
}
