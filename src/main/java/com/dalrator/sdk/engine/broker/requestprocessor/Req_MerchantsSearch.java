/*
 * Builds the JSON body of a merchant search POST from one of three constructor shapes, then adds
 * the default headers. The keyword form uses asset kind "category" and the priority form uses
 * "booth". The id/tag form sets relation "up" and hides returnBooth. Latitude and longitude are
 * read from the last known location each time a request is sent.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_MerchantsSearch extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    private static final String assetKind_category = "category";
    private static final String assetKind_booth = "booth";

    public static final String type_proximity = "proximity";
    public static final String type_location = "location";
    public static final String type_list = "list";

    public static final int returnBooth_no = 0;
    public static final int returnBooth_yes = 1;

    Long itemId;

    String latitude;
    String longitude;
    /**
     * Only the id/tag constructor keeps this default; the other two take a radius argument.
     */
    int radius = 50000;
    String type;
    String assetKind;
    int maxPriority = 0;

    String idSet;
    String tagSet;

    String onlyHighlySuggested = "1";
    int returnBooth = returnBooth_no;
    String relation;
    String keyWords;
    int page = -1;

    public Req_MerchantsSearch(String keyWords, String type, int radius, int returnBooth, int page) {

        super();
        this.keyWords = keyWords;
        this.type = type;
        this.assetKind = assetKind_category;
        this.returnBooth = returnBooth;
        this.onlyHighlySuggested = "1";
        this.radius = radius;
        this.page = page;
    }

    /**
     * Example: maxPriority 3, page 2, radius 1000 gives returnBooth 0, page 2, the type, the
     * location, radius 1000, assetKind "booth" and maxPriority 3.
     */
    public Req_MerchantsSearch(int maxPriority, String type, int page, int radius) {

        super();
        this.maxPriority = maxPriority;
        this.type = type;
        this.assetKind = assetKind_booth;
        this.onlyHighlySuggested = "1";
        this.page = page;
        this.radius = radius;

    }

    /**
     * Leaves assetKind null, which org.json drops from the body, and leaves page at -1 so it is
     * not sent.
     */
    public Req_MerchantsSearch(String idSet, String tagSet, String type) {
        this.idSet = idSet;
        this.tagSet = tagSet;
        this.type = type;
        this.returnBooth = -1;
        this.relation = "up";
    }

    @Override
    public void processHttpParams(HttpPost postRequ, Long transactionID) {

        latitude = SpotLiveEngine.instance.readLastKnownLocation().getLatitude();
        longitude = SpotLiveEngine.instance.readLastKnownLocation().getLongitude();

        JSONObject params = new JSONObject();
        try {
            if (idSet != null)
                params.put("idSet", idSet);
            if (relation != null)
                params.put("relation", relation);
            if (tagSet != null)
                params.put("tagSet", tagSet);
            // -1 means "omit" for returnBooth and page; maxPriority is sent only when above 0.
            if (returnBooth != -1)
                params.put("returnBooth", returnBooth);
            if (page != -1)
                params.put("page", page);
            // These keys are always put, but a null value drops the key under org.json.
            params.put("type", type);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("radius", radius);
            params.put("assetKind", assetKind);
            if (keyWords != null)
                params.put("keywords", keyWords);
            if (maxPriority > 0)
                params.put("maxPriority", maxPriority);

            String postJsonString = params.toString();

            postRequ.setEntity(new StringEntity(postJsonString, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(postRequ, transactionID);
    }

}
