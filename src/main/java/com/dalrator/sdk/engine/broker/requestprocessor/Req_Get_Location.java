/*
 * Builds a JSON POST body with the session credential, order number, user id, transporter id and
 * app key, then adds the default headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Get_Location extends Req_DefaultHeader {
    String orderNumber;
    String userId;
    String transporterId;

    public Req_Get_Location(String orderNumber, String userId, String transporterId) {
        super();
        this.orderNumber = orderNumber;
        this.userId = userId;
        this.transporterId = transporterId;
    }

    @Override
    public void processHttpParams(HttpPost postRequ, Long transactionID) {

        // Under org.json, a null field is left out rather than sent. Any exception is printed and
        // leaves the body unset, while the headers are still added at the end.
        JSONObject loginParam = new JSONObject();
        try {
            loginParam.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
            loginParam.put("orderNumber", orderNumber);
            loginParam.put("userId", userId);
            loginParam.put("transporterId", transporterId);
            loginParam.put("appkey", SpotLiveEngine.SecretKey);

            String postJsonString = loginParam.toString();
            postRequ.setEntity(new StringEntity(postJsonString, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(postRequ, transactionID);
    }

}
