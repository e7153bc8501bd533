package com.dalrator.sdk.ui.module.sape;

/**
 * One image slot of the custom-order grid: its fixed position and the path of the cropped image
 * stored in it, null while the slot is empty.
 */
public class IndexUrl {
	/**
	 * Fixed per slot; only url changes as images are added or removed.
	 */
	public int index;
	public String url;
}
