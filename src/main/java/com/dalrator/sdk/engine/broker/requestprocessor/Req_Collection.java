/*
 * Posts a prebuilt JSON string unchanged as the UTF-8 body and then adds the default headers. A
 * null string sends no body, and the headers are added even if building the entity throws.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Req_Collection extends Req_DefaultHeader {
    String postJsonStr;

    public Req_Collection(String postJsonStr) {
        super();
        this.postJsonStr = postJsonStr;
    }

    @Override
    public void processHttpParams(HttpPost postRequ, Long transactionID) {
        try {
            if (postJsonStr != null)
                postRequ.setEntity(new StringEntity(postJsonStr, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(postRequ, transactionID);
    }
}
