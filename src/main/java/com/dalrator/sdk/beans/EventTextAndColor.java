package com.dalrator.sdk.beans;

/**
 * The state text of an event or offer (not started, running, over) and the color it is shown in.
 */
public class EventTextAndColor {

	private String text;
	/**
	 * color stays 0 until setColor is called. text stays null until setText is called.
	 */
	private int color;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
