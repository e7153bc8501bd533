/*
 * Loads the order list. In the background it posts to ServerConfig.orderUrl with parameters set by
 * Req_GetOrderList and returns the AyResponse. onPostExecute only calls BaseTask's version and
 * adds no handling of its own.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_GetOrderList;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class GetOrderListTask extends BaseTask {

	public GetOrderListTask(Context context) {
		super(context);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(ServerConfig.orderUrl);
		Req_GetOrderList req_GetOrderList = new Req_GetOrderList();
		req_GetOrderList.processHttpParams(httpPost, null);
		// MousekeTools.sendRequest performs the blocking call, so this method must stay on
		// BaseTask's background path.
		AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
		return ayResponse;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
	}

}
