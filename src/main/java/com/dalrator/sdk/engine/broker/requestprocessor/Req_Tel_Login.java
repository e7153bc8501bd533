/*
 * Builds the JSON body of a phone login request. It holds the phone number with an optional SMS
 * code and password, plus a nested updateProfileWith object with the contact phone and, if one was
 * set, a user name.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import android.text.TextUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Tel_Login extends Req_DefaultHeader implements HttpParamsBuilderInterface {
    String phone;
    String smsCode;
    String password;

    private String userName;

    public Req_Tel_Login(String phone, String password, String smsCode) {
        this.phone = phone;
        this.password = password;
        this.smsCode = smsCode;
    }

    /**
     * Phone-only form: smsCode and password stay null, so they are left out of the body.
     */
    public Req_Tel_Login(String phone) {
        this.phone = phone;
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long offsetId) {
        JSONObject json = new JSONObject();
        try {
            if (phone != null)
                json.put("phoneNumber", phone);
            if (smsCode != null) {
                json.put("smsCode", smsCode);
            }
            if (password != null) {
                json.put("password", password);
            }
            // The nested object is always added, even when it holds only contactPhone.
            JSONObject jo = new JSONObject();
            jo.put("contactPhone", phone);
            if (!TextUtils.isEmpty(userName)) {
                jo.put("username", userName);
            }
            json.put("updateProfileWith", jo);

            String ii = json.toString();
            StringEntity reqEntity = new StringEntity(ii, HTTP.UTF_8);
            httpPost.setEntity(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(httpPost, offsetId);
    }

    /**
     * Must be called before processHttpParams for the name to be sent; a null or empty name is
     * omitted.
     */
    public void setUserName(String nickName) {
        this.userName = nickName;

    }
}
