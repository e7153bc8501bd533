/*
 * Posts to ServerConfig.readReviewsCartUrl with only Req_DefaultHeader applied and returns the raw
 * AyResponse. The class has no onPostExecute, so BaseTask's handling is used unchanged.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

/**
 * @Description:返回系统消息类型
 */

public class GetSysMsgTask extends BaseTask {

	public GetSysMsgTask(Context context) {
		super(context);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(ServerConfig.readReviewsCartUrl);
		Req_DefaultHeader req_Read_LatestNews = new Req_DefaultHeader();
		req_Read_LatestNews.processHttpParams(httpPost, null);
		// The result code is not checked here; whatever sendRequest returns is passed through.
		AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
		return ayResponse;
	}
}
