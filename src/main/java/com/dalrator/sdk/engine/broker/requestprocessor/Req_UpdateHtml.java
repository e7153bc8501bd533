package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Request for the description HTML style (op, sid and type go in the query): the default headers
 * only.
 */
public class Req_UpdateHtml extends Req_DefaultHeader implements HttpParamsBuilderInterface {
}
