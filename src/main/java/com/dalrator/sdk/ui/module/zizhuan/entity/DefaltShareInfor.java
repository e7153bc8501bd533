/*
 * Holds one title, read as the defaltShareInfor entry of SpecialDataDict.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class DefaltShareInfor {
    public String title;
}
