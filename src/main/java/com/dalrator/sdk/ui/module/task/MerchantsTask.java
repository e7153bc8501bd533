/*
 * Syncs merchant data by posting a Req_Merchants_sync to ServerConfig.syncUrl. The request is
 * page-based or offset-based depending on which constructor set page. The optional
 * MerchantsDataListener gets onStart before execution, then onSuccess with the content on result
 * code 0, or onFailed otherwise.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Merchants_sync;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class MerchantsTask extends BaseTask {

	public interface MerchantsDataListener {

		void onStart();

		void onFailed();

		void onSuccess(String respones);
	}

	int operation;
	/**
	 * -1 means "not set" for both offsetId and page; page is what chooses the request form.
	 */
	int offsetId = -1;
	String filter;
	String parentId;
	MerchantsDataListener dataListener;
	int page = -1;

	public MerchantsTask(Context context) {
		super(context);
	}

	public MerchantsTask(Context context, String parentId, int operation, String filter, int offsetId) {
		super(context);
		this.parentId = parentId;
		this.operation = operation;
		this.filter = filter;
		this.offsetId = offsetId;
	}

	public MerchantsTask(String parentId, int operation, String filter, int page, Context context) {
		super(context);
		this.parentId = parentId;
		this.operation = operation;
		this.filter = filter;
		this.page = page;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(ServerConfig.syncUrl);
		Req_Merchants_sync sync = null;

		// Example: the constructor taking page 2 sends the paged form. The offset constructor
		// leaves page at -1 and sends offsetId instead. The context-only constructor also takes
		// the offset path, with operation 0, a null parentId and filter, and offsetId -1.
		if (page != -1) {
			sync = new Req_Merchants_sync(operation, page, parentId, filter);
		} else {
			sync = new Req_Merchants_sync(operation, parentId, filter, offsetId);
		}

		sync.processHttpParams(httpPost, null);

		AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
		return ayResponse;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);

		if (result.getResultCode() == 0) {
			if (dataListener != null) {
				dataListener.onSuccess(result.getContent());
			}
		} else {
			if (dataListener != null) {
				dataListener.onFailed();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dataListener != null) {
			dataListener.onStart();
		}
	}

	public void setMerchantsDataListener(MerchantsDataListener dataListener) {
		this.dataListener = dataListener;
	}

}
