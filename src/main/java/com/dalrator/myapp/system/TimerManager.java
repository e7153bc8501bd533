/*
 * Keeps a static list of timer tasks scheduled through scheduleRepeating, pairing each task with
 * the TimerManager that runs it. cancelAll can then stop them from anywhere in the app. Nothing
 * ever removes entries from the list; cancelling only clears their timer and task references.
 */
package com.dalrator.myapp.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @name TimerManager 用来管理APP内的所有定时器
 *       把每一个定时器TimerTask加入到列表中，以方便统一管理
 */
public class TimerManager extends Timer {
    
    /**
     * Static, so it is shared by all TimerManager instances.
     */
    private static List<TimerEntry> entries = new ArrayList<TimerEntry>();
    
    class TimerEntry {
        TimerTask task;
        Timer timer;
        
        public TimerEntry(TimerTask task, Timer timer) {
            this.task = task;
            this.timer = timer;
        }
    }
    
    // repeated fixed-delay execution, tracked so cancelAll can stop it
    public void scheduleRepeating(TimerTask task, int delay, int period) {
        // Delay and period are in milliseconds, and each run is timed from the end of the previous
        // one.
        super.schedule(task, delay, period);
        TimerEntry entry = new TimerEntry(task, this);
        entries.add(entry);
    }
    
    public static void cancelAll() {
        for (TimerEntry entry : entries) {
            if (entry.timer != null && entry.task != null) {
                // Cancelling the Timer stops every task it scheduled, not just this entry's.
                // Nulled entries are skipped, so a second cancelAll does no work on them.
                entry.timer.cancel();
                entry.task.cancel();
                entry.timer = null;
                entry.task = null;
            }
        }
    }
    
    public static void cancelTimerTask(Timer timer, TimerTask task) {
    	// A null timer returns at once, even if a task was given.
    	if(timer == null) return;
        if (timer != null && task != null) {
            timer.cancel();
            task.cancel();
            timer = null;
            task = null;
        } 
		for (TimerEntry entry : entries) {
			if (timer == entry.timer || task == entry.task) {
				entry.timer = null;
				entry.task = null;
				return;
			}
		}

    }

}
