/*
 * Holds two strings; isActionQQYes is true only when actionQQ equals "YES".
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class ZzServiceListActionQQ {
	public String QQ;
	public String actionQQ;

	public boolean isActionQQYes() {
		return actionQQ.equals("YES");
	}
}
