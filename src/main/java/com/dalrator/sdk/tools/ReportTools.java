package com.dalrator.sdk.tools;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a user's report about an item (abuse, wrong content, ...) to the server's form post, in
 * the same envelope as favorites and ratings.
 */
public class ReportTools {

	private static final String FORM_NAME = "report";

	/**
	 * Posts the report on a background thread. The server answers with a JSON array whose last
	 * element is the new report id: a nonzero id calls reportSuccess, anything else (an id of 0,
	 * "null", a reply that is not an array, a failed request) calls reportUnSuccess, on the main
	 * thread.
	 */
	public static void sendReportRequest(int reportType, Long itemId,
			final ReportInterface reportInterface) {
		Map<String, String> form = new HashMap<String, String>();
		// The form's only field, data, carries the JSON array as a string.
		form.put("data", makeReportJson(reportType, itemId).toString());
		UploadRunnable ur = new UploadRunnable(CrashApplication.getAppContext(),
				ServerConfig.postUrl, null, form);
		ur.hideDialog(true);
		ur.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultJson) {
				long reportId = 0;
				try {
					JSONArray array = new JSONArray(resultJson);
					if (array.length() > 0) {
						// The last element is read as text: JSON null gives "null" and 12.0 gives
						// "12.0". Both fail parseLong and leave reportId at 0.
						reportId = Long.parseLong(array.opt(array.length() - 1).toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Parsing runs before this check, so parse errors are still printed when there is
				// no listener.
				if (reportInterface == null)
					return;
				if (reportId != 0) {
					reportInterface.reportSuccess();
				} else {
					reportInterface.reportUnSuccess();
				}
			}

			@Override
			public void onFailed(String resultJson) {
				if (reportInterface != null)
					reportInterface.reportUnSuccess();
			}
		});
		ThreadEngine.getTe().postRunnable(ur);
	}

	/** [{"formname":"report","data":{"item_id":..,"type":..}}] */
	private static JSONArray makeReportJson(int reportType, Long itemId) {
		JSONObject dataJson = new JSONObject();
		JSONObject formJson = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// A null itemId removes the key, so item_id is left out of the request.
			dataJson.put("item_id", itemId);
			dataJson.put("type", reportType);
			formJson.put("formname", FORM_NAME);
			formJson.put("data", dataJson);
			array.put(formJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
