/*
 * Pairs a BaseViewHolder with the list position it currently shows.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

public class PositionViewHolder {

	public BaseViewHolder viewHolder;
	public int position;
}
