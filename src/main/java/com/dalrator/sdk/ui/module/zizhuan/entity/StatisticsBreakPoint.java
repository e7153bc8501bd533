/*
 * Holds alert and android string values, read as the statisticsBreakPoint entry of
 * SpecialDataDict.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class StatisticsBreakPoint {
    public String alert;
    public String android;

}
