/*
 * Parses a JSON array string into SysMessage objects, keeping only entries whose review is
 * non-empty. A null or empty string returns null. A JSON error stops parsing and returns the
 * messages kept so far, so callers must handle both null and a partial list.
 */
package com.dalrator.sdk.ui.module.userinfo;

import com.dalrator.sdk.ui.module.suyun.order.OrderImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMessage {

    public String question;
    public String review;
    public String create;
    public List<OrderImage> images;

    public static List<SysMessage> getSysMessagelist(String sysMsgsString) {
        if (sysMsgsString == null || "".equals(sysMsgsString))
            return null;

        List<SysMessage> sysMsgs = new ArrayList<SysMessage>();

        try {
            JSONArray jsonArray = new JSONArray(sysMsgsString);
            final int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SysMessage sysMessage = new SysMessage();
                if (object.has("create")) {
                    sysMessage.create = object.getString("create");
                }
                if (object.has("question")) {
                    sysMessage.question = object.getString("question");
                }
                if (object.has("review")) {
                    // org.json returns the text "null" for a JSON null value, so both that and a
                    // null result become an empty review, which the filter below then drops.
                    String review = object.getString("review");
                    if (review == null) {
                        review = "";
                    } else if (review.equals("null")) {
                        review = "";
                    }
                    sysMessage.review = review;
                }
                // The images field is read as a string and handed to OrderImage.getOrderImages.
                if (object.has("images")) {
                    sysMessage.images = OrderImage.getOrderImages(object
                            .getString("images"));
                }
                // Only messages that have a review are kept
                if (sysMessage.review != null && !sysMessage.review.equals("")) {
                    sysMsgs.add(sysMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sysMsgs;
    }

}
