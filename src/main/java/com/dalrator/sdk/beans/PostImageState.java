/*
 * Mutable holder for the string attributes of one image, plus a modifyBitmap flag and a public
 * JSON header, with plain getters and setters for the private fields.
 */
package com.dalrator.sdk.beans;

import org.json.JSONObject;

public class PostImageState {
	private String id;
	private String repoName;
	private String size;
	private String type;
	private String ayNative;
	private String exact;
	private String isThumbnail;
	private String sid;
	private String mark;
	private String tartoo;
	/**
	 * Package-private and false until setModifyBitmap(true) is called.
	 */
	boolean modifyBitmap = false;

	/**
	 * Public with no accessor; null unless a caller assigns it.
	 */
	public JSONObject imageHeader;

	public String getAyNative() {
		return ayNative;
	}

	public String getExact() {
		return exact;
	}

	public String getId() {
		return id;
	}

	public String getIsThumbnail() {
		return isThumbnail;
	}

	public String getMark() {
		return mark;
	}

	public String getRepoName() {
		return repoName;
	}

	public String getSid() {
		return sid;
	}

	public String getSize() {
		return size;
	}

	public String getTartoo() {
		return tartoo;
	}

	public String getType() {
		return type;
	}

	public boolean isModifyBitmap() {
		return modifyBitmap;
	}

	public void setAyNative(String ayNative) {
		this.ayNative = ayNative;
	}

	public void setExact(String exact) {
		this.exact = exact;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsThumbnail(String isThumbnail) {
		this.isThumbnail = isThumbnail;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setModifyBitmap(boolean modifyBitmap) {
		this.modifyBitmap = modifyBitmap;
	}

	public void setRepoName(String repoName) {
		this.repoName = repoName;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTartoo(String tartoo) {
		this.tartoo = tartoo;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Prints only four fields, and one never set shows as "null", e.g. "Type:null  size:...".
	 */
	@Override
	public String toString() {
		return "Type:" + getType() + "  size:" + getSize() + "  id:"
				+ getId() + "  ayNative:" + getAyNative();
	}
}
