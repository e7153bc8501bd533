package com.dalrator.sdk.ui.module.zizhuan.income;

/**
 * Holds three per-day figures; any field the parsed JSON omits stays at zero.
 */
public class Today {
	public double todayCPM;
	public double todayFeePlan;
	public double todayShare;
}
