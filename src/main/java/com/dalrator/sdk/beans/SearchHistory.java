/*
 * Stores a newest-first list of search entries, each a kind and keywords pair, as one JSON array
 * string in preferences under spTag_searchHis. Reads parse that string with fastjson; writes
 * serialise each entry with fastjson and wrap it in an org.json array. Every public call runs
 * PreferenceUtil.init with its context before touching storage.
 */
package com.dalrator.sdk.beans;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

	private static final String spTag_searchHis = "spTag_searchHis";
	private String searchKind = "";
	private String searchKeyWords = "";

	public static void deleteAllHis(Context context) {
		PreferenceUtil.init(context);
		// The empty string written here is what jsonToList reads back as an empty list.
		PreferenceUtil.commitString(spTag_searchHis, "");
	}

	public static List<SearchHistory> getSearchHistory(Context context) {
		PreferenceUtil.init(context);
		String string = PreferenceUtil.getString(spTag_searchHis, "");
		AyLog.d("保存搜索历史", string);
		return jsonToList(string);
	}

	/**
	 * Matches only when both kind and keywords are equal, and reloads the stored list on every
	 * call.
	 */
	private static boolean isExist(Context context, SearchHistory history) {
		for (SearchHistory his : getSearchHistory(context)) {
			if (his.searchKind.equals(history.searchKind)
					&& his.searchKeyWords.equals(history.searchKeyWords)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * json to bean
	 */
	private static List<SearchHistory> jsonToList(final String jsonString) {
		List<SearchHistory> items = new ArrayList<SearchHistory>();
		// Null or empty storage gives a new ArrayList, so saveSearchHistory can add to it.
		if (jsonString == null || "".equals(jsonString)) {
			return items;
		}
		return com.alibaba.fastjson.JSON.parseArray(jsonString,
				SearchHistory.class);
	}

	/**
	 * A duplicate keeps its place rather than moving up: with [b, a], saving c gives [c, b, a],
	 * but saving b again leaves the list unchanged.
	 */
	public static void saveSearchHistory(Context context, SearchHistory history) {
		if (!isExist(context, history)) {
			List<SearchHistory> list = getSearchHistory(context);
			list.add(0, history);
			saveSearchHistoryList(context, list);
		}
	}

	private static void saveSearchHistoryList(Context context,
			List<SearchHistory> list) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(spTag_searchHis, toJsonArray(list));
	}

	/**
	 * An entry that org.json cannot parse is dropped; a null list yields "[]".
	 */
	private static String toJsonArray(final List<SearchHistory> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (SearchHistory item : list) {
				try {
					array.put(new JSONObject(com.alibaba.fastjson.JSON
							.toJSONString(item)));
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
		return array.toString();
	}

	public String getSearchKeyWords() {
		return searchKeyWords;
	}

	public String getSearchKind() {
		return searchKind;
	}

	public void setSearchKeyWords(String searchKeyWords) {
		this.searchKeyWords = searchKeyWords;
	}

	public void setSearchKind(String searchKind) {
		this.searchKind = searchKind;
	}

}
