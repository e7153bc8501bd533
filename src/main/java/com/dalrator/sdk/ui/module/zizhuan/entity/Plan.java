/*
 * Describes a plan with a price, a currency and a usage policy. The type field is meant to hold
 * one of the two type constants, and isTaocan returns true only when type equals taocanType (100).
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class Plan {
    
    public static final String usagePolicy_month = "month";
    public static final String usagePolicy_year = "year";
    public static final String usagePolicy_count = "#";
    
    public static final int taocanType = 100;
    public static final int guanggaoType = 200;
    
    
    public long id;
    public String sku;
    public String name;
    public String description;
    public int uiFrom = 1;
    public int type;
    public String asset;
    public String checkoutDate;

    public String checkoutDateString;
    public String usagePolicy;
    public String currency;
    public double price;

    
    public boolean isTaocan () {
        return type == taocanType;
    }

}
