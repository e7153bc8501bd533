/*
 * Same shape as Affiliattion: an overall-totals record paired with a today record.
 */
package com.dalrator.sdk.ui.module.zizhuan.income;

public class Sponsoring {
	public OverRall overall;
	public Today today;
}
