/*
 * Holds one promotion mission record that fastjson fills from server JSON, plus static parsers
 * that turn server responses into Mission lists or single records. The list parsers unwrap a
 * BaseNetBean envelope and read the array from its data string. parse reads back the single-record
 * form that toJsonObject writes under the "missionItem" key. Each parser prints any exception and
 * returns what it has built so far: an empty list, or null for parse. Status values are ints
 * compared against No (0) and Yes (1) by the boolean accessors.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission {

	public static final int No = 0;
	public static final int Yes = 1;

	public static final int socialAd_No = No;
	public static final int socialAd_Yes = Yes;

	public String reviewMessage;

	public static final int operation_modify = 1;
	public static final int operation_pay = 2;
	public static final int operation_xufei = 3;
	public static final int operation_readOnly = 4;

	public static final int details_style_myself = 1;
	public static final int details_style_dating = 2;
	public static final int details_style_zhuanfa = 3;

	/**
	 * Starts as the dating style until a caller or parsed JSON sets another details_style_* value.
	 */
	public int detials_Style = details_style_dating;

	public String created;
	public UserInfo author;

	public String iconId;
	public String title;
	public String url;
	public String badgeTitle;
	public String badgeDescription;
	public String scode;

	public String sid;

	public String oneTimeCode;

	public double budgetAmount;// 广告花费

	public double budgetTotal = 0;// 广告剩余预算

	public int monetizeViewCounter;// 消耗点击次数

	public int monetizeSharedCounter;// 消耗转发次数

	public double cpmPrice;// 广告单次单击消耗
	public double sharedPrice;// 广告单次转发消费

	public int viewCounter;// 改榜文被点击次数
	public int sharedCounter;// 改榜文被转发次数

	public int paused = No;

	public int released;

	public int published = No;

	public String firstSharingDate;

	public Platforms platforms;

	public int dismissed;

	public boolean viewMySelf = false;

	public String advertiser;// 用户ID

	public int socialAdEnabled;// 1表示有推广数据,0表示没有数据

	/**
	 * Defaults to operation_pay until set to another operation_* constant.
	 */
	public int operation = operation_pay;

	/**
	 * True only when the server sent socialAdEnabled equal to 1; any other value, including a
	 * missing field left at 0, counts as no promotion data.
	 */
	public boolean isTuiguangData() {
		return socialAdEnabled == Mission.socialAd_Yes;
	}

	public int hasSlideshow;
	public int viewMoreCounter;
	public int myViewCounter;
	public int mySharedCounter;
	public double cpmIncome;
	public double sharedIncome;

	/**
	 * Reads the array stored under "mission" inside the envelope's data object; if that key is
	 * absent, the empty list is returned.
	 */
	public static List<Mission> getMissions(String data) {
		List<Mission> ms = new ArrayList<Mission>();
		try {
			BaseNetBean bean = JSON.parseObject(data, BaseNetBean.class);
			JSONObject dat = new JSONObject(bean.data);
			if (dat.has("mission")) {
				String mission = dat.getString("mission");
				ms = JSON.parseArray(mission, Mission.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ms;
	}

	/**
	 * Here the envelope's data string is itself the JSON array, with no wrapping object.
	 */
	public static List<Mission> getMyAds(String data) {
		List<Mission> ms = new ArrayList<Mission>();
		try {
			BaseNetBean bean = JSON.parseObject(data, BaseNetBean.class);
			String dat = bean.data;
			ms = JSON.parseArray(dat, Mission.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ms;
	}

	/**
	 * Expects data to hold a "stat" object whose "storyStat" array gives the missions and whose
	 * optional "advertiser" object maps an advertiser id to that user's JSON. Returns an empty
	 * list when "stat" or "storyStat" is missing.
	 */
	public static List<Mission> getStoryStats(String data) {
		List<Mission> ms = new ArrayList<Mission>();
		try {
			BaseNetBean bean = JSON.parseObject(data, BaseNetBean.class);
			JSONObject dat = new JSONObject(bean.data);
			if (!dat.has("stat")) {
				return ms;
			}
			JSONObject stat = new JSONObject(dat.getString("stat")); // 转发和广告列表
			JSONObject advertiser = null;
			if (stat.has("advertiser")) {
				advertiser = new JSONObject(stat.getString("advertiser")); // 发起人
			}
			if (!stat.has("storyStat")) {
				return ms;
			}
			ms = JSON.parseArray(stat.getString("storyStat"), Mission.class);
			for (Mission mission : ms) {
				String adId = mission.advertiser; // storyStats的广告所有者
				// stoyStats对每个广告的统计
				if (!TextUtils.isEmpty(adId) && advertiser != null) {
					// getString throws JSONException when adId is not a key of the advertiser map;
					// the outer catch then ends the loop, so missions already reached keep their
					// authors and later ones keep none.
					String authorStr = advertiser.getString(adId);
					UserInfo author = JSON.parseObject(authorStr, UserInfo.class);
					mission.author = author;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ms;
	}

	/**
	 * Takes a bare object rather than an envelope and returns null when "missionItem" is absent or
	 * unparsable.
	 */
	public static Mission parse(String data) {
		Mission task = null;
		try {
			JSONObject dat = new JSONObject(data);
			if (dat.has("missionItem")) {
				String missionItem = dat.getString("missionItem");
				task = JSON.parseObject(missionItem, Mission.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * Replaces author with the result of zhuanHuanNull2Str on this instance before serializing, so
	 * the change stays after the call.
	 */
	public JSONObject toJsonObject() {
		if (author != null) {
			author = author.zhuanHuanNull2Str();
		}
		String str = JSON.toJSONString(this);
		JSONObject json = new JSONObject();
		try {
			// Stores the record as a JSON string, not a nested object, which is why parse reads it
			// with getString and then parseObject.
			json.put("missionItem", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Compares against the literal 1, which equals Yes.
	 */
	public boolean isDismissed() {
		return dismissed == 1;
	}

	public boolean isPaused() {
		return paused == Yes;
	}

	public boolean isPublished() {
		return published == Yes;
	}

	public boolean isReleased() {
		return released == Yes;
	}

}
