// Stand-in for the Rong IM SDK's RongIMClient: the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		/** The chat server cannot be reached. */
		RC_NET_UNAVAILABLE
	}

	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
