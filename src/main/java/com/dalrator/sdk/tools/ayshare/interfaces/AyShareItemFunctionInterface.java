/*
 * Contract for one share target: a bitmap, title and platform key for display, shareTo for sending
 * a ShareBody, and showSendUi for sharing by item and parent id. The constants are fixed platform
 * key strings.
 */
package com.dalrator.sdk.tools.ayshare.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.sdk.tools.ayshare.ShareBody;

/**
 * 分享的接口
 *
 */
public interface AyShareItemFunctionInterface {

	public static final String platform_qqchat = "qqchat";
	public static final String platform_qqtm = "qqtm";
	public static final String platform_facebooktm = "facebooktm";
	public static final String platform_weixintm = "weixintm";
	public static final String platform_weixinchat = "weixinchat";
	public static final String platform_weibotm = "weibotm";

	Bitmap getBitmap();

	String getAyTitle();
	
	String getPlatform();

	void shareTo(final Context context, ShareBody shareBody);

	void showSendUi(Context context, Long itemId, Long parentId);
}
