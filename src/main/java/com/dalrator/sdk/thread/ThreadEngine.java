/*
 * Gives every caller one shared pool of 12 worker threads. getTe returns a lazily created
 * instance, and postRunnable queues work on the static pool, where tasks wait while all threads
 * are busy.
 */
package com.dalrator.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *ThreadEngine， 作为所有线程管理，声明线程参数，调用线程
 */
public class ThreadEngine {

    private final static int LOADING_THREADS = 12;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);

    private ThreadEngine() {
    }
    private static ThreadEngine instance;

    public static ThreadEngine getTe(){
        if(instance== null) instance= new ThreadEngine();
        return instance;
    }

    public void postRunnable(Runnable runnable){
        threadPool.execute(runnable);
    }

}
