/*
 * Plain holder for the signed-in user's token, nickname, avatar, enabled flag, phone and email,
 * each filled through a setter. getAppKey returns ServerConfig.appVersion and does not use its
 * context argument.
 */
package com.dalrator.myapp.info;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;

public class AppInfo {
	private String token, nickname, avatar, enabled, phone, email;

	public String getAppKey(Context context) {
		return ServerConfig.appVersion;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * True only when the stored flag is exactly the string "1"; setEnabled must have run first,
	 * because the field starts out null.
	 */
	public boolean isEnabled() {
		return enabled.equals("1");
	}

	public String getToken() {
		return token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
