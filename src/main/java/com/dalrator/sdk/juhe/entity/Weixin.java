/*
 * Data holder for one Weixin article, filled by fastjson from entries in the response list.
 */
package com.dalrator.sdk.juhe.entity;

public class Weixin {
	public String title;
	public String source;
	public String firstImg;
	public String mark;
	public String url;
	public String id;
}
