/*
 * Parses a shipping-log JSON array into step entries and returns them sorted in ascending pathStep
 * order by an in-place insertion sort. Each element is read as a string and parsed again as an
 * object. Any exception stops parsing, but the entries collected so far are still sorted and
 * returned.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuyunOrderStepTime {
	public int shipmentStatus;
	public String checkinDate;
	public int pathStep;

	public static List<SuyunOrderStepTime> getSuyunOrderStepTime(String jsonString) {
		List<SuyunOrderStepTime> timelist = new ArrayList<SuyunOrderStepTime>();
		try {
			JSONArray shippingLogsArray = new JSONArray(jsonString);
			int length = shippingLogsArray.length();
			for (int i = 0; i < length; i++) {
				SuyunOrderStepTime step = new SuyunOrderStepTime();
				JSONObject stepJson = new JSONObject(shippingLogsArray.getString(i));
				if (stepJson.has("shipmentStatus"))
					step.shipmentStatus = stepJson.getInt("shipmentStatus");
				if (stepJson.has("checkinDate"))
					step.checkinDate = stepJson.getString("checkinDate");
				if (stepJson.has("pathStep"))
					step.pathStep = stepJson.getInt("pathStep");
				timelist.add(step);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertSort(timelist);
	}

	/**
	 * Stable ascending sort by pathStep: elements swap only when strictly smaller, so ties keep
	 * their input order. Example with steps [3,1,2]: at i=1, 1<3 swaps to [1,3,2]; at i=2, 2<3
	 * swaps to [1,2,3], then 2<1 is false and the inner loop breaks.
	 */
	private static List<SuyunOrderStepTime> insertSort(List<SuyunOrderStepTime> list) {
		int size = list.size();
		if (size >= 2) {
			for (int i = 1; i < size; i++) {
				for (int j = i; j > 0; j--) {
					SuyunOrderStepTime tj = list.get(j);
					SuyunOrderStepTime tj_1 = list.get(j - 1);
					if (tj.pathStep < tj_1.pathStep) {
						SuyunOrderStepTime tmp = list.get(j);
						list.set(j, list.get(j - 1));
						list.set(j - 1, tmp);
					} else {
						break;
					}
				}
			}
		}
		return list;
	}

}
