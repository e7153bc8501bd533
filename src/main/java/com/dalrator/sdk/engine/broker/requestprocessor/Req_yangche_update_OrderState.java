/*
 * Builds the JSON body of an order-state update for one order, using an operation from the
 * operation_ constants. Optionally it adds a shipment status code, a path step, an in-transit flag
 * and a notice. The constructors record these values and set status to "done" for the service
 * operation. processHttpParams always writes operation and order, and writes each other field only
 * when it is set. setNotice has to be called before processHttpParams for the notice to be
 * included.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_yangche_update_OrderState extends Req_DefaultHeader {
    public static final String operation_shipmentDone = "shipmentDone";
    public static final String operation_service = "service";
    public static final String operation_cancel = "cancel";
    public static final String operation_return = "return";
    public static final String operation_shipmentStep = "shipmentStep";
    public static final String operation_disCard = "discard";
    public static final String operation_shippingBind = "shippingBind";

    /**
     * Status codes passed as shipmentStatus to the second constructor and sent as an integer.
     */
    public static final int SHIPMENT_PAYMENT_STANDBY = 9;
    public static final int SHIPMENT_RELAY_DROP = 15;
    public static final int delivery_Success = 14;
    public static final int SHIPMENT_IN_PREPARATION = 10;
    public static final int SHIPMENT_IN_TRANSIT = 11;
    public static final int SHIPMENT_FIRST_DELIVERY_FAILED = 12;
    public static final int SHIPMENT_2ND_DELVERY_ATTEMPT = 13;
    public static final int SHIPMENT_RETURN_REQUEST = 20;
    public static final int SHIPMENT_RETURN_GRANTED = 21;
    public static final int SHIPMENT_RETURN_IN_TRANSIT = 22;
    public static final int SHIPMENT_RETURN_DONE = 23;
    public static final int SHIPMENT_PICKUP_ON_THE_WAY = 24;
    public static final int SHIPMENT_PICKUP_ON_LOADING_DONE = 26;
    public static final int SHIPMENT_PICKUP_ON_UNLOADING = 27;
    public static final int SHIPMENT_PICKUP_ON_UNLOADING_DONE = 28;
    public static final int SHIPMENT_RETURN_Refuse = 29;
    /**
     * Sentinel for no status change; with this value, shipmentStatus is left out of the body.
     */
    public static final int Default_State = -1;
    /**
     * Values for the inTransit argument, sent as given.
     */
    public static final String inTransit_yes = "yes";
    public static final String inTransit_no = "no";

    String operation;
    String order;
    String status;
    String pathStep;
    String inTransit;
    int wantUpdateState = Default_State;
    String notice;

    /**
     * The operation must not be null, because equals is called on it. Only operation_service gets
     * status "done"; other operations send no status.
     */
    public Req_yangche_update_OrderState(String operation, String order) {
        this.operation = operation;
        this.order = order;
        if (this.operation.equals(operation_service)) {
            status = "done";
        }
    }

    /**
     * Example: operation_shipmentStep with SHIPMENT_IN_TRANSIT, a path step and inTransit_yes
     * sends shipmentStatus 11, the pathStep, inTransit "yes" and no status.
     */
    public Req_yangche_update_OrderState(String operation, String order, int shipmentStatus, String pathStep, String inTransit) {
        this.operation = operation;
        this.order = order;
        if (this.operation.equals(operation_service)) {
            status = "done";
        }
        this.wantUpdateState = shipmentStatus;
        this.pathStep = pathStep;
        this.inTransit = inTransit;
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long offsetId) {
        JSONObject json = new JSONObject();

        try {
            json.put("operation", this.operation);
            json.put("order", this.order);

            if (status != null) {
                json.put("status", this.status);
            }

            if (wantUpdateState != Default_State) {
                json.put("shipmentStatus", this.wantUpdateState);
            }

            if (pathStep != null)
                json.put("pathStep", pathStep);
            if (inTransit != null)
                json.put("inTransit", inTransit);

            if (notice != null) {
                json.put("notice", notice);
            }
            String ii = json.toString();
            StringEntity reqEntity = new StringEntity(ii, HTTP.UTF_8);
            httpPost.setEntity(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base processing runs even if building the body failed.
        super.processHttpParams(httpPost, offsetId);
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

}
