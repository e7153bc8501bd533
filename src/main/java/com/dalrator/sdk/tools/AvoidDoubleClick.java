package com.dalrator.sdk.tools;

import android.os.SystemClock;

/**
 * Drops taps that come too soon after the last accepted one, so one quick double tap runs a
 * click handler once. All callers share one clock, so a tap on one view also blocks a tap on
 * another view within the window.
 */
public class AvoidDoubleClick {

	/** Default window in milliseconds between two accepted clicks. */
	private static final long DEFAULT_INTERVAL = 500;

	/**
	 * 0 means no click has been accepted yet, so the first click always passes.
	 */
	private static long lastClickTime = 0;

	/**
	 * True when at least 500 ms have passed since the last accepted click; the time of an
	 * accepted click is recorded, a rejected one leaves it as it was.
	 */
	public static boolean clickAble() {
		return clickAbleByCustomTime(DEFAULT_INTERVAL);
	}

	/**
	 * Same as clickAble with a window of the given milliseconds, e.g. 1000 drops any tap within
	 * one second of the last accepted one.
	 */
	public static synchronized boolean clickAbleByCustomTime(long intervalMillis) {
		// elapsedRealtime cannot jump when the user changes the wall clock.
		long now = SystemClock.elapsedRealtime();
		// The method is synchronized, so two threads cannot both pass this check for one window.
		if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
