/*
 * Holds one overall-totals record and one today record for a single income section.
 */
package com.dalrator.sdk.ui.module.zizhuan.income;

public class Affiliattion {
	public OverRall overall;
	public Today today;
}
