/*
 * Searches merchants by posting a Req_MerchantsSearch to ServerConfig.searchUrl. Whether keyWords
 * is null picks both the request form and the success callback. With no keywords it is a
 * priority-based search using maxPriority, page and distance; with keywords it is a keyword
 * search. Failures go to onFailed on the optional SearchMerchantsListener.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_MerchantsSearch;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class MerchantsSearchTask extends BaseTask {
	
	public interface SearchMerchantsListener{
		void onSucessNoKeyWords(String respones);
		void onSucessHasKeyWords(String response);
		void onFailed();
	}
	
	String keyWords, type;
	
	Req_MerchantsSearch req_Search;
	
	/**
	 * page -1 and distance 50000 are the defaults for constructors that don't set them; the
	 * three-argument constructor leaves both. maxPriority stays 0 unless the first constructor is
	 * used.
	 */
	int page = -1,distance = 50000,maxPriority;
	
	SearchMerchantsListener merchantsListener;

	public MerchantsSearchTask(Context context,int maxPriority,String type,int page,int distance) {
		super(context);
		this.maxPriority = maxPriority;
		this.type = type;
		this.page = page;
		this.distance = distance;
	}
	
	/**
	 * Setting keywords switches the task to keyword search, so it must happen before execute to
	 * affect the request.
	 */
	public void setKeyWords(String keyWords){
		this.keyWords = keyWords;
	}
	
	public MerchantsSearchTask(Context context,String type,String keyWords){
		super(context);
		this.type = type;
		this.keyWords = keyWords;

	}
	
	public MerchantsSearchTask(Context context,String type,String keyWords,int distance,int page){
		super(context);
		this.type = type;
		this.keyWords = keyWords;
		this.distance = distance;
		this.page = page;
		
	}

	@Override
	protected AyResponse doInBackground(String... params) {

		HttpPost httpPost= new HttpPost(ServerConfig.searchUrl);
		// The keyword form passes distance, a fixed 1 and page. Example: the (context, type,
		// keyWords) constructor sends distance 50000 and page -1.
		if(keyWords == null){
			req_Search = new Req_MerchantsSearch(maxPriority,type,page,distance);
		}else{
			req_Search = new Req_MerchantsSearch(keyWords,type,distance,1,page);
		}
		req_Search.processHttpParams(httpPost, null);
		
		return MousekeTools.sendRequest(httpPost, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if(result.getResultCode() == 0){
			if(merchantsListener != null){
				String content = result.getContent();
				// This repeats the null check from doInBackground, so the callback always matches
				// the request form that was sent.
				if(keyWords == null){
					merchantsListener.onSucessNoKeyWords(content);
				}else{
					merchantsListener.onSucessHasKeyWords(content);
				}
			}
		}else{
			// The failure callback carries no details about the result.
			if(merchantsListener != null){
				merchantsListener.onFailed();
			}
		}
	}
	
	public void setSearchMerchantsListener(SearchMerchantsListener merchantsListener){
		this.merchantsListener = merchantsListener;
	}
	
	

}
