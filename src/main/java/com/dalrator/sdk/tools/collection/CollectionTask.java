package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

/**
 * Sends one prepared collection request (headers and body already set by Req_Collection) in the
 * BaseTask queue; BaseTask hands the reply to the response listener.
 */
public class CollectionTask extends BaseTask {

	private HttpPost request;

	public CollectionTask(Context context, HttpPost request) {
		super(context);
		this.request = request;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// params are ignored. The request is fixed at construction, so each task sends exactly the
		// HttpPost it was built with.
		return MousekeTools.sendRequest(request, context);
	}
}
