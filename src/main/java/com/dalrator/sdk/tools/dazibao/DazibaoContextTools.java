/*
 * Keeps a queue of unsent upload requests as one JSON array string in the SpotLiveEngine.userInfo
 * preferences under the dazibaoContextDoMain key, and replays that queue. saveSingleDazibaoToDb
 * appends one item. sendRequestWithLastDazibao reads the queue, empties it and starts a
 * SendLastDazibaoTask for each item, and any task that fails appends its item again.
 */
package com.dalrator.sdk.tools.dazibao;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DazibaoContextTools {

	/**
	 * These are the field names used inside each queued JSON object.
	 */
	private static final String uploadUrlKey = "uploadUrlKey";
	private static final String jsonArrayStringKey = "jsonArrayStringKey";
	private static final String imgPathKey = "imagePathKey";
	private static final String dazibaoContextDoMain = "dazibaoContextDoMain";

	/** 清空 SharedPreferences 存储的上次未发送的 dazibao */
	private static void clearDazibaoContext() {
		// Stores an empty string rather than removing the key; readers treat "" as an empty queue.
		SpotLiveEngine.userInfo.edit().putString(dazibaoContextDoMain, "")
				.commit();
	}

	private static List<DazibaoContextItem> getDazibaoContextItemListFromDb(
			Context context) {
		List<DazibaoContextItem> listFromDb = new ArrayList<DazibaoContextItem>();
		String dazibaoFromDb = getDazibaoFromDb(context);
		listFromDb = getDazibaoContextItemListFromJsonArray(dazibaoFromDb);
		return listFromDb;
	}

	private static List<DazibaoContextItem> getDazibaoContextItemListFromJsonArray(
			String jsonArray) {
		List<DazibaoContextItem> listFromJson = new ArrayList<DazibaoContextItem>();
		try {
			// An empty or malformed stored string throws JSONException here, so the method returns
			// an empty list. An element missing the data or URL key ends the loop, keeping only
			// the items parsed before it.
			JSONArray array = new JSONArray(jsonArray);
			int length = array.length();
			for (int i = 0; i < length; ++i) {
				JSONObject jsonObject = (JSONObject) array.opt(i);
				DazibaoContextItem dazibaoContextItem = new DazibaoContextItem();
				// The image key is optional, so imageFilePath stays null when it is absent.
				if (jsonObject.has(imgPathKey)) {
					dazibaoContextItem.setImageFilePath(jsonObject
							.getString(imgPathKey));
				}
				dazibaoContextItem.setJsonArrayString(jsonObject
						.getString(jsonArrayStringKey));
				dazibaoContextItem.setUploadUrl(jsonObject
						.getString(uploadUrlKey));

				listFromJson.add(dazibaoContextItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listFromJson;
	}

	private static String getDazibaoFromDb(Context context) {
		String string = "";
		// Creates the "next_ui" preferences when the shared field is still null; the other methods
		// write through userInfo only after calling this.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui",
					Context.MODE_PRIVATE);
		}
		string = SpotLiveEngine.userInfo.getString(dazibaoContextDoMain, "");
		return string;
	}

	private static JSONObject makeJsonWithDazibaoContextItem(
			DazibaoContextItem dazibaoContextItem) {
		JSONObject jsonObject = new JSONObject();
		try {
			String imagePath = dazibaoContextItem.getImageFilePath();
			// The image key is written only for a non-empty path, so an item saved with an empty
			// path reads back with a null path.
			if (imagePath != null && !imagePath.equals(""))
				jsonObject.put(imgPathKey,
						dazibaoContextItem.getImageFilePath());
			jsonObject.put(uploadUrlKey, dazibaoContextItem.getUploadUrl());
			jsonObject.put(jsonArrayStringKey,
					dazibaoContextItem.getJsonArrayString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 保存发送数据序列化后的 JSON 字符串到 SharedPreferences
	 * 
	 * @param dazibaoContextItem
	 * @param context
	 */
	public static void saveSingleDazibaoToDb(
			DazibaoContextItem dazibaoContextItem, Context context) {
		try {
			String dazibaoFromDb = getDazibaoFromDb(context);
			JSONArray jsonArray;
			// Appends to the existing queue: with two items stored, the saved string becomes a
			// three-element array; commit writes synchronously.
			if (dazibaoFromDb == null || dazibaoFromDb.equals(""))
				jsonArray = new JSONArray();
			else
				jsonArray = new JSONArray(dazibaoFromDb);

			jsonArray.put(makeJsonWithDazibaoContextItem(dazibaoContextItem));
			
			SpotLiveEngine.userInfo.edit()
					.putString(dazibaoContextDoMain, jsonArray.toString())
					.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将上次未发送的大字报的请求发送
	 * 
	 * @param context
	 */
	public static void sendRequestWithLastDazibao(Context context) {
		List<DazibaoContextItem> listFromDb = getDazibaoContextItemListFromDb(context);
		int size = listFromDb.size();
		if(size == 0)
			return;
		// The queue is cleared before any task starts, so items that fail and are re-saved by
		// their tasks are not wiped by this clear.
		clearDazibaoContext();
		for (int i = 0; i < size; ++i) {
			DazibaoContextItem dazibaoContextItem = listFromDb.get(i);
			new SendLastDazibaoTask(dazibaoContextItem, context).execute();
		}
	}

}
