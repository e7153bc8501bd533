/*
 * Holds what one timeline row shows: an icon resource id, a text and the colors of the connectors
 * above and below it. TimelineAdapter fills it and reads it back in getView.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

public class TimelineItem {

	private int imgResId;
	private String stateDesc;
	private int topLineColor;
	private int bottomLineColor;
	/**
	 * Public and set directly; it is true only on the last row of a state, where getView hides the
	 * bottom connector.
	 */
	public boolean hideBottomLine = false;

	public int getBottomLineColor() {
		return bottomLineColor;
	}

	public int getImgResId() {
		return imgResId;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public int getTopLineColor() {
		return topLineColor;
	}

	public void setBottomLineColor(int bottomLineColor) {
		this.bottomLineColor = bottomLineColor;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	public void setTopLineColor(int topLineColor) {
		this.topLineColor = topLineColor;
	}

}
