/*
 * Parses a check-in response text into public fields. getCheckContent returns null when the text
 * is not JSON. Otherwise it returns an object with each key that is present copied over, and
 * gotoUrl and headers are parsed a second time: gotoUrl into gotoUrlJson or gotoUrlArray depending
 * on its shape, and headers into a string map. A parse failure is logged, and the fields set
 * before it are kept.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInResult {
    public static final int err_12 = 12;
    public static final String status_stop = "stop";

    /**
     * Stays 0 when the response has no err key.
     */
    public int err;
    public String gotoUrl;
    public String kind;
    public String msg;
    public String status;
    public String videoUrl;
    public Map<String, String> headers;

    public JSONObject gotoUrlJson;
    public JSONArray gotoUrlArray;

    public static CheckInResult getCheckContent(String detail) {
        CheckInResult checkInResult = null;
        if (MousekeTools.isJsonString(detail)) {
            checkInResult = new CheckInResult();
            try {
                JSONObject jsonObject = new JSONObject(detail);
                if (jsonObject.has("err")) {
                    checkInResult.err = jsonObject.getInt("err");
                }
                if (jsonObject.has("gotoUrl")) {
                    checkInResult.gotoUrl = jsonObject.getString("gotoUrl");
                    // gotoUrl keeps the raw text in every case. The parsed forms are set only when
                    // MousekeTools recognises that text as a JSON object or a JSON array.
                    if (MousekeTools.isJsonString(checkInResult.gotoUrl)) {
                        checkInResult.gotoUrlJson = new JSONObject(checkInResult.gotoUrl);
                    }
                    if (MousekeTools.isJsonArrayString(checkInResult.gotoUrl)) {
                        checkInResult.gotoUrlArray = new JSONArray(checkInResult.gotoUrl);
                    }
                }
                if (jsonObject.has("kind")) {
                    checkInResult.kind = jsonObject.getString("kind");
                }
                if (jsonObject.has("msg")) {
                    checkInResult.msg = jsonObject.getString("msg");
                }
                if (jsonObject.has("status")) {
                    checkInResult.status = jsonObject.getString("status");
                }
                if (jsonObject.has("videoUrl")) {
                    checkInResult.videoUrl = jsonObject.getString("videoUrl");
                }
                if (jsonObject.has("headers")) {
                    // getString also accepts a nested object and returns its JSON text, so headers
                    // may arrive either as an object or as a string that holds one.
                    String headers = jsonObject.getString("headers");
                    if (MousekeTools.isJsonString(headers)) {
                        JSONObject headerJson = new JSONObject(headers);
                        Map<String, String> headerMap = new HashMap<String, String>();
                        // Every value is read with getString, so numbers and booleans are stored
                        // as their text; for example 1 becomes "1".
                        for (Iterator iterator = headerJson.keys(); iterator.hasNext();) {
                            String next = (String) iterator.next();
                            if (headerJson.has(next)) {
                                headerMap.put(next, headerJson.getString(next));
                            }
                        }
                        // The map is assigned only when headers held a JSON object; otherwise
                        // headers stays null.
                        checkInResult.headers = headerMap;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("check-result", "getCheckContent e => " + e.getMessage());
            }
        }
        return checkInResult;
    }
}
