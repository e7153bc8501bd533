package com.dalrator.sdk.beans;

/**
 * The size, in pixels, an image is shown at: callers set it from the screen or cell width, and
 * image loading scales the bitmap to it.
 */
public class BitmapDisplaySize {

	/**
	 * Both values are 0 until they are set.
	 */
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
