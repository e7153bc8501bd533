/*
 * Holds a purchased plan and its validity window. Both methods compare planBeforeTime with the
 * current time in epoch seconds.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

public class MyPlan {

    public Plan plan;
    public long modified;
    public String planSku;
    public int planType;
    public long planStartTime;
    public long planBeforeTime;

    public boolean canUse() {
        long now = System.currentTimeMillis() / 1000;
        return now <= planBeforeTime;
    }
    
    public int expiryDate () {
            long l = System.currentTimeMillis() / 1000;
            long leftTime = planBeforeTime - l;
            long leftDay = leftTime / 3600 / 24;
            // Rounds the time left up to whole days: 90000 s left is 1 day plus 3600 s, which
            // gives 2, while exactly 86400 s gives 1.
            return (int) leftDay+(leftTime % (3600 * 24) == 0 ? 0 : 1);

    }

}
