package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Request for the host list (the app name goes in the query): the default headers only.
 */
public class Req_Get_Host extends Req_DefaultHeader implements HttpParamsBuilderInterface {
}
