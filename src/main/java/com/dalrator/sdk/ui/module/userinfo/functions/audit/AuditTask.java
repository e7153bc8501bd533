/*
 * Sends the given files and post map as one POST request through
 * MousekeTools.sendUploadFileRequest. On the result, it either hands the response content to the
 * registered listener or shows a submission-failed toast. The URL and the listener are plain
 * fields, read only when the task runs and when it finishes. So setPostUrl and setListener must be
 * called before the request is sent or before its result arrives.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class AuditTask extends BaseTask {

	List<UploadFile> uploadFiles;
	Map<String, String> postMap;
	AuditSuccessListener auditSuccessListener;
	String postUrl;

	public AuditTask(List<UploadFile> uploadFiles, Map<String, String> postMap,
			Context context) {
		super(context);
		this.uploadFiles = uploadFiles;
		this.postMap = postMap;
		this.context = context;
	}

	@Override
	protected AyResponse doInBackground(String... params) {

		// A null postUrl, the default, falls back to ServerConfig.memberApplicationUrl; the
		// varargs params are not read.
		String url = postUrl == null ? ServerConfig.memberApplicationUrl : postUrl;
		HttpPost httpPost = new HttpPost(url);
		new Req_DefaultHeader().processHttpParams(httpPost, null);
		return MousekeTools.sendUploadFileRequest(httpPost, uploadFiles, postMap);
	}

	@Override
	protected void onPostExecute(AyResponse ayResponse) {

		super.onPostExecute(ayResponse);
		int resultCode = ayResponse.getResultCode();

		if (resultCode == AyResponse.HTTP_REQUEST_OK) {
			if (auditSuccessListener != null)
				auditSuccessListener.afterUpdateSuccess(ayResponse.getContent());
		} else {
			MousekeTools.showToast("提交失败", context);
		}
	}

	public interface AuditSuccessListener {

		public void afterUpdateSuccess(String res);
	}

	public void setListener(AuditSuccessListener listener) {
		this.auditSuccessListener = listener;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}
}
