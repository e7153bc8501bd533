/*
 * Holds the fields of one share request and converts it to and from org.json. jsonToShareBody
 * fills a new instance from whichever keys are present, and toJsonObject writes the fields back.
 * Neither JSON form includes operation or uploadImgUrlList. getIconName derives a file name from
 * imageUrl, and refreshUploadImg resets uploadImgUrlList in place.
 */
package com.dalrator.sdk.tools.ayshare;

import android.text.TextUtils;

import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBody {

	/**
	 * These are the values for operation; its default of 1 equals operation_yulan.
	 */
	public static final int operation_yulan = 1;
	public static final int operation_share = 2;
	public static final int operation_share_oldUrl = 3;

	public boolean isQipeiShareBooth = false;//是否是汽配摊位
	public boolean canGetMoney = false;//是否可以获取抵现
	public String scode;
	public String shareUrl_weixin;
	public String badgeTitle;
	public String badgeDescription;
	public String title;
	public String subTitle;
	public String imageUrl;
	public String shareUrl;
	public String message;
	public String readMoreUrl;
	public boolean copyUrl = false;
	public Mission mission;
	public boolean fromEdit = false;// 是从编辑过来端分享
	public boolean hasUserAd = false;
	public String oldShareUrl_edit;
	public String oldShareUrl;
	public String editShareUrl;
	public String sid;
	public List<String> uploadImgUrlList;
	/**
	 * showType defaults to 6 and keeps that value when the JSON has no showType key.
	 */
	public int showType = 6;
	public int operation = 1;

	/**
	 * Absent keys keep the field defaults. getString coerces non-string values to text, and
	 * getBoolean also accepts the strings true and false. A JSONException, such as a non-numeric
	 * showType, is caught and printed and stops the parse at that key. Later keys then keep their
	 * defaults, and the partly filled body is still returned. A null argument throws
	 * NullPointerException at the first has call.
	 */
	public static ShareBody jsonToShareBody(JSONObject jsonObject) {
		ShareBody shareBody = new ShareBody();
		try {
			if (jsonObject.has("scode"))
				shareBody.scode = jsonObject.getString("scode");

			if (jsonObject.has("shareUrl_weixin"))
				shareBody.shareUrl_weixin = jsonObject.getString("shareUrl_weixin");

			if (jsonObject.has("canGetMoney"))
				shareBody.canGetMoney = jsonObject.getBoolean("canGetMoney");

			if (jsonObject.has("isQipeiShareBooth"))
				shareBody.isQipeiShareBooth = jsonObject.getBoolean("isQipeiShareBooth");

			if (jsonObject.has("hasUserAd"))
				shareBody.hasUserAd = jsonObject.getBoolean("hasUserAd");
			if (jsonObject.has("sid"))
				shareBody.sid = jsonObject.getString("sid");

			if (jsonObject.has("oldShareUrl_edit"))
				shareBody.oldShareUrl_edit = jsonObject.getString("oldShareUrl_edit");

			if (jsonObject.has("oldShareUrl"))
				shareBody.oldShareUrl = jsonObject.getString("oldShareUrl");

			if (jsonObject.has("editShareUrl"))
				shareBody.editShareUrl = jsonObject.getString("editShareUrl");

			if (jsonObject.has("badgeTitle"))
				shareBody.badgeTitle = jsonObject.getString("badgeTitle");
			if (jsonObject.has("fromEdit"))
				shareBody.fromEdit = jsonObject.getBoolean("fromEdit");
			if (jsonObject.has("copyUrl")) {
				shareBody.copyUrl = jsonObject.getBoolean("copyUrl");
			}

			if (jsonObject.has("badgeDescription")) {
				shareBody.badgeDescription = jsonObject.getString("badgeDescription");
			}
			if (jsonObject.has("title")) {
				shareBody.title = jsonObject.getString("title");
			}
			if (jsonObject.has("subTitle")) {
				shareBody.subTitle = jsonObject.getString("subTitle");
			}
			if (jsonObject.has("imageUrl")) {
				shareBody.imageUrl = jsonObject.getString("imageUrl");
			}
			if (jsonObject.has("shareUrl")) {
				shareBody.shareUrl = jsonObject.getString("shareUrl");
			}
			if (jsonObject.has("message")) {
				shareBody.message = jsonObject.getString("message");
			}
			if (jsonObject.has("readMoreUrl")) {
				shareBody.readMoreUrl = jsonObject.getString("readMoreUrl");
			}
			if (jsonObject.has("showType")) {
				shareBody.showType = jsonObject.getInt("showType");
			}
			if (jsonObject.has("mission")) {
				// mission is read as a string and parsed by Mission.parse. toJsonObject writes it
				// as a nested object, which getString returns as its JSON text.
				shareBody.mission = Mission.parse(jsonObject.getString("mission"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareBody;
	}

	/**
	 * Maps imageUrl to its cache path through LoadImage and returns only the last path segment, so
	 * a cache path /cache/a1.png yields a1.png. Returns null when imageUrl is null or when any
	 * exception occurs.
	 */
	public String getIconName() {
		try {
			if (this.imageUrl != null) {
				String imageFileName = LoadImage.getImageCacheUrl(this.imageUrl);
				File file = new File(imageFileName);

				return file.getName();
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Leaves the list holding only url. It reuses the existing list object when there is one, so
	 * any holder of that reference sees the change.
	 */
	public void refreshUploadImg(String url) {
		if (this.uploadImgUrlList != null) {
			this.uploadImgUrlList.clear();
		} else {
			this.uploadImgUrlList = new ArrayList<String>();
		}

		this.uploadImgUrlList.add(url);
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();

		try {
			// put with a null value removes the key, so null string fields are absent from the
			// output and read back as null.
			json.put("isQipeiShareBooth", isQipeiShareBooth);
			json.put("canGetMoney", canGetMoney);
			json.put("badgeTitle", badgeTitle);
			json.put("badgeDescription", badgeDescription);

			json.put("title", title);
			json.put("subTitle", subTitle);
			json.put("imageUrl", imageUrl);
			json.put("shareUrl", shareUrl);
			json.put("message", message);
			json.put("readMoreUrl", readMoreUrl);
			json.put("copyUrl", copyUrl);
			json.put("fromEdit", fromEdit);

			json.put("hasUserAd", hasUserAd);
			json.put("oldShareUrl", oldShareUrl);
			json.put("editShareUrl", editShareUrl);
			json.put("oldShareUrl_edit", oldShareUrl_edit);
			json.put("sid", sid);
			json.put("showType", showType);

			// scode and shareUrl_weixin are written only when non-empty, and mission only when
			// set, so an empty scode reads back as null.
			if (!TextUtils.isEmpty(scode)) {
				json.put("scode", scode);
			}
			if (mission != null) {
				json.put("mission", mission.toJsonObject());
			}
			if (!TextUtils.isEmpty(shareUrl_weixin)) {
				json.put("shareUrl_weixin", shareUrl_weixin);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
