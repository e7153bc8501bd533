/*
 * Holds this flavour's constants: the display name, resource ids looked up by name through
 * ResourceIndex, cache and style names, and colours. The static final ids are resolved once, when
 * the class is first loaded.
 */
package com.dalrator.apps.duolacaiquan;

import android.graphics.Color;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;

/**
 * 这里可以修改应用的配置
 */
public class AppConfig extends AppFlags {

	/**
	 * versionName is used unqualified with no import, so it is inherited through AppFlags.
	 */
	public static final String appName = "哆啦财圈" + " V" + versionName;

	public static final int startBgRes = ResourceIndex
			.getResourceId("R.drawable.app_start_bg");

	/**
	 * One shared zero-length array for callers that need an empty String[].
	 */
	public static final String[] emptyStrings = new String[0];

	public static final int backIconRes = ResourceIndex
			.getResourceId("R.drawable.back_icon_car");
	public static final int searchIconRes = ResourceIndex
			.getResourceId("R.drawable.search_icon_title_right_car");
	public static final int menuIconRes = ResourceIndex
			.getResourceId("R.drawable.menu");
	/**
	 * These are aliases, so changing backIconRes or menuIconRes also changes the left or right
	 * icon.
	 */
	public static final int leftIconRes = backIconRes;
	public static final int rightIconRes = menuIconRes;

	/**
	 * This flavour's id and bundle: the folders for cached descriptions, images and the html
	 * style are named after it.
	 */
	public static final String appId = "duolacaiquan";
	public static final String bundleId = "com.dalrator.apps.duolacaiquan";
	/**
	 * Evaluates to "_duolacaiquan".
	 */
	public static final String cacheSuffix = "_" + appId;
	public static final String htmlStyleName = appId;

	// 主题色
	public static int themeColor = Color.rgb(47, 117, 250);
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static int textColor = ThemeColors.white;
	
}
