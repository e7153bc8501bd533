/*
 * Connects the current user to the RongIM chat SDK and opens private chats. getToken asks the
 * server for a chat token, and only when the rongyun flag is on and a user is logged in; it passes
 * any non-empty token to connect. connect runs only in the main application process. On success it
 * registers the logged-in user's display name and icon with the SDK. It also installs a user-info
 * provider that answers only for the user id that just connected. disconnect and chat act only
 * when RongIM.getInstance() is non-null.
 */
package com.dalrator.sdk.ott;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.ott.rongyun.RongyunToken;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class Rongyun {

	public static void disconnect() {
		if (RongIM.getInstance() != null&&AppFlags.rongyunEnabled) {
			RongIM.getInstance().disconnect();
		}
	}
	
	public static void getToken(final Context context) {
		if(AppFlags.rongyunEnabled){
			if (DalratorLoginAdapter.hasLogin()) {
				Task_Body_JsonEntity task_JsonEntity = new Task_Body_JsonEntity(context);
				task_JsonEntity.setRequestUrl(ServerConfig.openChatRoomUrl, null);
				// The token request is made without showing a progress dialog.
				task_JsonEntity.hideDialog(true);
				task_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String json) {
						RongyunToken openUserInfo = RongyunToken.parseJsonStr(json);
						// A response without a hanlder object, or with an empty token, leaves the
						// client unconnected and reports nothing.
						if (openUserInfo != null && openUserInfo.hanlder != null) {
							String token = openUserInfo.hanlder.token;
							if (!TextUtils.isEmpty(token)) {
								connect(context, token);
							}
						}
					}
		
					@Override
					public void onFailed(String faildMsg) {
					}
				});
				task_JsonEntity.execute();
			}
		}
		
	}

	/**
	 * Not gated on the rongyun flag, so it works whenever the SDK instance exists.
	 */
	public static void chat(Context ctx, String targetUserId, String title) {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().startPrivateChat(ctx, targetUserId, title);
		}
	}
	
	public static void connect(final Context ctx, final String token) {
		// only connect from the main application process
		if (CrashApplication.getInstance().getApplicationInfo().packageName.equals(CrashApplication.getProcessName(ctx))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
				}
				
				@Override
				public void onSuccess(final String userid) {
					// The userid argument is the id the SDK confirmed for this token, and the
					// provider below compares against it.
					if (RongIM.getInstance() != null) {
						UserInfo loginUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
						if (loginUserInfo != null) {
							String userName = loginUserInfo.getDisplayName();
							Uri readyPhotouri = Uri.parse(loginUserInfo.getOttUserIconImageUrl());
							RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(userid, userName, readyPhotouri));
						}
						// Makes outgoing messages carry the current user info set just above.
						RongIM.getInstance().setMessageAttachedUserInfo(true);
						RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
							@Override
							public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
								UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
								io.rong.imlib.model.UserInfo myInfo = null;
								// Returns null for any other user id, and also when no local login
								// info exists.
								if (userInfoFromLocal != null && userid.equals(userId)) {
									String customerName = userInfoFromLocal.getDisplayName();
									Uri customerPhotoUri = Uri.parse(userInfoFromLocal.getOttUserIconImageUrl());
									myInfo = new io.rong.imlib.model.UserInfo(userid, customerName, customerPhotoUri);
								}
								return myInfo;
							}
						}, true);
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
				}
			});
		}
	}
}
