/*
 * Maps the device's active network to an integer code: WIFI for Wi-Fi, CMNET for a mobile network
 * whose extra info is "cmnet", CMWAP for any other mobile network, and -1 when there is no
 * connectivity service, no active network, or the network is of another type.
 */
package com.dalrator.sdk.tools.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNType {
	public static int WIFI = 1;
	public static int CMNET = 3;
	public static int CMWAP = 2;
	public static int NoNet = -1;
	
	@SuppressLint("DefaultLocale") 
	public static int getAPNType(Context context) {
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
		}

		if (cm == null) {
			return NoNet;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// 未联网
		if (networkInfo == null) {
			return -1;
		}
		// 获取网络类型
		int nType = networkInfo.getType();

		// 移动网络：cmnet 或 cmwap
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// The comparison ignores case, so "CMNET" also matches; a null extra info falls
			// through to CMWAP.
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				return CMNET;
			} else {
				return CMWAP;
			}

		}
		// 为wifi网络
		else if (nType == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		return -1;
	}
	
}
