/*
 * Turns the system close-dialogs broadcast into home-key callbacks: setOnHomePressedListener
 * stores the listener and builds the receiver, startWatch registers it and stopWatch unregisters
 * it. The registered flag makes a repeated start or stop do nothing, so the context is never asked
 * to register twice or unregister a receiver it does not hold.
 */
package com.dalrator.sdk.ui.module.protocole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key: the system closes its dialogs with the reason "homekey" on a press and
 * "recentapps" on a long press. Listen between startWatch and stopWatch.
 */
public class HomeWatcher {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;
	private boolean registered = false;

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		// Only this action is matched, so the receiver sees nothing but close-dialogs broadcasts.
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * Must come before startWatch: until it runs mReceiver is null and startWatch does nothing.
	 */
	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mReceiver = new InnerReceiver();
	}

	public void startWatch() {
		if (mReceiver != null && !registered) {
			mContext.registerReceiver(mReceiver, mFilter);
			registered = true;
		}
	}

	public void stopWatch() {
		if (mReceiver != null && registered) {
			mContext.unregisterReceiver(mReceiver);
			registered = false;
		}
	}

	class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
				return;
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A broadcast with no reason, or arriving before a listener exists, is dropped;
			// reasons other than the two below fall through unhandled.
			if (reason == null || mListener == null)
				return;
			if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
				mListener.onHomePressed();
			} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
