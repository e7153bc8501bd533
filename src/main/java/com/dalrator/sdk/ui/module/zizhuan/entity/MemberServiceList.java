/*
 * Holds ids, a title, a type and a layout value for the memberServiceList entry of
 * SpecialDataDict; the Long fields stay null when unset.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class MemberServiceList {

    public Long assetCategoryId;
    public Long itemId;
    public Long parentId;
    public String title;
    public String type;
    public Long spotLayout;

}
