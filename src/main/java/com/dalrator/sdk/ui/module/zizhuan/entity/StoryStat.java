/*
 * Models one story's statistics and moves them in and out of JSON with fastjson. getStoryStats
 * unwraps a list from a BaseNetBean response, and parse reads one item from the "storyStatItem"
 * key. toJsonObject writes this object under that same key, so its output can be fed back through
 * parse.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryStat {

    public String advertiser;
    public double budgetAmount;
    /**
     * 是否支持图集
     */
    public int hasSlideshow;
    /**
     * 主题
     */
    public String title;
    public String badgeDescription;
    public String badgeTitle;
    /**
     * 内容链接
     */
    public String url;
    public double sharedPrice;
    public double cpmPrice;
    public String iconId;
    public int viewCounter;
    public int viewMoreCounter;
    /**
     * 是否支持社交广告
     */
    public int socialAdEnabled;
    public String created;

    public String sid;

    /**
     * 打回（审核拒绝）
     */
    public int dismissed;
    /**
     * 奖励金~分享收益
     */
    public double sharedIncome;
    /**
     * 审核建议
     */
    public String reviewMessage;
    public double cpmIncome;
    public int sharedCounter;
    /**
     * 分享数
     */
    public int mySharedCounter;
    /**
     * 审核通过
     */
    public int released;
    /**
     * 打开数
     */
    public int myViewCounter;

    /**
     * The path runs from data to stat to storyStat, and each level is stored as text that is
     * parsed again. A missing level or any parse error returns the empty list created at the
     * start.
     */
    public static List<StoryStat> getStoryStats(String json) {
        List<StoryStat> storyStats = new ArrayList<StoryStat>();
        try {
            BaseNetBean parse = JSON.parseObject(json, BaseNetBean.class);
            JSONObject data = new JSONObject(parse.data);
            if (data.has("stat")) {
                JSONObject jsonObject = new JSONObject(data.getString("stat"));
                if (jsonObject.has("storyStat")) {
                    storyStats = JSON.parseArray(jsonObject.getString("storyStat"),
                            StoryStat.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storyStats;
    }

    public static StoryStat parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key and a parse failure both give null.
            if (jsonObject.has("storyStatItem")) {
                StoryStat storyStat = JSON.parseObject(
                        jsonObject.getString("storyStatItem"), StoryStat.class);
                return storyStat;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
    
    /**
     * The item is stored as a JSON string rather than a nested object, which matches parse reading
     * it back with getString, e.g. {"storyStatItem":"{\"title\":...}"}.
     */
    public JSONObject toJsonObject () {
        String storyStatItem = JSON.toJSONString(this);
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("storyStatItem",  storyStatItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnJson;
    }
}
