/*
 * Loads one more page of synced data for a transaction. doInBackground posts a Req_Read_SyncStatus
 * to ServerConfig.syncUrl, built from the transaction id, modify time and last id. onPostExecute
 * saves the returned content under an AyTransaction of transactionId and parentId. It then tells
 * the UpdateAndLoadMoreInterface that loading finished.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class LoadMoreDataTask extends BaseTask{

	private Long transactionId;
	private Long lastId;
	private String modifdatetime;
	private String type;
	private Long parentId;
	AyTransaction transaction;
	UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
	public LoadMoreDataTask(String type, Long lastId , UpdateAndLoadMoreInterface updateAndLoadMoreInterface, Context context, Long transactionId, Long parentId, String modifdatetime) {
		super(context);
		this.type = type;
		this.lastId = lastId;
		this.context = context;
		this.transactionId = transactionId;
		this.modifdatetime = modifdatetime;
		
		this.updateAndLoadMoreInterface = updateAndLoadMoreInterface;
		this.parentId = parentId;
		// Called at construction, so the setting is already in place before the task is executed.
		hideDialog(true);
	}

	@Override
	protected AyResponse doInBackground(String... urls) {

		HttpPost httpPost = new HttpPost(ServerConfig.syncUrl);

		// transactionId is turned into text by string concatenation, so 42 becomes "42" and a null
		// id becomes "null".
		Req_Read_SyncStatus req_get_items = new Req_Read_SyncStatus("0", transactionId + "", modifdatetime, lastId, 3, false, "0");

		// The transaction id is passed a second time, here to processHttpParams.
		req_get_items.processHttpParams(httpPost, transactionId);

		AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);

		return ayResponse;

	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		
		// The content is saved without checking the result code. afterLoadMoreData then runs
		// unconditionally, so updateAndLoadMoreInterface must not be null.
		String content = result.getContent();
		transaction = new AyTransaction(transactionId, parentId);
		MousekeTools.saveDateToDB(transaction, content, type, true);
		
		updateAndLoadMoreInterface.afterLoadMoreData();
	}

}
