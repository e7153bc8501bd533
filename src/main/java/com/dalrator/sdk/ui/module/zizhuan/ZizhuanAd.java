/*
 * Plain public-field holder for one ad, read by AdsAdapter for title, date, view count, icon and
 * detail url.
 */
package com.dalrator.sdk.ui.module.zizhuan;

public class ZizhuanAd {

    public String iconId;

    public String title;
    public String url;
    public String created;
    public String badgeTitle;
    public String badgeDescription;
    public int viewCounter;
    public int viewMoreCounter;

    public String sid;
    public int hasSlideshow;

}
