/*
 * Holds small and large image values, filled by fastjson from the img key in CheckoutResult.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class ReadContentImg {

    public String small;
    public String large;
}
