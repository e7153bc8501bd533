// Stand-in for the Rong push SDK's PushMessageReceiver: turns the push broadcasts (arrived,
// clicked; extras "senderName", "pushContent") into the app's callbacks, and shows the default
// notification when the app leaves an arrived push unhandled.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.RongPushClient;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

	/** Returns true when the app showed the push itself. */
	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	/** Returns true when the app handled the click itself. */
	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("senderName"),
				intent.getStringExtra("pushContent"));
		if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			if (!onNotificationMessageArrived(context, message)) {
				RongPushClient.showNotification(context, message.getSenderName(), message.getPushContent());
			}
		} else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
			if (!onNotificationMessageClicked(context, message)) {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launch);
				}
			}
		}
	}
}
