package com.dalrator.sdk.beans;

/**
 * One app the user switched to, as the social "switch" list returns it: its name, description,
 * app id and app (secret) key.
 */
public class SwitchAppHistory {

	private String name;
	private String description;
	private String appId;
	/**
	 * Every field stays null until its setter runs; nothing here checks the values.
	 */
	private String appKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
