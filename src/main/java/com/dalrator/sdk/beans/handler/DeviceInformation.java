/*
 * Mutable holder for a device's IMEI and a Gmail address, each read and written through a plain
 * getter and setter.
 */
package com.dalrator.sdk.beans.handler;

/**
 * 设备信息
 *
 */
public class DeviceInformation {
	/** 设备IMEI */
	private String imei;
	
	private String gmail;

	public String getGmail() {
		return gmail;
	}

	public String getImei() {
		return imei;
	}

	public void setGmail(String gmail) {
		this.gmail = gmail;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	
}
