/*
 * Parses a JSON string into a discount limit rule whose type, name and from/to range are all kept
 * as strings.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitRule {
    public String type;
    public String name; // 折扣的名称，eg 约20%off
    public String from; // 介于
    public String to; // 和

    public static LimitRule getLimitRule(String str) {
        LimitRule mLimitRule = null;
        // Non-JSON input returns null; otherwise an object is always returned, with absent keys
        // left null.
        if (!MousekeTools.isJsonString(str)) {
            return mLimitRule;
        }
        AyLog.d("XOptions", "json => " + str);
        try {
            mLimitRule = new LimitRule();
            JSONObject jObj = new JSONObject(str);
            if (jObj.has("type")) {
                mLimitRule.type = jObj.getString("type");
            }
            if (jObj.has("name")) {
                mLimitRule.name = jObj.getString("name");
            }
            if (jObj.has("from")) {
                mLimitRule.from= jObj.getString("from");
            }
            if (jObj.has("to")) {
                mLimitRule.to = jObj.getString("to");
            }
        } catch (JSONException e) {
            // A parse error is only logged, so the partly filled rule is still returned rather
            // than null.
            AyLog.d("XOptions", "LimitRule => " + e.getMessage());
        }
        return mLimitRule;
    }
}
