/*
 * Splits a rating response into its "info" header, parsed by RateBodyInfo, and its "rows" list,
 * parsed by RateWithImageItem.
 */
package com.dalrator.sdk.ui.module.rate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RateBody {

    private RateBodyInfo bodyInfo;
    private List<RateWithImageItem> rows;

    /**
     * Returns null for null or empty input. Otherwise a body is always returned, and a field stays
     * null when its key is missing or when parsing stops at a JSONException.
     */
    public static RateBody getRateBody(String responseString) {
        if (responseString == null || responseString.equals(""))
            return null;
        RateBody body = new RateBody();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("info"))
                body.setBodyInfo(RateBodyInfo.getRateBodyInfo(jsonObject
                        .getString("info")));
            if (jsonObject.has("rows"))
                body.setRows(RateWithImageItem.getRateWithImageItems(jsonObject.getString("rows")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public RateBodyInfo getBodyInfo() {
        return bodyInfo;
    }

    public List<RateWithImageItem> getRows() {
        return rows;
    }

    public void setBodyInfo(RateBodyInfo bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    public void setRows(List<RateWithImageItem> rows) {
        this.rows = rows;
    }

}
