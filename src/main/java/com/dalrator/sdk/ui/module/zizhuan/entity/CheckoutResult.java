/*
 * Turns a read-content JSON response into a CheckoutResult. getReadContentResult always returns an
 * object: input that is not JSON gives one with every field null, and a parse error leaves set
 * only the fields read before it. The folder and folderHash arrays and the imageHeader object are
 * kept as org.json values, img is mapped onto ReadContentImg by fastjson, and the other keys are
 * copied as strings. kind, info and infoStr are not filled here.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutResult {
    public String time;
    public String title;
    public String swf;
    public String tag;
    public String url;
    public String kind;
    public JSONObject info;
    public JSONObject infoStr;
    public String vid;
    public JSONArray folder;
    public JSONArray folderHash;
    public JSONObject imageHeader;
    public ReadContentImg img;

    public static CheckoutResult getReadContentResult(String json) {
        CheckoutResult checkoutDetailResult = new CheckoutResult();
        if (MousekeTools.isJsonString(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("folder")) {
                    // Keys are read in this fixed order, and a type mismatch here, such as folder
                    // holding a non-array, throws and leaves every later key unset.
                    checkoutDetailResult.folder = jsonObject.getJSONArray("folder");
                }
                if (jsonObject.has("folderHash")) {
                    checkoutDetailResult.folderHash = jsonObject.getJSONArray("folderHash");
                }
                if (jsonObject.has("imageHeader")) {
                    checkoutDetailResult.imageHeader = jsonObject.getJSONObject("imageHeader");
                }
                if (jsonObject.has("img")) {
                    // The img value is taken as text and parsed again with fastjson, so its small
                    // and large keys map onto the ReadContentImg fields of the same names.
                    checkoutDetailResult.img = JSON.parseObject(jsonObject.getString("img"), ReadContentImg.class);
                }
                if (jsonObject.has("swf")) {
                    checkoutDetailResult.swf = jsonObject.getString("swf");
                }
                if (jsonObject.has("tag")) {
                    checkoutDetailResult.tag = jsonObject.getString("tag");
                }
                if (jsonObject.has("time")) {
                    checkoutDetailResult.time = jsonObject.getString("time");
                }
                if (jsonObject.has("title")) {
                    checkoutDetailResult.title = jsonObject.getString("title");
                }
                if (jsonObject.has("url")) {
                    checkoutDetailResult.url = jsonObject.getString("url");
                }
                if (jsonObject.has("vid")) {
                    checkoutDetailResult.vid = jsonObject.getString("vid");
                }
            } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }

        return checkoutDetailResult;
    }
}
