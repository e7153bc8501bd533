/*
 * Sends one queued upload request in the background and puts it back in the queue if the server
 * reports failure. doInBackground builds a multipart POST to the item's URL with the default
 * headers, the JSON string as the "data" field and the image file when one is set. onPostExecute
 * re-saves the item through DazibaoContextTools.saveSingleDazibaoToDb on any non-zero result code,
 * so the next replay retries it.
 */
package com.dalrator.sdk.tools.dazibao;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class SendLastDazibaoTask extends AsyncTask<String, Integer, AyResponse> {

	DazibaoContextItem dazibaoContextItem;
	
	Context context;
	
	public SendLastDazibaoTask(DazibaoContextItem dazibaoContextItem, Context context) {
		this.dazibaoContextItem = dazibaoContextItem;
		this.context = context;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		// The execute arguments are ignored; everything comes from the item given to the
		// constructor.
		HttpPost httpPost = new HttpPost(dazibaoContextItem.getUploadUrl());

		new Req_DefaultHeader().processHttpParams(httpPost, null);

		Map<String, String> params = new HashMap<String, String>();
		params.put("data", dazibaoContextItem.getJsonArrayString());

		List<UploadFile> uploadFileList = new ArrayList<UploadFile>();
		// Items saved without an image path are sent with the data field only.
		if (dazibaoContextItem.getImageFilePath() != null) {
			UploadFile uploadFile = new UploadFile();
			// The part's file name is the last path segment, for example "a.jpg" for a path ending
			// in /a.jpg.
			uploadFile.fileName = new File(dazibaoContextItem.getImageFilePath())
					.getName();
			uploadFile.filePath = dazibaoContextItem.getImageFilePath();
			uploadFileList.add(uploadFile);
		}
		AyResponse sendUploadFileRequest = MousekeTools.sendUploadFileRequest(
				httpPost, uploadFileList, params);
		return sendUploadFileRequest;
	}
	
	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Zero counts as success; any other code re-queues the same item, image path included.
		if(result.getResultCode() != 0) {
			DazibaoContextTools.saveSingleDazibaoToDb(dazibaoContextItem, context);
		}
	}

}
