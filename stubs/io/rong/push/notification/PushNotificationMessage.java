// Stand-in for the Rong push SDK's PushNotificationMessage: the sender and text of one push.
package io.rong.push.notification;

public class PushNotificationMessage {

	private final String senderName;
	private final String pushContent;

	public PushNotificationMessage(String senderName, String pushContent) {
		this.senderName = senderName;
		this.pushContent = pushContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getPushContent() {
		return pushContent;
	}
}
