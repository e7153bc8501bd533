package com.dalrator.sdk.ui.module.touchset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A repeating timer of a touch-set block (the countdown) with its task, kept in
 * ThemeTouchSetModule.touchSetTimers so the module can stop them all.
 */
public class TouchSetTimer {
	public Timer timer;
	public TimerTask timerTask;

	/** Stops the task and the timer; safe to call more than once. */
	public void clear() {
		if (timerTask != null) {
			timerTask.cancel();
			// Nulling the fields turns a second clear into a no-op.
			timerTask = null;
		}
		if (timer != null) {
			// A cancelled Timer cannot take new tasks, so restarting needs a new Timer.
			timer.cancel();
			timer = null;
		}
	}
}
