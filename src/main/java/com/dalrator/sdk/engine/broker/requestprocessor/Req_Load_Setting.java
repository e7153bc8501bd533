package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Request for an app's settings (the settings or ayfo URL, the secret key in the query): the
 * default headers carry the app and device, and no body is sent.
 */
public class Req_Load_Setting extends Req_DefaultHeader implements HttpParamsBuilderInterface {
}
