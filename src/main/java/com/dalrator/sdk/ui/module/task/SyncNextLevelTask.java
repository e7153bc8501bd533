/*
 * Fetches one level of children for an Item. doInBackground takes the item's child-changed date as
 * the modify time, or "1" when no local items exist for that level, and posts the sync request.
 * onPostExecute saves a successful reply into SpotLiveEngine.db inside one transaction. The
 * AyTransaction built in the constructor from the item's id and parent id both looks up the local
 * level and is passed with the saved data.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * 根据对应的Item对象同步下一层级.
 */
public class SyncNextLevelTask extends BaseTask {
	Item item;
	AyTransaction transaction;
    int deepness;
	public SyncNextLevelTask(Context context, Item item,int deepness) {
		super(context);
		this.item = item;
		this.deepness = deepness;
		// item is dereferenced here, so the constructor requires a non-null Item.
		transaction = new AyTransaction(item.getItemId(), item.getParentId());
	}

	private List<Item> loadLevelItemList(AyTransaction iTransaction) {
		return MousekeTools.getAllItems(iTransaction
				.getTransactionId());
	}
	
	
	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(ServerConfig.syncUrl);
		SyncParametersClass syncObj = new SyncParametersClass();
		String modifyTime = (item == null) ? "1" : item.getChildChangedDate();
		// An empty local level resets the modify time to "1" even when the item carries a
		// child-changed date.
		if (loadLevelItemList(transaction).size() == 0) {
			modifyTime = "1";
		}
		syncObj.deepness = deepness;
		syncObj.dumpAll = false;
		syncObj.modifyTime = modifyTime;
		syncObj.nextLevelParentId = item.getItemId() + "";
		syncObj.offsetId = null;
		syncObj.operation = 1;
		syncObj.useAsMacro = "0";
		syncObj.embedTapImg = 1;
		Req_Read_SyncStatus synStatus = new Req_Read_SyncStatus(syncObj);
		synStatus.processHttpParams(post, item.getItemId());
		return MousekeTools.sendRequest(post, context);
	}
	

	@Override
	protected void onPostExecute(AyResponse response) {
		if(response.getResultCode()==0){
			// The save runs between beginTransaction and setTransactionSuccessful, so the parsed
			// rows commit together when endTransaction is called.
			SpotLiveEngine.db.beginTransaction();
			MousekeTools.saveDateToDB(transaction,response.getContent(),null,false);
			SpotLiveEngine.db.setTransactionSuccessful();
			SpotLiveEngine.db.endTransaction();
		}
		super.onPostExecute(response);
	}
	
	

}
