// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest, under the name its callers use: a is
// the transaction id, b the message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.a_2;

public class h {

	public String a;
	public a_2 b;
}
