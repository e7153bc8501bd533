/*
 * Plain holder with two public string fields and no behaviour.
 */
package com.dalrator.sdk.ui.module.lazyboss.bean;

public class SysconfigControl {
    public String alertMessage;
    public String serviceCellphone;
}
