/*
 * Parses an order's current-state JSON: images, step history, path step, drop comment, support
 * fields, the related user and the shipping log, which SuyunOrderStepTime returns sorted by path
 * step. Null or empty input returns null. Otherwise a state object is returned even when parsing
 * fails midway, holding whatever fields were set before the failure. supportDealStatus,
 * relatedUser and shippingLog each have their own try block, so a bad value there leaves that
 * field at 0 or null and parsing continues.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.tools.AyLog;

import java.util.List;

import org.json.JSONObject;

public class SuyunOrderCurrentState {
	public String dropComment;
	public List<OrderImage> orderImages;
	public String pathStep;

	// stepHistoric
	public List<StepHistoric> historics;

	/**
	 * Filled from the "shippingLog" key, in ascending pathStep order.
	 */
	public List<SuyunOrderStepTime> orderStepTimes;

	public String supportDate;
	public String supportUser;
	public String deviceUser;

	public int supportDealStatus;
	public String shippingStatus;
	public String supportDealDate;

	public UserInfo suyunRelatedUser;

	public static SuyunOrderCurrentState getSuyunOrderCurrentState(String orderStepState) {
		SuyunOrderCurrentState state = null;
		if (orderStepState == null || orderStepState.equals(""))
			return state;
		try {
			state = new SuyunOrderCurrentState();
			JSONObject stateJsonObj = new JSONObject(orderStepState);
			if (stateJsonObj.has("images")) {
				state.orderImages = OrderImage.getOrderImages(stateJsonObj.getString("images"));
			}
			// The "stepHistoric" value is taken as a string and parsed again as an array by
			// StepHistoric.
			if (stateJsonObj.has("stepHistoric")) {
				state.historics = StepHistoric.getStepHistorics(stateJsonObj
						.getString("stepHistoric"));
			}
			if (stateJsonObj.has("pathStep")) {
				state.pathStep = stateJsonObj.getString("pathStep");
			}
			if (stateJsonObj.has("dropComment")) {
				state.dropComment = stateJsonObj.getString("dropComment");
			}
			if (stateJsonObj.has("supportDate")) {
				state.supportDate = stateJsonObj.getString("supportDate");
			}
			if (stateJsonObj.has("supportUser")) {
				state.supportUser = stateJsonObj.getString("supportUser");
			}
			if (stateJsonObj.has("deviceUser")) {
				state.deviceUser = stateJsonObj.getString("deviceUser");
			}
			if (stateJsonObj.has("supportDealStatus")) {
				int temp = 0;
				try {
					temp = stateJsonObj.getInt("supportDealStatus");
				} catch (Exception e) {
				}
				state.supportDealStatus = temp;
			}
			if (stateJsonObj.has("shippingStatus")) {
				state.shippingStatus = stateJsonObj.getString("shippingStatus");
			}
			if (stateJsonObj.has("supportDealDate")) {
				state.supportDealDate = stateJsonObj.getString("supportDealDate");
			}
			if (stateJsonObj.has("relatedUser")) {
				try {
					state.suyunRelatedUser = UserInfo.getUserInfo(stateJsonObj.getString("relatedUser"));
				} catch (Exception e) {
				}
			}

			if (stateJsonObj.has("shippingLog")) {
				try {
					state.orderStepTimes = SuyunOrderStepTime.getSuyunOrderStepTime(stateJsonObj
							.getString("shippingLog"));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("SuyunOrderCurrentState", e.getMessage());
		}
		return state;
	}

}
