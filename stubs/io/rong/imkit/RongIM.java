// Stand-in for the Rong IM kit's RongIM. No Rong chat server is reachable here and no messages
// pass: connect accepts a token of the server stand-in's form "rong:<user id>" and answers with
// that user (onTokenIncorrect for any other token); the current user, the user cache and the user
// info provider are kept, and a private chat opens the app's rong://<package>/conversation screen,
// as the kit does.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** What the server stand-in puts before the user id in the tokens it gives. */
	private static final String TOKEN_PREFIX = "rong:";

	private static RongIM instance;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;

	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private UserInfo currentUserInfo;
	private boolean messageAttachedUserInfo;

	public static void init(Context context) {
		if (instance == null) {
			instance = new RongIM();
		}
	}

	/** Null until init. */
	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()) {
					callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
				} else {
					callback.onTokenIncorrect();
				}
			}
		});
	}

	/** isCacheUserInfo keeps what the provider answers in the user cache. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public void disconnect() {
		// connect never reaches a server here, so there is no session to close
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
