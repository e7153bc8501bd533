// Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message to a chat or
// to Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}

		@Override
		public boolean checkArgs() {
			// Only nulls are checked here, unlike the WeChat SDK, which also limits the title,
			// description and thumbnail sizes.
			return message != null && message.mediaObject != null;
		}
	}
}
