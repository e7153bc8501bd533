/*
 * Fetches user information with a caller-built Req_UserInfo_all posted to ServerConfig.socialUrl.
 * On result code 0 it extracts the item ids from the content and saves them as followed through
 * DalratorFollowAdapter. It then passes the raw content to the optional UserInfoInterface.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class GetUserInfoTask extends BaseTask {

	private Req_UserInfo_all rua;
	private UserInfoInterface userInfoInterface;
	
	public GetUserInfoTask(Req_UserInfo_all req_UserInfo_all, Context context, UserInfoInterface userInfoInterface) {
		super(context);
		this.rua = req_UserInfo_all;
		this.context = context;
		this.userInfoInterface = userInfoInterface;
	}
	/**
	 * Parses the content with JsonParser.getNoteList using Item.completeModify and collects each
	 * item's id in list order. An empty list returns null rather than an empty list, and that null
	 * is what saveFollowingToDb receives.
	 */
	private List<Long> getItemIds(String content){
		List<Item> itemList = JsonParser.getNoteList(content, Item.completeModify);
		Long size = Long.valueOf(itemList.size());
		if(0 == size){
			return null;
		}
		List<Long> longList = new ArrayList<>();
		for(int i = 0, count = size.intValue(); i < count; i++){
			longList.add(itemList.get(i).getItemId());
		}
		return longList;
	}
	@Override
	protected AyResponse doInBackground(String... params) {

		HttpPost httpPost = new HttpPost(ServerConfig.socialUrl);
		// The request object supplied by the caller decides the parameters; this task only sets
		// the URL.
		rua.processHttpParams(httpPost, null);
		AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);

		return ayResponse;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		int resultcode = result.getResultCode();

		// A non-zero result code skips both the database save and the interface callback. On
		// success the save happens before the UI is given the content.
		if (resultcode == 0) {
			String content = result.getContent();
			DalratorFollowAdapter.saveFollowingToDb(getItemIds(content), true);
			if(userInfoInterface != null){
				userInfoInterface.updateAdapter(content);
			}
		}

	}

}
