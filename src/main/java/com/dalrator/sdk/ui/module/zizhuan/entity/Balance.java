/*
 * Wraps a single RMB record holding credit, debit and update values.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class Balance {
    public RMB RMB;

}
