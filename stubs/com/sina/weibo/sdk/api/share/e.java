// Stand-in for the Weibo SDK's IWeiboHandler, under the names its callers use: a_2 is its Response
// callback.
package com.sina.weibo.sdk.api.share;

public interface e {

	interface a_2 {
		void onResponse(c baseResp);
	}
}
