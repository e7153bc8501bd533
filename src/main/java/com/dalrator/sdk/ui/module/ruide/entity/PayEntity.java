/*
 * Plain data holder for one payment option row: icon resource, display name, payWay value and
 * selection flag.
 */
package com.dalrator.sdk.ui.module.ruide.entity;

public class PayEntity {

    /**
     * 图标
     */
    public int resId;
    /**
     * 名称
     */
    public String payName;
    /**
     * 参数值
     */
    public String payWay;
    /**
     * 是否选择
     */
    public boolean isSelect;

}
