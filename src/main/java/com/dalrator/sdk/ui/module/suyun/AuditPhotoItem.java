package com.dalrator.sdk.ui.module.suyun;

/**
 * One photo slot of an audit form: the document's name shown under the icon, the local path of
 * the photo taken for it (null until one is chosen) and whether the photo is required.
 */
public class AuditPhotoItem {
	/**
	 * Stays null while no photo is chosen for this slot.
	 */
	public String iconPath;
	public String name;
	public boolean nameMustEnter;
}
