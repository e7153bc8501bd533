// Stand-in for the WeChat SDK's BaseReq: a request the app hands to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** The command type: 2 sends a message, 5 pays. */
	public abstract int getType();

	/** Whether the request carries what WeChat needs; sendReq refuses it otherwise. */
	public abstract boolean checkArgs();
}
