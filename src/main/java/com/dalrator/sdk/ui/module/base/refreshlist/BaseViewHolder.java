/*
 * Empty holder type with no fields or methods.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

public class BaseViewHolder {
}
