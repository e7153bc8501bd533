// Stand-in for the Weibo SDK's BaseResponse, under the name its callers use: b is the result code
// (0 success, 1 cancelled, 2 failed), c the error message.
package com.sina.weibo.sdk.api.share;

public class c {

	public int b;
	public String c;
}
