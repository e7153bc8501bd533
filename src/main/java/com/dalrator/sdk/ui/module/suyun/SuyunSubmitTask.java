/*
 * Sends an order to the server as a POST in the background and reports the outcome to an optional
 * listener. doInBackground serializes the OrderSubmitItem to JSON, attaches it to the request
 * through Req_SuyunSubmit and sends it with MousekeTools. onPostExecute then picks onSuccess or
 * onFailed from the response's result code.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_SuyunSubmit;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunSubmitTask extends BaseTask{
	
	String requestUrl;
	
	OrderSubmitItem orderItem;
	
	SuyunSubmitSuccessListener submitSuccessListener;
	
	public SuyunSubmitTask(Context context, OrderSubmitItem orderItem) {
		super(context);
		this.orderItem = orderItem;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Without an earlier setRequestUrl call, the default add-order URL from ServerConfig is
		// used; the setter has to be called before the task runs to take effect.
		if(requestUrl == null){
			requestUrl = ServerConfig.zhifubaoAddOrderUrl;
		}
		HttpPost httpRequest = new HttpPost(requestUrl);
		
		String jsonStr = orderItem.toJsonString();
		new Req_SuyunSubmit(jsonStr).processHttpParams(httpRequest, null);
		
		return MousekeTools.sendRequest(httpRequest, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		
		// Only result code 0 counts as success. The success callback also gets the cart total, so
		// the item's cart has to be set.
		if(result.getResultCode() == 0){
			if(submitSuccessListener != null){
				submitSuccessListener.onSuccess(result.getContent(), orderItem.getCart().total);
			}
		}else{
			if(submitSuccessListener != null){
				submitSuccessListener.onFailed(result.getContent());
			}
		}
		
	}
	
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	
	public void setSuyunSubmitSuccessListener(
			SuyunSubmitSuccessListener submitSuccessListener) {
		this.submitSuccessListener = submitSuccessListener;
	}
	
	public interface SuyunSubmitSuccessListener {
		void onSuccess(String result, double totalPrice);
		void onFailed(String message);
	}
	
}
