/*
 * Wraps a JSON-bodied HTTP POST in an AyRunnable and hands it to the shared ThreadEngine.
 * setRequestUrl must run before execute or setCustomHeaders, because it creates both the HttpPost
 * and the runnable. The dialog flag and the response listener may be set before or after it;
 * either way they are applied to the runnable once it exists.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class Task_Body_JsonEntity {

	/**
	 * Kept so that a value set before setRequestUrl can still be applied to the runnable that
	 * setRequestUrl creates.
	 */
	private boolean hideDialog = false;
	private BaseTask.ResponseListener responseListener;
	/**
	 * Once true, later listeners are stored in the field but are not passed on to the current
	 * runnable.
	 */
	private boolean hasSetListener = false;

	private AyRunnable ayRunnable;
	private HttpPost httpPost;
	private Context context;

	public Task_Body_JsonEntity(Context context) {
		this.context = context;
	}

	/**
	 * Every execute variant posts the same runnable; none of the key arguments is read.
	 */
	public void execute() {
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	public void executeFirst() {
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	public void executeFirst(String key) {
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	public void executeLast() {
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	public void executeLast(String key) {
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	public void hideDialog(boolean hide) {
		this.hideDialog = hide;
		if (ayRunnable != null) {
			ayRunnable.hideDialog(hideDialog);
		}
	}

	/**
	 * Adds one header per map entry to the HttpPost built by setRequestUrl; a null map adds
	 * nothing.
	 */
	public void setCustomHeaders(Map<String, String> headers) {
		if (headers != null) {
			Iterator<String> iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				String value = headers.get(name);
				httpPost.addHeader(name, value);
			}
		}
	}

	public void setRequestUrl(String url, JSONObject jBody) {
		httpPost = new HttpPost(url);
		Req_Body_json reqBodyJson = new Req_Body_json(jBody);
		reqBodyJson.processHttpParams(httpPost, null);
		ayRunnable = new AyRunnable(context, httpPost);
		ayRunnable.hideDialog(hideDialog);
		if (responseListener != null && !hasSetListener) {
			ayRunnable.setResponseListener(responseListener);
			hasSetListener = true;
		}
	}

	public void setResponseListener(BaseTask.ResponseListener listener) {
		this.responseListener = listener;
		if (ayRunnable != null && !hasSetListener) {
			ayRunnable.setResponseListener(listener);
			hasSetListener = true;
		}
	}

	public void setTag(String tag) {
	}

}
