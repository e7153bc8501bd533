/*
 * Uploads a list of files together with string form fields in one request through
 * MousekeTools.sendUploadFileRequest, then reports the outcome to an optional listener.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UploadFile;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class UploadFilesAndMapTask extends BaseTask{
	String currentUrl;
	
	SubsidyUploadListener uploadListener;
	List<UploadFile> uploadFiles;
	Map<String,String> postMap;

	public UploadFilesAndMapTask(Context context, List<UploadFile> uploadFiles, Map<String, String> map) {
		super(context);
		this.uploadFiles = uploadFiles;
		this.postMap=map;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// setCurrentUrl must be called before the task runs if the default enquiry URL is to be
		// replaced.
		String url = ServerConfig.enquiryUrl;
		if(currentUrl !=null){
			url = currentUrl;
		}
		HttpPost httpPost = new HttpPost(url);
		Req_UploadFile reqUploadFile = new Req_UploadFile();
		reqUploadFile.processHttpParams(httpPost, null);
		AyResponse response = MousekeTools.sendUploadFileRequest(httpPost, uploadFiles, postMap);
		return response;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// A zero result code passes the body to onSuccess; any other code calls onFailed without
		// details; with no listener set, the result is dropped.
		if(result.getResultCode()==0){
			if(uploadListener!=null){
				uploadListener.onSuccess(result.getContent());
			}
		}
		else{
			if(uploadListener!=null){
				uploadListener.onFailed();
			}
		}
		
	}

	public void setUploadListener(SubsidyUploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	public void setCurrentUrl(String url) {
		this.currentUrl = url;
	}
	
	
	public interface SubsidyUploadListener{
		public void onSuccess(String txt);
		public void onFailed();
	}
	
}
