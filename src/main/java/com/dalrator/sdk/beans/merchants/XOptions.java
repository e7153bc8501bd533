/*
 * Turns a JSON object whose keys are group names into a list of option groups. Each group holds a
 * sort order, a limit rule built by LimitRule.getLimitRule, and its options built by
 * Options.getOptions.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XOptions {
	public int sortOrder;
	public String name;
	public LimitRule limitRule;
	public List<Options> options;

	public static List<XOptions> getXOptions(String jsString) {
		List<XOptions> result = new ArrayList<XOptions>();
		// Input rejected by MousekeTools.isJsonString gives an empty list without any parsing.
		if (!MousekeTools.isJsonString(jsString))
			return result;
		try {
			JSONObject js = new JSONObject(jsString);

			Iterator<String> iterator = js.keys();
			while (iterator.hasNext()) {
				String jsKey = iterator.next();
				String strValue = js.getString(jsKey);
				// Each value is read as text and then parsed again as an object, and the nested
				// limitRule and options are likewise passed on as strings.
				JSONObject jsValue = new JSONObject(strValue);
				XOptions xOptions = new XOptions();
				xOptions.name = jsKey;
				if (jsValue.has("sortOrder")) {
					xOptions.sortOrder = jsValue.getInt("sortOrder");
				}

				if (jsValue.has("limitRule")) {
					String tempStr = jsValue.getString("limitRule");
					xOptions.limitRule = LimitRule.getLimitRule(tempStr);
				}

				if (jsValue.has("options")) {
					String optionsJSStr = jsValue.getString("options");
					xOptions.options = Options.getOptions(optionsJSStr);
				}
				result.add(xOptions);
			}
		} catch (JSONException e) {
			// A parse error is logged, and the groups collected before it are returned. sortOrder
			// is stored but the list is not sorted here.
			AyLog.d("XOptions", "XOptions => " + e.getMessage());
		}
		return result;
	}
}
