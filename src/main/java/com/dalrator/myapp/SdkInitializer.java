package com.dalrator.myapp;

import android.content.Context;
import android.os.Build;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.PostErrLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash handler: an uncaught exception is written with the app and device details to the crash
 * folder (PostErrLog.saveString2File), which SpotliveTabBarRootActivity uploads on the next start.
 * The previous handler still runs afterwards, so the process ends as before.
 */
public class SdkInitializer implements Thread.UncaughtExceptionHandler {

	private static SdkInitializer instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private SdkInitializer() {
	}

	public static synchronized SdkInitializer getInstance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	/**
	 * Installs this handler once; a second call keeps the handler found the first time.
	 */
	public void init(Context context) {
		// Without this check a second call would store this handler as the previous one, and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while writing is caught here so that the previous handler still runs and
			// the process ends as it would have.
			PostErrLog.saveString2File(collectErrInfo(thread, ex));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// When there was no previous handler, the thread just ends after the file is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private Map<String, String> collectErrInfo(Thread thread, Throwable ex) {
		// The insertion order is kept, so the file lists the app details first, then the Build
		// values, the thread and the stack trace.
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("appPackage", String.valueOf(AppHelper.appPackage));
		info.put("appVersion", String.valueOf(AppHelper.appVersion));
		info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
		info.put("release", String.valueOf(Build.VERSION.RELEASE));
		// every public constant of Build: MODEL, MANUFACTURER, BRAND, ...
		for (Field field : Build.class.getFields()) {
			try {
				// field.get(null) reads static fields. A field that cannot be read this way is
				// left out rather than stopping the report.
				info.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
			}
		}
		info.put("thread", thread.getName());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Closing flushes the trace into writer before its text is taken.
		printWriter.close();
		info.put("exception", writer.toString());
		return info;
	}
}
