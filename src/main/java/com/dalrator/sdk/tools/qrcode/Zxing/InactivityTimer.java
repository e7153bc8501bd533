package com.dalrator.sdk.tools.qrcode.Zxing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

/**
 * Closes the scanner after five minutes without a scan while the device runs on battery, so a
 * forgotten scanner does not keep the camera on.
 */
final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	/**
	 * Bound to the looper of the thread that builds this, where finish then runs.
	 */
	private final Handler handler = new Handler();
	private final BroadcastReceiver powerStatusReceiver = new PowerStatusReceiver();
	private boolean registered = false;
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	InactivityTimer(Activity activity) {
		this.activity = activity;
		// The five minutes already run from construction, before onResume.
		onActivity();
	}

	/** Starts the five minutes over. */
	synchronized void onActivity() {
		// Cancelling first keeps at most one pending finish.
		cancel();
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	synchronized void onPause() {
		// No timeout while paused; onResume starts the five minutes again.
		cancel();
		if (registered) {
			activity.unregisterReceiver(powerStatusReceiver);
			registered = false;
		}
	}

	synchronized void onResume() {
		if (!registered) {
			// Battery changes are a sticky broadcast, so registering delivers the current state at
			// once and sets or cancels the timer.
			activity.registerReceiver(powerStatusReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registered = true;
		}
		onActivity();
	}

	/** Stops the timer for good; the activity is not closed by it any more. */
	void shutdown() {
		cancel();
	}

	private synchronized void cancel() {
		handler.removeCallbacks(finishTask);
	}

	/** Plugged in: no time limit; on battery: the five minutes start again. */
	private final class PowerStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// EXTRA_PLUGGED is 0 on battery; a missing extra (-1) counts as battery too.
				boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
				if (onBatteryNow) {
					InactivityTimer.this.onActivity();
				} else {
					InactivityTimer.this.cancel();
				}
			}
		}
	}
}
