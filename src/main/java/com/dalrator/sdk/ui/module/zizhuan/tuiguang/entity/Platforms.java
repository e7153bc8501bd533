/*
 * Plain holder of per-platform share counts and a first date, filled as Mission.platforms.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity;

public class Platforms {

	public int sharedOnWeixinchat;
	public String firstDate;
	public int sharedOnFacebooktm;
	public int sharedOnWeibotm;
	public int sharedOnQqchat;
	public int sharedOnWeixintm;
	public int sharedOnQqtm;
	
}
