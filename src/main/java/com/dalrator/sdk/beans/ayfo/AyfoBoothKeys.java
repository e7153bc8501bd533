/*
 * Parses the top option menu of a search into a list of AyfoBoothKeys, each holding a title, a
 * type and either a one-level or two-level option list. The type string decides which list is
 * filled: has2L() sends the raw classifyData to AyfoBoothKeysL1 for two levels, otherwise to
 * AyfoBoothKeysL2. A second parser, getBoothKeysListOnlyForLazyBoss, uses the OnlyForLazyBoss
 * variants and replaces the data under the title 选择日期 with date options built locally by customL2.
 */
package com.dalrator.sdk.beans.ayfo;

import com.dalrator.sdk.engine.MousekeTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键词列表里的元素，针对每个展位的搜索关键词，包含title，showType和对应具体内容
 * 
 */
public class AyfoBoothKeys {
	public String showTitle;
	public String showType;// LevelTwoSingle表示有二级列表，LevelOneSingle表示只有一级
	public List<AyfoBoothKeysL1> l1List;// showType有两级的时候赋值
	public List<AyfoBoothKeysL2> l2List;// showType只有1级的时候赋值

	/**
	 * Null input gives an empty list; a JSONException keeps the entries already added and drops
	 * the rest. Every array element yields an entry even when all three keys are missing, in which
	 * case both lists stay null.
	 */
	public static List<AyfoBoothKeys> getBoothKeysList(String levelTwoNevelList) {
		List<AyfoBoothKeys> result = new ArrayList<AyfoBoothKeys>();
		if (levelTwoNevelList != null) {
			try {
				JSONArray array = new JSONArray(levelTwoNevelList);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					AyfoBoothKeys keys = new AyfoBoothKeys();
					if (obj.has("classifyTitle"))
						keys.showTitle = obj.getString("classifyTitle");
					if (obj.has("classifyType"))
						keys.showType = obj.getString("classifyType");

					if (obj.has("classifyData")) {
						String classifyData = obj.getString("classifyData");
						// showType must already be set here, so the classifyType read has to stay
						// above this check; a missing type counts as one level.
						if (keys.has2L()) {
							keys.l1List = AyfoBoothKeysL1
									.getL1s(classifyData);
						} else {
							keys.l2List = AyfoBoothKeysL2
									.getL2s(classifyData);
						}
					}

					result.add(keys);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static List<AyfoBoothKeys> getBoothKeysListOnlyForLazyBoss(
			String levelTwoNevelList) {
		List<AyfoBoothKeys> result = new ArrayList<AyfoBoothKeys>();
		if (levelTwoNevelList != null) {
			try {
				JSONArray array = new JSONArray(levelTwoNevelList);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					AyfoBoothKeys keys = new AyfoBoothKeys();
					if (obj.has("classifyTitle"))
						keys.showTitle = obj.getString("classifyTitle");
					if (obj.has("classifyType"))
						keys.showType = obj.getString("classifyType");

					if (obj.has("classifyData")) {
						// The title must match exactly; the server's classifyData is then ignored,
						// but only when the classifyData key is present at all.
						if ("选择日期".equals(keys.showTitle)) {
							// 日期选项使用本地生成的最近七天列表
							keys.l2List = customL2();
						} else {
							String classifyData = obj
									.getString("classifyData");
							if (keys.has2L()) {
								keys.l1List = AyfoBoothKeysL1
										.getL1sOnlyForLazyBoss(classifyData);
							} else {
								keys.l2List = AyfoBoothKeysL2
										.getL2sOnlyForLazyBoss(classifyData);
							}
						}
					}

					result.add(keys);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static final String L1 = "LevelOneSingle";
	private static final String L2 = "LevelTwoSingle";

	/**
	 * True only for the exact string LevelTwoSingle; null or any other value, including
	 * LevelOneSingle, means one level.
	 */
	public boolean has2L() {
		return L2.equals(showType);
	}

	/**
	 * Returns eight options: a 日期不限 entry whose actionValue is a bare orderDate=, then one per day
	 * from today back six days. For i = 2 the seconds value is now minus 172800, formatted as that
	 * day's yyyy-MM-dd, and actionValue becomes orderDate= followed by a JSON array of that day's
	 * start and end as returned by MousekeTools.getTime_long.
	 */
	private static List<AyfoBoothKeysL2> customL2() {
		List<AyfoBoothKeysL2> result = new ArrayList<AyfoBoothKeysL2>();
		AyfoBoothKeysL2 first = new AyfoBoothKeysL2();
		first.actionField = "specialKeyWordDict";
		first.actionValue = "orderDate=";
		first.showTitle = "日期不限";
		result.add(first);

		// Now in whole seconds; each day step subtracts 24 * 3600 = 86400 from it.
		long secondsL = System.currentTimeMillis() / 1000;

		for (int i = 0; i < 7; i++) {
			String date_i = MousekeTools.getDateFromTime(
					String.valueOf(secondsL - 24 * 3600 * i), "yyyy-MM-dd");
			String startTime = date_i + " 00:00:00";
			String endTime = date_i + " 23:59:59";
			long timeStart = MousekeTools.getTime_long(startTime);
			long timeEnd = MousekeTools.getTime_long(endTime);

			JSONArray timeStartAndEnd = new JSONArray();
			timeStartAndEnd.put(timeStart);
			timeStartAndEnd.put(timeEnd);

			AyfoBoothKeysL2 l2 = new AyfoBoothKeysL2();
			l2.actionField = "specialKeyWordDict";
			String actionValue = "orderDate=" + timeStartAndEnd.toString();
			l2.actionValue = actionValue;
			l2.showTitle = date_i;

			result.add(l2);
		}
		return result;
	}
}
