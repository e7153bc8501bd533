/*
 * Plain holder of four totals, each left at zero when the parsed JSON omits it.
 */
package com.dalrator.sdk.ui.module.zizhuan.income;

public class OverRall {
	public double balance = 0d;
	public double income = 0d;
	public double userProfileBalance = 0d;
	public double userProfileIncome = 0d;
}
