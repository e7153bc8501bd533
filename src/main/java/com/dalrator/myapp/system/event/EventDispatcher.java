/*
 * Sends an EventMessage as JSON in a local broadcast whose action is the event name.
 * DalratorEventListener subclasses registered for that name receive it.
 */
package com.dalrator.myapp.system.event;

import android.content.Context;
import android.content.Intent;

public class EventDispatcher {
	private static EventDispatcher instance = null;

	/**
	 * @param strEvent
	 *            发送事件的名称
	 */
	private void sendIntent(String content, Context context, String strEvent) {
		Intent intent = new Intent(strEvent);
		intent.putExtra("event_serliazation", content);
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void dispatch(EventMessage event, Context context, String strEvent) {
		// A null name falls back to the background-image event, matching setupListener's default.
		if (strEvent == null) {
			strEvent = DalratorEventListener._EVENT_BACKGROUND_IMAGE_;
		}
		// The payload goes in the "event_serliazation" extra that DalratorEventListener.onReceive
		// reads.
		sendIntent(event.toJson(), context, strEvent);
	}
}
