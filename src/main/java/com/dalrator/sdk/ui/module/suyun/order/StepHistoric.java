/*
 * Parses a JSON array of step-history entries into StepHistoric objects, each holding a check-in
 * date, a step number taken from the "step" key and images parsed by OrderImage.getOrderImages.
 * Missing keys leave the field null or 0, and the list keeps the array order.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepHistoric {
	public String checkinDate;
	public int pathStep;
	public List<OrderImage> imgs;

	public static List<StepHistoric> getStepHistorics(String stepHistorics) {
		List<StepHistoric> stepHistoricList = new ArrayList<StepHistoric>();
		try {
			JSONArray stepHistoricsArray = new JSONArray(stepHistorics);
			int length = stepHistoricsArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject stepJson = stepHistoricsArray.optJSONObject(i);
				StepHistoric sh = new StepHistoric();
				if (stepJson.has("checkinDate")) {
					sh.checkinDate = stepJson.getString("checkinDate");
				}
				if (stepJson.has("step")) {
					sh.pathStep = stepJson.getInt("step");
				}
				if (stepJson.has("images")) {
					sh.imgs = OrderImage.getOrderImages(stepJson.getString("images"));
				}
				stepHistoricList.add(sh);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stepHistoricList;
	}
}
