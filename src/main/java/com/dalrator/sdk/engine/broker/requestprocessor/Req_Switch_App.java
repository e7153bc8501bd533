/*
 * Builds the JSON body of a switch-app request and passes the post to the base class's
 * processHttpParams. The body holds the switch flag, the previous app id as oldAppId, and a fixed
 * device type of "1".
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Switch_App extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    boolean flag;
    String appId;

    public Req_Switch_App(boolean flag, String appId) {
        super();
        this.flag = flag;
        this.appId = appId;
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long offsetId) {
        JSONObject json = new JSONObject();
        try {
            json.put("switching", this.flag);
            json.put("oldAppId", this.appId);
            json.put("deviceType", "1");

            StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
            httpPost.setEntity(reqEntity);
        } catch (Exception e) {
            // A failure is both logged and printed, and the post then goes on without this body.
            AyLog.d("Req_Switch_App", "exception:" + e.getMessage());
            e.printStackTrace();
        }
        super.processHttpParams(httpPost, offsetId);
    }

}
