/*
 * Holds a url with parent and item ids, read as the addMissionHelpH5 entry of SpecialDataDict.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class AddMissionHelpH5 {
    public String url;
    public String parentId;
    public String itemId;
}
