package com.dalrator.sdk.broadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that listen for broadcasts and hands each message to all of them.
 */
public class ListenerManager {

	private static ListenerManager instance;

	private final List<IListener> iListenerList = new ArrayList<IListener>();

	private ListenerManager() {
	}

	public static synchronized ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	/**
	 * A listener registered twice is kept once.
	 */
	public synchronized void registerListtener(IListener iListener) {
		// contains compares with equals, so two listeners that are equal count as one.
		if (!iListenerList.contains(iListener)) {
			iListenerList.add(iListener);
		}
	}

	public synchronized void unRegisterListener(IListener iListener) {
		iListenerList.remove(iListener);
	}

	/**
	 * 通知所有的界面：a listener may unregister itself while it is notified, so the list is
	 * copied first.
	 */
	public void sendBroadCast(Object data) {
		List<IListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IListener>(iListenerList);
		}
		// Listeners are called outside the lock, on the copy. One removed during the loop still
		// gets this message, and a callback can register or unregister without a
		// ConcurrentModificationException.
		for (IListener iListener : listeners) {
			iListener.notifyAllActivity(data);
		}
	}
}
