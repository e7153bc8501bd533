/*
 * Background task that posts a JSON body to a URL. setRequestUrl must supply both the URL and the
 * JSON before the task runs, because doInBackground ignores its params and builds the request from
 * these fields.
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ForumTask extends BaseTask {
	private String requestUrl;
	private JSONObject json;

	public ForumTask(Context context) {
		super(context);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost request = new HttpPost(requestUrl);
		Req_Body_json reqTrans = new Req_Body_json(json);
		// Req_Body_json writes the JSON into the request before it is sent.
		reqTrans.processHttpParams(request, null);
		// The response from MousekeTools.sendRequest becomes the task's result.
		return MousekeTools.sendRequest(request, context);
	}

	public void setRequestUrl(String requestUrl, JSONObject json) {
		this.requestUrl = requestUrl;
		this.json = json;
	}

}
