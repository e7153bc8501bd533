package com.dalrator.sdk.juhe;

import com.dalrator.apps.main.AppFlags;

public class JuheT {
	// 聚合数据 每日热点新闻接口请求地址: the news host is the server the setting dalrator.serverUrl names
	public static final String host_toutiao = AppFlags.serverUrl + "/toutiao/index";
	public static final String host_weixin = AppFlags.serverUrl + "/weixin/query";

	/**
	 * Parameters are joined as given with no URL encoding. For example, name "pno" with value 2
	 * and ps 20 gives cmd?key=K&pno=2&ps=20.
	 */
	public static String getWeixinUrl(String cmd, String key, int ps, String name, int value) {
		return cmd + "?key=" + key + "&" + name + "=" + value + "&ps=" + ps;
	}

	/**
	 * type and key are appended without encoding.
	 */
	public static String getToutiaoUrl(String cmd, String type, String key) {
		return cmd + "?type=" + type + "&key=" + key;
	}
}
