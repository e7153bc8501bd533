/*
 * Carries the details of one map point as a plain bean; a caller fills it field by field through
 * setters, and any field never set stays null, or 0 for mapType.
 */
package com.dalrator.sdk.ui.module.map.classes;

/**
 * The map point whose details MapDetailsModule shows, filled from a tapped AyMapPoint.
 */
public class AyMarker {
	private String title;
	private String subtitle;
	private String desc;
	private String address;
	private String phoneNumber;
	/**
	 * Kept as text exactly as set; no format is parsed or checked here.
	 */
	private String time;
	/**
	 * Ids and coordinates are boxed, so null means unset; unboxing a null into long or double
	 * throws NullPointerException.
	 */
	private Long itemId;
	private Long parentId;
	private Double lat;
	private Double lon;
	/**
	 * A plain int, so unlike the boxed fields it cannot tell unset from 0.
	 */
	private int mapType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	/** 1: the point came from the Gaode map. */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
}
