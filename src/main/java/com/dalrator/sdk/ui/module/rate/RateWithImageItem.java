/*
 * Models one rating entry (text, reply, two ratings, images, status and times) and turns a JSON
 * array of such entries into a list.
 */
package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateWithImageItem {

    private String id;
    private List<MerchantsImage> images;
    private String message;
    private String modifyTime;
    /**
     * Boxed so that a missing rating stays null instead of reading as 0.
     */
    private Double priceRating;
    private Double qualityRating;
    private String reply;
    /**
     * Stays 0 when the JSON has no "status".
     */
    private int status;
    private String timestamp;
    private String visitor;

    public RateWithImageItem() {

    }

    /**
     * Builds one item per array element and copies only the keys present, so absent fields stay
     * null, or 0 for status. The list is never null: unparseable input yields an empty list.
     */
    public static List<RateWithImageItem> getRateWithImageItems(String responseString) {
        List<RateWithImageItem> rateWithImageItems = new ArrayList<RateWithImageItem>();
        try {
            JSONArray array = new JSONArray(responseString);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                RateWithImageItem rateWithImageItem = new RateWithImageItem();
                // optJSONObject gives the element at i as an object.
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject.has("id"))
                    rateWithImageItem.setId(jsonObject.getString("id"));
                if (jsonObject.has("images"))
                    rateWithImageItem.setImages(MerchantsImage.getMerchantsImages(jsonObject.getString("images")));
                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    // org.json returns the text "null" for a JSON null, so that is replaced by an
                    // empty string before storing; the same is done for reply.
                    if (message.equals("null"))
                        message = "";
                    rateWithImageItem.setMessage(message);
                }
                if (jsonObject.has("modifyTime"))
                    rateWithImageItem.setModifyTime(jsonObject.getString("modifyTime"));
                if (jsonObject.has("priceRating"))
                    rateWithImageItem.setPriceRating(jsonObject.getDouble("priceRating"));
                if (jsonObject.has("qualityRating"))
                    rateWithImageItem.setQualityRating(jsonObject.getDouble("qualityRating"));
                if (jsonObject.has("reply")) {
                    String reply = jsonObject.getString("reply");
                    if (reply.equals("null"))
                        reply = "";
                    rateWithImageItem.setReply(reply);
                }
                if (jsonObject.has("status"))
                    rateWithImageItem.setStatus(jsonObject.getInt("status"));
                if (jsonObject.has("timestamp"))
                    rateWithImageItem.setTimestamp(jsonObject.getString("timestamp"));
                if (jsonObject.has("visitor"))
                    rateWithImageItem.setVisitor(jsonObject.getString("visitor"));
                // Added only after all fields are read. If a field throws, the catch below ends
                // the loop, and the list holds only the earlier elements; for example, a bad
                // priceRating in the third element returns the first two items.
                rateWithImageItems.add(rateWithImageItem);
            }
        } catch (JSONException e) {
            // Logged and printed only; the partial list is still returned to the caller.
            AyLog.d("RateWithImageItem", e.getMessage());
            e.printStackTrace();
        }
        return rateWithImageItems;
    }

    public String getId() {
        return id;
    }

    public List<MerchantsImage> getImages() {
        return images;
    }

    public String getMessage() {
        return message;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Double getPriceRating() {
        return priceRating;
    }

    public Double getQualityRating() {
        return qualityRating;
    }

    public String getReply() {
        return reply;
    }

    public int getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<MerchantsImage> images) {
        this.images = images;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPriceRating(Double priceRating) {
        this.priceRating = priceRating;
    }

    public void setQualityRating(Double qualityRating) {
        this.qualityRating = qualityRating;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

}
