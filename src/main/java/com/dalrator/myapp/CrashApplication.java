/*
 * Sets up process-wide state at app start: onCreate publishes the static instance and context,
 * then mounts resources, stores the package name and version in AppHelper, initializes the SDK and
 * database, reads the app label, configures image loading and optionally sets up Rong push.
 * Resource mounting runs first because later steps look up ids by name. The class also keeps a
 * list of added activities to finish together, a main-thread Handler for delayed tasks, and
 * helpers that pass the stored user's profile to OT.
 */
package com.dalrator.myapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ott.OT;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.List;

public class CrashApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static CrashApplication instance;

	/**
	 * Holds strong references until finishAllActivities clears the list.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private Handler mainHandler;

	/**
	 * Matches this process's pid against the running processes and returns its name, or null when
	 * no entry matches.
	 */
	public static String getProcessName(Context cxt) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public static void showNotification(Context context, String title,
			String content) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(ResourceIndex.getResourceId("R.drawable.app_logo"), 1)
				.setContentTitle(title).setContentText(content)
				.setAutoCancel(true);
		// Tapping opens SpotliveTabBarRootActivity, and auto-cancel removes the notification after
		// the tap.
		Intent notifyIntent = new Intent(context,
				SpotliveTabBarRootActivity.class);
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);
		builder.setContentIntent(appIntent);
		Notification n = builder.getNotification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND;
		// The id is fixed at 1, so each call replaces the notification this method showed before.
		int notifyId = 1;
		mNotificationManager.notify(notifyId, n);
	}

	public static CrashApplication getInstance() {
		return instance;
	}

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	private void initPackageInfo() {
		String appPackage = getPackageName();
		PackageManager packageManager = getPackageManager();
		// If the lookup fails, the version keeps this initial value and the error is only printed.
		String appVer = "";
		try {
			PackageInfo curPackage = packageManager.getPackageInfo(appPackage,
					0);
			appVer = curPackage.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		AppHelper.appVersion = appVer;
		AppHelper.appPackage = appPackage;
	}

	private void initAppName() {
		// Needs resources to be mounted, because the string id is looked up by name.
		AppHelper.appLabel = MousekeTools.getTextFromResId(this, ResourceIndex
				.getResourceId("R.string.duolacaiquan_app_name"));
	}

	private void initRongPush() {
		if (AppFlags.rongPushEnabled) {
			RongPushClient.registerMiPush(this, "", "");

			// IM is only initialized in the main process or the push process
			if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) || "io.rong.push".equals(getProcessName(getApplicationContext()))) {
				RongIM.init(this);
			}
		}
	}

	private void mountResources() {
		// The guard makes repeated calls, such as the one from ensureResourcesMounted, mount only
		// once.
		if (ResourceIndex.size() == 0) {
			ResourceIndex.mountRessources(getPackageName() + ".R");
		}
	}

	private void initSdk() {
		SdkInitializer.getInstance().init(this);
	}

	private void createDatabase() {
		SpotLiveEngine.creatDB(this);
	}

	private void registerWeChat() {
		String appId = "";
		if (!TextUtils.isEmpty(appId)) {
			IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
			wxapi.registerApp(appId);
		}
	}

	// 图片缓存处理
	private void initImageLoader() {
		StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"imageloader/Cache");
		// Worked sizes: the memory cache is 2*1024*1024 = 2,097,152 bytes (2 MiB) and the disk
		// cache 50 MiB. Five loader threads run, LIFO order loads the newest request first, and
		// downloads use a 5 s connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(
						getApplicationContext(), 5 * 1000, 30 * 1000))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 确保资源已经加载
	 */
	public void ensureResourcesMounted() {
		if (ResourceIndex.size() == 0) {
			mountResources();
		}
	}

	/**
	 * 添加Activity 到容器中
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		// mainHandler is created in onCreate, so this must not be called before the Application's
		// onCreate has run.
		mainHandler.postDelayed(r, delayMillis);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files this early so classes outside the main dex can load
		// during onCreate.
		MultiDex.install(this);
	}

	public void loginOtt(Context context) {
		// Does nothing unless a user is logged in and a local profile exists; the icon URL has its
		// host prefix rewritten before it is passed along with the name and phone.
		if (DalratorLoginAdapter.hasLogin()) {
			UserInfo userInfoFromLocal = DalratorLoginAdapter
					.getUserInfoFromLocal();
			if (userInfoFromLocal != null) {
				String ottUserIconImageUrl = userInfoFromLocal
						.getOttUserIconImageUrl().replaceAll(
								"https://mob.example", "http://my.example");
				OT.login_ott(context, userInfoFromLocal.getDisplayName(),
						ottUserIconImageUrl, userInfoFromLocal.getPhone());
			}
		}
	}

	public void saveOttProfile(Context context) {
		// Uses the same profile lookup and URL rewrite as loginOtt, but saves the name and avatar
		// through OT instead of logging in.
		if (DalratorLoginAdapter.hasLogin()) {
			UserInfo userInfoFromLocal = DalratorLoginAdapter
					.getUserInfoFromLocal();
			if (userInfoFromLocal != null) {
				String ottUserIconImageUrl = userInfoFromLocal
						.getOttUserIconImageUrl().replaceAll(
								"https://mob.example", "http://my.example");
				OT.saveOttNameAvatar(context,
						userInfoFromLocal.getDisplayName(),
						ottUserIconImageUrl, userInfoFromLocal.getPhone());
			}
		}
	}

	/**
	 * 遍历所有Activity 并finish
	 */
	public void finishAllActivities() {
		// Null entries are skipped, and the list is emptied afterwards so finished activities are
		// no longer held.
		for (Activity activity : activities) {
			if (null != activity) {
				activity.finish();
			}
		}
		activities.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The statics are published first so later init steps and other classes can reach the
		// application and its context.
		instance = this;
		appContext = this;
		// Created on the main thread here, so runnables posted through postDelayed run on that
		// thread.
		mainHandler = new Handler();

		/**
		 * 确保资源加载完成（AppHelper 的静态字段按名字取资源 id，须在它之前）
		 */
		mountResources();
		/**
		 * 获取包名，包版本号
		 */
		initPackageInfo();
		/**
		 * 初始化sdk相关操作
		 */
		initSdk();
		/**
		 * 创建数据库
		 */
		createDatabase();

		/**
		 * 资源加载完毕后取应用名字
		 */
		initAppName();

		/**
		 * 注册微信微信
		 */
		registerWeChat();

		/**
		 * 图片缓存部分
		 */
		initImageLoader();

		/**
		 * 融云推送
		 */
		initRongPush();
	}

}
