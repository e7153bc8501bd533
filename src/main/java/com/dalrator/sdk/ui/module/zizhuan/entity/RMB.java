/*
 * Holds credit and debit amounts with an update value, used as the RMB entry of Balance.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class RMB {
    public String update;
    public double credit;
    public double debit;

}
