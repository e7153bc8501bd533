/*
 * Named entry with parent name, selection flag and product id.
 */
package com.dalrator.sdk.ui.module.miaomu;

public class MM_Tree {
    public String name;
    public String parentName;
    public boolean isSelect = false;
    public String productId;
}
