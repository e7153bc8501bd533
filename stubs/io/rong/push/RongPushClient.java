// Stand-in for the Rong push SDK's RongPushClient: shows the default notification of a push the
// app's receiver left unhandled, and clears the notifications it showed. Xiaomi push is not
// reachable here; registerMiPush only keeps the ids it was given.
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class RongPushClient {

	private static final String CHANNEL_ID = "rong_push";
	private static final List<Integer> shownIds = new ArrayList<Integer>();
	private static String miAppId;
	private static String miAppKey;

	public static void registerMiPush(Context context, String appId, String appKey) {
		miAppId = appId;
		miAppKey = appKey;
	}

	/** Shows a push as a plain notification with the app's icon. */
	public static void showNotification(Context context, String title, String content) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id;
		synchronized (shownIds) {
			id = shownIds.size() + 1;
			shownIds.add(id);
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder.setContentTitle(title).setContentText(content)
				.setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).build();
		manager.notify(RongPushClient.class.getName(), id, notification);
	}

	public static void clearAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (shownIds) {
			for (Integer id : shownIds) {
				manager.cancel(RongPushClient.class.getName(), id);
			}
			shownIds.clear();
		}
	}
}
