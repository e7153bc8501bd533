/*
 * Holds a result code, meant to match HTTP_REQUEST_OK or HTTP_REQUEST_FAILURE, together with the
 * response text; both are set in the constructor and can only be read afterwards.
 */
package com.dalrator.sdk.engine.levelhandler;

public class AyResponse {

	public AyResponse(int resultCode, String content) {
		super();
		this.resultCode = resultCode; 
		this.content = content;
	}

	public static final int HTTP_REQUEST_OK = 0;
	public static final int HTTP_REQUEST_FAILURE = 1;

	private int resultCode;
	private String content;

	public String getContent() {
		return content;
	}

	public int getResultCode() {
		return resultCode;
	}
	
}
