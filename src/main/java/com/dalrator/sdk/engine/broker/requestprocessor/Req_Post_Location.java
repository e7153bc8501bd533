/*
 * Sends the device's latitude and longitude as a JSON body, together with the login credential
 * value and the engine's secret key, and then lets the base class finish the post. The coordinates
 * go out exactly as the strings given to the constructor, with no parsing.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Post_Location extends Req_DefaultHeader {

    String latitude;
    String longitude;

    public Req_Post_Location(String latitude, String longitude) {

        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void processHttpParams(HttpPost post, Long appId) {
        JSONObject json = new JSONObject();

        try {
            // The credential and the key are read from static fields at send time; the constructor
            // does not capture them.
            json.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("appkey", SpotLiveEngine.SecretKey);

            String info = json.toString();
            // credential and app key are kept out of the log
            AyLog.d("Req_Post_Location", "latitude:" + latitude + ", longitude:" + longitude);

            StringEntity reqEntity = new StringEntity(info, HTTP.UTF_8);
            post.setEntity(reqEntity);
        } catch (Exception e) {
            // After a failure the post gets no body from this method, but the base processing
            // below still runs.
            e.printStackTrace();

        }

        super.processHttpParams(post, appId);
    }

}
