/*
 * Key and value pair collected into a listing's attribute list.
 */
package com.dalrator.sdk.ui.module.jixie.release;

public class ReleaseOtherAttr {
	public String key;
	public String value;
}
