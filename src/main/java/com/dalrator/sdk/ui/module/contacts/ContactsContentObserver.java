package com.dalrator.sdk.ui.module.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.dalrator.sdk.tools.AyLog;

/**
 * Watches the phone contacts while the invitation list is open. The list itself is reloaded by
 * its SortCursorLoader, which observes the same data; this logs each change.
 */
public class ContactsContentObserver extends ContentObserver {

	public ContactsContentObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		// Runs on the handler's thread, or on a binder thread when the handler is null.
		super.onChange(selfChange);
		AyLog.d("ContactsContentObserver", "contacts changed, selfChange=" + selfChange);
	}
}
