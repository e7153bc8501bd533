/*
 * Runs a SmartImage's bitmap fetch on a shared pool of five worker threads and returns the result
 * through an Android Handler message. loadImage queues the task; run calls getBitmap on a pool
 * thread, then complete posts BITMAP_READY with the bitmap in msg.obj unless cancel was called
 * first. OnCompleteHandler unpacks the message on its Looper's thread and passes the bitmap to
 * onComplete, which callers override.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageTask implements Runnable {
	private static final int BITMAP_READY = 0;
	private static final int LOADING_THREADS = 5;
	/**
	 * Static so that cancelAllTasks can replace the one pool used by every task.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(SmartImageTask.LOADING_THREADS);
	private boolean cancelled;
	private Context context;
	private SmartImage image;
	private OnCompleteHandler onCompleteHandler;

	public SmartImageTask(Context context, SmartImage image) {
		this.cancelled = false;
		this.image = image;
		this.context = context;
	}

	/**
	 * shutdownNow interrupts running fetches and drops queued ones; a fresh pool is needed so
	 * later loadImage calls can still run.
	 */
	public static void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

	public void cancel() {
		cancelled = true;
	}

	public void complete(Bitmap bitmap) {
		// A cancel arriving after the fetch but before this check still suppresses delivery; with
		// no handler set the bitmap is dropped.
		if (onCompleteHandler != null && !cancelled) {
			onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(BITMAP_READY, bitmap));
		}
	}

	public void loadImage() {
		threadPool.execute(this);
	}

	@Override
	public void run() {
		if (image != null) {
			Bitmap bitmap = image.getBitmap(context);
			complete(bitmap);
			context = null;
		}
	}

	public void setOnCompleteHandler(OnCompleteHandler onCompleteHandler) {
		this.onCompleteHandler = onCompleteHandler;
	}

	public static abstract class OnCompleteListener {
		public abstract void onComplete();
	}

	public static class OnCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			onComplete(bitmap);
		}

		public void onComplete(Bitmap bitmap) {
			// Override to process image when download completes.
		}
	}
}
