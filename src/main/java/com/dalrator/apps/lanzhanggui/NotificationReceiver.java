/*
 * Handles RongCloud push events. When a notification arrives, it clears every notification the
 * push client has posted and shows its own through CrashApplication, passing the sender name and
 * push content. Clicks do nothing, and both callbacks return true to report the event as handled.
 */
package com.dalrator.apps.lanzhanggui;

import android.content.Context;

import com.dalrator.myapp.CrashApplication;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class NotificationReceiver extends PushMessageReceiver {

	@Override
	public boolean onNotificationMessageArrived(Context context,
			PushNotificationMessage message) {
		RongPushClient.clearAllNotifications(context);

		CrashApplication.showNotification(context, message.getSenderName(),
				message.getPushContent());
		return true;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context,
			PushNotificationMessage message) {
		return true;
	}

}
