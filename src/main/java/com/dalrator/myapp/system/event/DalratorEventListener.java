/*
 * Base receiver for app-local events sent through LocalBroadcastManager. A subclass implements
 * processEvent and registers with setupListener for one event name; each broadcast's payload is
 * then decoded into an EventMessage. Every registration is also recorded in a static list together
 * with its context, so unsetAllListener can unregister all of them at once and unSetupListener can
 * drop one receiver's entries. The payload arrives under the extra key that EventDispatcher
 * writes.
 */
package com.dalrator.myapp.system.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * @name  DalratorEventListener
 * 放在需要处理消息的地方调用
 * 在不需要监听事件的地方调用 unSetupListener
 * 尽量避免使用全局事件，至少保证新的listener注册之前先把老的listener都取消掉
 *
 */
abstract public class DalratorEventListener extends BroadcastReceiver {
    public final static String _EVENT_BACKGROUND_IMAGE_ = "img_update_event";
    public final static String _EVENT_NEXT_REQUEST_ = "next_request_event";
    public final static String _EVENT_NEW_DATA_RECEIVED_ = "data_save_to_db_over";
    public final static String _EVENT_START_DOWNLOAD_BACKGROUND_ = "start_download_background";

    /**
     * Static registry shared by all listeners, with one entry per setupListener call, so a
     * receiver set up for two events has two entries.
     */
    private static List<ListenerEntry> listenerClassContainer = new ArrayList<ListenerEntry>();

    public static void unsetAllListener() {
        for (ListenerEntry entry : listenerClassContainer) {
            // Each entry is unregistered with its own stored context before the whole list is
            // cleared.
            android.support.v4.content.LocalBroadcastManager.getInstance(entry.context).unregisterReceiver(entry.receiver);
        }

        listenerClassContainer.clear();
    }

    class ListenerEntry {
        Context context;
        String eventName;
        BroadcastReceiver receiver;

        public ListenerEntry(
                Context context,
                String eventName,
                BroadcastReceiver receiver) {
            this.context = context;
            this.eventName = eventName;
            this.receiver = receiver;
        }

    }

    /**
     * Receives null when the payload cannot be parsed as the expected JSON.
     */
    public abstract void processEvent(EventMessage event);

    @Override
    public void onReceive(Context localContext, Intent intent) {
        // This key must match the one EventDispatcher.sendIntent writes.
        String str = intent.getStringExtra("event_serliazation");

        EventMessage event = EventMessage.parse(str);

        processEvent(event);
    }

    public void setupListener(Context context) {
        setupListener(context, null);
    }

    public void setupListener(Context context, String eventName) {
        // A null name falls back to the background-image event, the same default that
        // EventDispatcher.dispatch uses.
        if (eventName == null) {
            eventName = _EVENT_BACKGROUND_IMAGE_;
        }

        // 注册事件监听
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter(eventName));

        ListenerEntry entry = new ListenerEntry(
                context,
                eventName,
                this);

        listenerClassContainer.add(entry);
    }

    /**
     * Unregisters the receiver and removes its entries from the static registry.
     */
    public void unSetupListener(Context context) {
        // Unregistering removes this receiver from every event it was registered for. The loop
        // runs backwards so that removing an item does not skip the one after it.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        for (int i = listenerClassContainer.size() - 1; i >= 0; i--) {
            if (listenerClassContainer.get(i).receiver == this) {
                listenerClassContainer.remove(i);
            }
        }
    }
}
