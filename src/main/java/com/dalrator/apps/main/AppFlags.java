package com.dalrator.apps.main;

import com.dalrator.sdk.engine.ResourceIndex;

import java.io.InputStream;
import java.util.Properties;

/**
 * Base of every flavour's AppConfig: the switches and shared values the code reads through
 * AppConfig, ServerConfig or AppHelper.
 */
public class AppFlags {

	/**
	 * Where serverUrl is looked up: the system property first, then this file shipped on the
	 * class path, under the same key.
	 */
	private static final String serverUrlKey = "dalrator.serverUrl";
	/**
	 * The leading "/" makes getResourceAsStream look the file up from the root of the class path,
	 * not from this class's package.
	 */
	private static final String serverSettingFile = "/dalrator-server.properties";

	/**
	 * Read once when the class loads; ServerConfig builds every URL from it at its own class
	 * initialisation, so a later change is not seen there. A trailing "/" is dropped. With no
	 * setting at all it stays empty and every request URL is a bare path.
	 */
	public static String serverUrl = readServerUrl();

	public static String versionName = "1.0";

	// 推送与聊天
	public static boolean pushEnabled = true;
	public static boolean ottEnabled = false;
	public static boolean rongyunEnabled = true;
	public static boolean rongPushEnabled = true;

	// 发布与调试
	public static boolean isRelease = true;
	public static boolean debugMode = false;
	public static boolean strictModeOff = true;
	/**
	 * When false an order is paid with 0.01 instead of its amount.
	 */
	public static boolean canBuy = true;
	/**
	 * Keeps the raw server reply of a phone login from being shown in a dialog.
	 */
	public static boolean suppressMessages = true;

	/**
	 * Set from the server's app data while the app runs; in H5 mode only type 2 items become tabs.
	 */
	public static boolean h5Mode = false;
	public static boolean keepSpotLayout = false;
	public static boolean inputCheckEnabled = true;
	public static boolean locationSyncEnabled = false;
	public static boolean loginPagerLocked = false;
	public static boolean scanScrollLocked = false;
	public static boolean qrcodeDisabled = false;
	public static boolean scannerDisabled = false;
	public static boolean subtypeEnabled = false;
	public static boolean includeDescription = true;
	public static boolean useSubtitle = true;
	public static boolean forceReload = false;
	public static boolean specialModeFlag = false;

	// 运行时状态
	public static boolean isMainResumed = false;
	public static boolean loggedIn = false;
	public static int mapType = 0;
	/**
	 * Filled by CrashApplication at start-up: versionName from the package, the package name and
	 * the app name.
	 */
	public static String appVersion = versionName;
	public static String appPackage;
	public static String appLabel;
	public static String spareNames[];

	/**
	 * Boxed Long values: compare them with equals, because == checks object identity.
	 */
	public static Long defaultUserId = 0l;
	public static Long invalidId = -1l;
	/**
	 * Unboxed once, when the class loads, so a later change to defaultUserId does not reach
	 * rootParentId or defaultItemId.
	 */
	public static long rootParentId = defaultUserId;
	public static long defaultItemId = defaultUserId;
	/**
	 * Background items (type 11) are left out when the root level is counted.
	 */
	public static String excludedType = "11";

	// picture options
	public static final String[] pickOptions = new String[] { "拍照", "从相册中获取" };
	public static String[] defaultPhones = new String[0];

	public static String settingName = "https_setting";
	public static String settingKey = settingName;
	public static String settingDomain = "https_setting_domain";

	// 尺寸：标题栏高度与字号
	public static int maxListSize = 100;
	/**
	 * These sizes copy maxListSize once, at class load, so changing maxListSize at run time does
	 * not move them.
	 */
	public static int titleHeight = maxListSize;
	public static int titleBarHeight = maxListSize;
	public static int baseSize = maxListSize;
	public static int cardHeightBase = maxListSize;
	public static int thumbnailBase = maxListSize;
	public static int thumbnailBaseSize = maxListSize;
	/**
	 * Integer arithmetic: 100 * 7 / 10 gives 70. Multiplying first keeps the fraction from being
	 * lost.
	 */
	public static int tabIconSize = maxListSize * 7 / 10;
	public static int defaultSpacing = 16;
	public static int textSize = defaultSpacing;
	public static int textSizeBase = defaultSpacing;
	public static int baseTextSize = defaultSpacing;
	public static int titleTextSize = defaultSpacing;
	public static int defaultTextSize = defaultSpacing;
	public static float dimmedAlpha = 0.8f;

	/**
	 * Written as height_width with an underscore, a different form from the plain integer in
	 * ServerConfig.defaultScreenWidth.
	 */
	public static String defaultResolution = "1280_720";
	// image size keys sent in PostImageState
	public static String screenSizeKey = defaultResolution;
	public static String imageSize = defaultResolution;
	public static String imageSizeKey = defaultResolution;
	public static String sizeKey = defaultResolution;
	public static String thumbSizeKey = defaultResolution;
	public static String mosaicSizeKey = defaultResolution;
	public static String imagePisParam = defaultResolution;

	public static int noImageResId;

	static {
		// Resolved once when the class loads, so every later read of noImageResId sees the same
		// id.
		noImageResId = ResourceIndex.getResourceId("R.drawable.no_image_icone");
	}

	/**
	 * Static initialisers run in the order they are written, so these fields read the id the block
	 * above has just set. If they were declared above the block they would stay 0.
	 */
	public static int defaultImageRes = noImageResId;
	public static int defaultImageResId = noImageResId;
	public static int defaultTabIcon = noImageResId;

	private static String readServerUrl() {
		String url = System.getProperty(serverUrlKey);
		if (url == null) {
			// The system property wins; the file is read only when no property is set. Without
			// either, the result is "".
			InputStream in = AppFlags.class.getResourceAsStream(serverSettingFile);
			if (in != null) {
				Properties p = new Properties();
				try {
					p.load(in);
					url = p.getProperty(serverUrlKey);
				} catch (Exception e) {
					// A file that fails to load leaves url null, which ends as "" below.
					e.printStackTrace();
				} finally {
					// A failure while closing is ignored; the value already read stands.
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if (url == null) {
			return "";
		}
		// Spaces around the setting are dropped before the slash check, so "x/ " also loses its
		// slash.
		url = url.trim();
		// Every trailing slash goes, so "x//" gives "x" and a setting of only "/" gives "".
		// ServerConfig can then append its paths with a single "/".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
