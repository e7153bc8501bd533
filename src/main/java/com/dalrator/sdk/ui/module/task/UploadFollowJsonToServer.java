/*
 * Sends a follow or unfollow change for one item to the server as a JSON data field, with an
 * optional image file, and updates the local following list from the reply. A static map records
 * which item ids have a request in flight: hasExcused checks it, doInBackground adds the id and
 * onPostExecute removes it. On success, action 1 stores the item and action 0 deletes it, provided
 * the reply yields a nonzero id. Otherwise the full following list is fetched again.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

public class UploadFollowJsonToServer extends BaseTask {

	private JSONArray obj;

	private String uploadUrl;
	private String imageFilePath;
	/**
	 * Shared by all instances and created only inside hasExcused, so that check must run before
	 * any task executes.
	 */
	private static Map<Long, Boolean> itemIdsRequest;

	UserInfoInterface userInfoInterface;

	int action;
	Long itemId;

	public UploadFollowJsonToServer(String imageFilePath, JSONArray obj,
			String url, Context context, UserInfoInterface userInfoInterface,
			int action, Long itemId) {
		super(context);

		if (imageFilePath != null) {
			this.imageFilePath = imageFilePath;
		}
		this.obj = obj;
		this.uploadUrl = url;
		this.context = context;
		this.userInfoInterface = userInfoInterface;
		this.action = action;
		this.itemId = itemId;
	}

	/**
	 * Returns whether a request for this item id is in flight, creating the map on first use.
	 */
	public static boolean hasExcused(Long itemId) {
		if (itemIdsRequest == null) {
			itemIdsRequest = new HashMap<Long, Boolean>();
		}
		if (itemIdsRequest.containsKey(itemId)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Marking the id before sending lets hasExcused report the item as busy until
		// onPostExecute removes it.
		itemIdsRequest.put(itemId, true);
		HttpPost httpPost = new HttpPost(uploadUrl);
		new Req_DefaultHeader().processHttpParams(httpPost, null);
		Map<String, String> valuePairs = new HashMap<String, String>();
		// The whole JSON array is sent as the single form field data; the file list stays null
		// when no image path was given.
		valuePairs.put("data", obj.toString());
		List<UploadFile> list = null;
		if (imageFilePath != null) {
			list = new ArrayList<UploadFile>();
			UploadFile imageFile = new UploadFile();
			File file = new File(imageFilePath);
			imageFile.fileName = file.getName();
			imageFile.filePath = imageFilePath;
			list.add(imageFile);
		}
		AyResponse result = MousekeTools.sendUploadFileRequest(httpPost, list,
				valuePairs);
		return result;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Removed whatever the outcome, so a failed request does not block later ones for the same
		// item.
		itemIdsRequest.remove(itemId);
		String body = result.getContent();
		if (result.getResultCode() == 0) {
			switch (action) {
			case 1:
				AyLog.d("Following", "action_follow--->" + body);
				int followId = 0;
				try {
					String str = "";
					try {
						JSONArray jsonArray = new JSONArray(body);
						int length = jsonArray.length();
						// Every pass reads element 0, so str ends up as the first element's text;
						// e.g. body [57] gives 57, while [] leaves str empty, parseInt throws, and
						// followId stays 0.
						for (int i = 0; i < length; i++) {
							Object object = null;
							object = jsonArray.opt(0);
							str = object.toString();
							AyLog.d("Message", "解析数组之后的str:" + str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AyLog.d("Message", "解析数组之后的异常:" + e.getMessage());
					}
					followId = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A zero id, from an empty or unparsable reply, triggers a fresh fetch of the
				// whole following list, but only when the body still parses as a JSON array.
				if (followId == 0) {
					try {
						JSONArray jsonArray = new JSONArray(body);
						DalratorFollowAdapter.getFollowingList(context,
								userInfoInterface);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A nonzero id confirms the follow, so the item is stored through
					// saveFollowingToDb and the adapter is refreshed without refetching.
					List<Long> ids = new ArrayList<Long>();
					ids.add(itemId);
					DalratorFollowAdapter.saveFollowingToDb(ids, false);
					userInfoInterface.updateAdapter(null);
				}
				break;
			case 0:
				AyLog.d("Following", "action_cancel_follow--->" + body);
				followId = 0;
				try {
					String str = "";
					try {
						JSONArray jsonArray = new JSONArray(body);
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							Object object = null;
							object = jsonArray.opt(0);
							str = object.toString();
							AyLog.d("Message", "解析数组之后的str:" + str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AyLog.d("Message", "解析数组之后的异常:" + e.getMessage());
					}
					followId = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (followId == 0) {
					try {
						JSONArray jsonArray = new JSONArray(body);
						DalratorFollowAdapter.getFollowingList(context,
								userInfoInterface);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Mirror of the follow case: a nonzero id removes the item locally instead of
					// storing it.
					DalratorFollowAdapter.deleteFollowingFromItemId(itemId);
					userInfoInterface.updateAdapter(null);
				}
				break;
			}
		} else {
			Toast.makeText(context, "follow faile", Toast.LENGTH_SHORT).show();
			AyLog.d("Following", "follow faile --->" + body);
		}
	}

}
