/*
 * Fetches sync data for one transaction from the sync endpoint, starting at a known maximum id. It
 * stores the reply in the local database under the given transaction name, then tells the caller
 * to refresh. The task is constructed with its dialog hidden.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class UpdateNewDataTask extends BaseTask {

	private String type;
	private Long maxId;
	UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
	private Long transactionId;
	private Long parentId;
	private AyTransaction transaction;

	public UpdateNewDataTask(String transactionName, Long maxId,
			UpdateAndLoadMoreInterface updateAndLoadMoreInterface,
			Context context, Long serverTransactionId, Long parentId,
			String uniqueInfo) {
		super(context);
		this.type = transactionName;
		this.maxId = maxId;
		this.context = context;
		this.transactionId = serverTransactionId;
		this.updateAndLoadMoreInterface = updateAndLoadMoreInterface;
		this.parentId = parentId;
		hideDialog(true);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(ServerConfig.syncUrl);
		SyncParametersClass syncParametersClass = new SyncParametersClass();
		// A fixed read request: operation 1, no forcing and no full dump, depth 0, with the
		// transaction id as the parent and maxId as the offset.
		syncParametersClass.ayforce = false;
		syncParametersClass.deepness = 0;
		syncParametersClass.dumpAll = false;
		syncParametersClass.modifyTime = "0";
		syncParametersClass.nextLevelParentId = transactionId + "";
		syncParametersClass.offsetId = maxId;
		syncParametersClass.operation = 1;
		syncParametersClass.useAsMacro = "0";
		Req_Read_SyncStatus req_read_syncstatus = new Req_Read_SyncStatus(
				syncParametersClass);
		req_read_syncstatus.processHttpParams(httpPost, transactionId);
		AyResponse result = MousekeTools.sendRequest(httpPost, context);
		return result;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		String content = result.getContent();
		// The transaction is rebuilt from the constructor ids, and the content is saved before
		// afterUpdateData is called, so the callback can read the stored rows.
		transaction = new AyTransaction(transactionId, parentId);
		MousekeTools.saveDateToDB(transaction, content, type, false);
		updateAndLoadMoreInterface.afterUpdateData();
	}

}
