/*
 * Fetches ratings for one product or merchant page. The page, type and pid go into the query
 * string of ServerConfig.ratingsUrl, and the POST carries only Req_DefaultHeader parameters.
 * BaseTask handles the result.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class RateOperationTask extends BaseTask {

	/**
	 * These values are meant for the type argument, which is passed straight into the query
	 * string.
	 */
	public final static int rate_product = 0;
	public final static int rate_mechants = 1;

	public final static int rate_sync = 1;
	public final static int rate_delete = 2;

	int page, pid, type;
	int operation = rate_sync;

	public RateOperationTask(Context context, int page, int pid, int type) {
		super(context);
		this.page = page;
		this.pid = pid;
		this.type = type;
	}

	private String getRateSyncUrl() {
		// Example: page 1, type 0 and pid 7 give ratingsUrl + "?page=1&type=0&pid=7".
		return ServerConfig.ratingsUrl + "?page=" + page + "&type=" + type + "&pid=" + pid;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(getRateSyncUrl());
		Req_DefaultHeader headers = new Req_DefaultHeader();
		headers.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, context);
	}

}
