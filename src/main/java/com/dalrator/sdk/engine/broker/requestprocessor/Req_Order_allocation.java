/*
 * Builds the JSON body of an order-allocation request and then hands the post to the base class's
 * processHttpParams. The body carries an order number, an operation such as tasks, checkStatus or
 * dealStatus, an accept or refuse status, and a page. Null values are left out of the body, and
 * the page is left out when it equals page_default. The driver flag is computed once in the
 * constructor from the current app's role checks, so it reflects the app state when the request is
 * built, not when it is sent.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Order_allocation extends Req_DefaultHeader {
    public static final String operation_tasks = "tasks";
    public static final String operation_checkStatus = "checkStatus";
    public static final String operation_dealStatus = "dealStatus";
    public static final String status_accept = "accept";
    public static final String status_refuse = "refuse";
    String orderNumber;
    String operation;
    String status;
    String isDriver;
    /**
     * Sentinel meaning no page, so a page value of -1 is never written to the body.
     */
    public static final int page_default = -1;
    int page;

    public Req_Order_allocation(String orderNumber, String operation, String status, int page) {
        this.page = page;
        this.orderNumber = orderNumber;
        this.operation = operation;
        this.status = status;
        isDriver = isDriver();
    }

    /**
     * Returns "no" when any of the three role checks is true and "yes" otherwise, so the result is
     * never null.
     */
    public static String isDriver() {
        if (CurrentApp.cAIsShunfengche_huozhu() || CurrentApp.cAisLvkuang()
                || WuliushijieTools.isHuozhuOnWuliushijie())
            return "no";
        return "yes";
    }

    @Override
    public void processHttpParams(HttpPost post, Long directoryId) {

        JSONObject json = new JSONObject();
        try {
            if (orderNumber != null) {
                json.put("orderNumber", orderNumber);
            }

            if (page != page_default) {
                json.put("page", page);
            }

            json.put("operation", operation);

            if (status != null) {
                json.put("status", status);
            }

            if (isDriver != null) {
                json.put("isDriver", isDriver);
            }

            StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
            post.setEntity(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.processHttpParams(post, directoryId);
    }

}
