package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Request for a form upload: the default headers only; the multipart body (form fields and files)
 * is built by MousekeTools.sendUploadFileRequest.
 */
public class Req_UploadFile extends Req_DefaultHeader implements HttpParamsBuilderInterface {
}
