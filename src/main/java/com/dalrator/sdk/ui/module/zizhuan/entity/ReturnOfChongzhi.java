/*
 * Records one return entry with its level, buyer and value.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.dalrator.sdk.engine.CurrentApp;

public class ReturnOfChongzhi {
    public String sponsorUserId;
    public int level;
    public String buyerId;
    public String buyerName;
    public double value;
    
    
    /**
     * Builds the level label: level 2 gives "2级徒弟" when the app is zizhuan and "2级会员" otherwise.
     * The Ruide check runs first, so it wins if both hold.
     */
    public String getLevelName () {
        String end = "会员";
        if (CurrentApp.cAisRuide()) {
            end = "会员";
        } else if (CurrentApp.cAisZizhuan()) {
            end = "徒弟";
        }
        return level+"级"+end;
    }
}
