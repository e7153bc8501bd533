/*
 * Requests the next batch of child items under itemId from ServerConfig.syncUrl in the background.
 * It fills a SyncParametersClass, lets Req_Read_SyncStatus put it into the POST, and sends it
 * through MousekeTools.sendRequest; the response goes to BaseTask's onPostExecute unchanged.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import java.util.Random;

import org.apache.http.client.methods.HttpPost;

/**
 * SyncNextItemsTask :同步下一批商品
 * 
 */
public class SyncNextItemsTask extends com.dalrator.sdk.ui.module.task.BaseTask{
	
	Long itemId;
	Random random;
	
	public SyncNextItemsTask(Context context,Long itemId){
		super(context);
		this.itemId = itemId;
		random = new Random();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(ServerConfig.syncUrl);
		SyncParametersClass syncObj = new SyncParametersClass();
		// nextInt(100) yields 0 to 99, so modifyTime runs from 1 to 100; unlike SyncNextLevelTask,
		// it is not taken from any stored date.
		int modifyTime = (random.nextInt(100)+1);
		syncObj.dumpAll = false;
		syncObj.modifyTime = "" + modifyTime;
		syncObj.nextLevelParentId = "" + itemId;
		syncObj.offsetId = null;
		syncObj.operation = 1;
		syncObj.useAsMacro = "0";
		syncObj.embedTapImg = 1;
		Req_Read_SyncStatus synStatus = new Req_Read_SyncStatus(syncObj);
		synStatus.processHttpParams(post, itemId);
		return MousekeTools.sendRequest(post, context);
	}

	
}
