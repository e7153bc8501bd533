/*
 * Static helpers that build JSON request bodies for forum actions and hand them to task objects,
 * which send them to URLs from ServerConfig. Read requests start from getForumJson, which carries
 * the app key and the login credential, and then add forumId, page and filter fields before
 * execute. Posting and commenting instead wrap a JSON string under the requestData form key and
 * upload it together with image files. Follow, unfollow and star actions update the caller's UI
 * through a listener first and then send the request. Follow and unfollow call the listener again
 * to revert only when their request fails.
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTools {

	/**
	 * Type values sent in the follow request body. Both requests go to the same follow URL, so
	 * only this value tells them apart.
	 */
	public static final String follow = "user";
	public static final String unfollow = "user-unfollow";

	/**
	 * Action values for starring and unstarring a message. Both go to the forum operation URL with
	 * value 1, so the action, not the value, selects which one happens.
	 */
	public static final String zan_action_Ok = "messageStar";
	public static final String zan_action_Cancel = "messageUnstar";

	/**
	 * Callbacks for the star toggle: onLocalModifyOk runs just before a star is sent and
	 * onLocalModifyCancel just before an unstar is sent, so the UI changes without waiting for the
	 * server.
	 */
	public interface DianZanListener {
		public void onLocalModifyOk();

		public void onLocalModifyCancel();
	}

	/**
	 * Callbacks for follow and unfollow: onLocalModifyOk runs before either request is sent, and
	 * onLocalModifyCancel runs only when that request fails, to undo the local change.
	 */
	public interface FollowListener {
		public void onLocalModifyOk();

		public void onLocalModifyCancel();
	}

	/**
	 * Forum id shared with other classes; PersonalForumModule takes its forumId from here. It
	 * starts at 0 until some code assigns it.
	 */
	public static long appForumId = 0;

	/**
	 * Builds the form fields for a comment on message commentedId: a single requestData entry
	 * holding the JSON text, so the upload task can send it alongside files. A JSONException is
	 * only printed, and the fields put before it stay in the body.
	 */
	private static Map<String, String> getRateForumMap(long currentForumId,
			long commentedId, String title, String message) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "comment");
			jsonObject.put("forumId", currentForumId);
			jsonObject.put("messageId", commentedId);
			// A placeholder title is only sent when none was given
			if (title == null || title.equals(""))
				jsonObject.put("title", "title");
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// JSONObject.toString escapes the text, so a message containing quotes or newlines stays
		// one valid JSON string inside the form value.
		postMap.put("requestData", jsonObject.toString());
		return postMap;
	}

	/**
	 * Same requestData form, but for a new post. The topic key is left out when topicId is null,
	 * and JSONObject.put with a null title or message leaves that key out as well.
	 */
	private static Map<String, String> getForumPostMap(long currentForumId,
			String topicId, String title, String message) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "post");
			jsonObject.put("forumId", currentForumId);
			if (topicId != null)
				jsonObject.put("topic", topicId);
			jsonObject.put("title", title);
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postMap.put("requestData", jsonObject.toString());
		return postMap;
	}

	/**
	 * Base body for the JSON-entity requests: the app key from SpotLiveEngine and the credential
	 * value from DalratorLoginAdapter. Each call returns a new object, and callers add their own
	 * fields to it.
	 */
	private static JSONObject getForumJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appkey", SpotLiveEngine.SecretKey);
			jsonObject.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Comments on a message with optional images. forumImgs is turned into UploadFile entries and
	 * sent with the comment form to the same post URL that postForum uses; the type field inside
	 * requestData, comment versus post, separates the two.
	 */
	public static void rateForum(Context context, long currentForumId,
			long commentedId, String title, String message,
			List<String> forumImgs, ResponseListener responseListener) {
		List<UploadFile> files = UploadFile.getUploadFiles(forumImgs);
		UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(
				context, files, getRateForumMap(currentForumId, commentedId,
						title, message));
		uploadFilesAndMapTask.setCurrentUrl(ServerConfig.forumPostUrl);
		uploadFilesAndMapTask.setResponseListener(responseListener);
		uploadFilesAndMapTask.execute();
	}

	/**
	 * Creates a post in currentForumId, optionally under topicId, and uploads the image paths in
	 * forumImgs in the same request.
	 */
	public static void postForum(Context context, long currentForumId,
			String topicId, String title, String message,
			List<String> forumImgs, ResponseListener responseListener) {
		List<UploadFile> files = UploadFile.getUploadFiles(forumImgs);
		UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(
				context, files, getForumPostMap(currentForumId, topicId, title,
						message));
		uploadFilesAndMapTask.setCurrentUrl(ServerConfig.forumPostUrl);
		uploadFilesAndMapTask.setResponseListener(responseListener);
		uploadFilesAndMapTask.execute();
	}

	public static void appendForum(String currentForumId,
			String messageId, List<String> forumImgs) {
	}

	public static void followTopic() {
	}

	public static void followUser() {
	}

	public static void rateMessage() {
	}

	public static void rateTopicStar() {
	}

	public static void timeLine() {
	}

	public static void toViewTopics() {
	}

	/**
	 * Loads one page of comments for message messageId from the messages URL; the commentedId key
	 * marks it as a comment query. hideDialog is passed to the task unchanged.
	 */
	public static void toViewRatingsOfForums(Context context,
			long currentForumId, long messageId, int curPageNum,
			boolean hideDialog, ResponseListener responseListener) {
		ForumTask table = new ForumTask(context);
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("forumId", currentForumId);
			jsonObject.put("commentedId", messageId);
			jsonObject.put("page", curPageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		table.setRequestUrl(ServerConfig.airMessagesUrl, jsonObject);
		table.hideDialog(hideDialog);
		table.setResponseListener(responseListener);
		table.execute();
	}

	/**
	 * Reads an item's topic from its option7 text. If the text parses as a JSON object, the
	 * forumTopic value is returned, or an empty string when that key is absent; if parsing throws,
	 * the raw text is used as the topic. Example: {"forumTopic":"news"} gives news, and plain news
	 * fails to parse and also gives news. A null item gives an empty string.
	 */
	public static String getFormTopic(Item it) {
		if (it == null) {
			return "";
		}
		String option7 = it.getOption7();
		String topic = "";
		try {
			JSONObject obj = new JSONObject(option7);
			if (obj.has("forumTopic")) {
				topic = obj.getString("forumTopic");
			}
		} catch (Exception e) {
			topic = option7;
		}
		return topic;
	}

	/**
	 * Loads one page of forum messages. A non-null messageId is sent under the topic key, and null
	 * leaves that key out.
	 */
	public static void toViewForums(Context context, long currentForumId,
			String messageId, int curPageNum, boolean hideDialog,
			ResponseListener responseListener) {
		ForumTask table = new ForumTask(context);
		JSONObject jsonObject = getForumJson();
		try {
			if (messageId != null) {
				jsonObject.put("topic", messageId);
			}
			jsonObject.put("forumId", currentForumId);
			jsonObject.put("page", curPageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		table.setRequestUrl(ServerConfig.airMessagesUrl, jsonObject);
		table.hideDialog(hideDialog);
		table.setResponseListener(responseListener);
		table.execute();
	}

	/**
	 * Sends a follow body with the dialog hidden. executeLast gets a key made from the current
	 * time in milliseconds plus follow, so calls made in different milliseconds get different
	 * keys.
	 */
	private static void sendFollowRequest(Context context,
			JSONObject jsonObject, ResponseListener responseListener) {
		Task_Body_JsonEntity table = new Task_Body_JsonEntity(context);
		table.setRequestUrl(ServerConfig.airUserFollowUrl, jsonObject);
		table.setResponseListener(responseListener);
		table.hideDialog(true);
		table.executeLast(System.currentTimeMillis() + "follow");
	}

	/**
	 * Follows user currentAyUserId in currentForumId optimistically: the ok callback runs before
	 * the request, success does nothing more, and failure calls onLocalModifyCancel.
	 */
	public static void follow(Context context, long currentForumId,
			String currentAyUserId, final FollowListener followListener) {
		if (followListener != null) {
			followListener.onLocalModifyOk();
		}
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("type", follow);
			jsonObject.put("forumId", currentForumId);
			jsonObject.put("id", currentAyUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendFollowRequest(context, jsonObject, new ResponseListener() {
			@Override
			public void onSuccess(String resultString) {

			}

			@Override
			public void onFailed(String errorCode) {
				if (followListener != null) {
					followListener.onLocalModifyCancel();
				}
			}
		});
	}

	/**
	 * Same as sendFollowRequest on the same URL, except that its executeLast key ends in unfollow.
	 */
	private static void sendUnFollowRequest(Context context,
			JSONObject jsonObject, ResponseListener responseListener) {
		Task_Body_JsonEntity table = new Task_Body_JsonEntity(context);
		table.setRequestUrl(ServerConfig.airUserFollowUrl, jsonObject);
		table.setResponseListener(responseListener);
		table.hideDialog(true);
		table.executeLast(System.currentTimeMillis() + "unfollow");
	}

	/**
	 * Mirror of follow that uses the unfollow type. Here too onLocalModifyOk runs first and
	 * onLocalModifyCancel runs on failure, so ok means the change was applied and cancel means it
	 * was reverted, in both directions.
	 */
	public static void unFollow(Context context, long currentForumId,
			String currentAyUserId, final FollowListener followListener) {
		if (followListener != null) {
			followListener.onLocalModifyOk();
		}
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("type", unfollow);
			jsonObject.put("forumId", currentForumId);
			jsonObject.put("id", currentAyUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendUnFollowRequest(context, jsonObject, new ResponseListener() {
			@Override
			public void onSuccess(String resultString) {

			}

			@Override
			public void onFailed(String errorCode) {
				if (followListener != null) {
					followListener.onLocalModifyCancel();
				}
			}
		});
	}

	/**
	 * Action names sent to the network URL; each matches the public method that sends it.
	 */
	public static final String iFollowWho = "iFollowWho";
	public static final String whoFollowMe = "whoFollowMe";

	/**
	 * Requests users who follow dalratorId. The page is fixed at 1, so this method never asks for
	 * a later page.
	 */
	public static void whoFollowMe(Context context, String dalratorId,
			ResponseListener responseListener) {
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("action", whoFollowMe);
			jsonObject.put("page", 1);
			jsonObject.put("who", dalratorId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendWhoFollowWhoRequest(context, jsonObject, responseListener);
	}

	/**
	 * Same as whoFollowMe but with the iFollowWho action, again for page 1 only.
	 */
	public static void iFollowWho(Context context, String dalratorId,
			ResponseListener responseListener) {
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("action", iFollowWho);
			jsonObject.put("page", 1);
			jsonObject.put("who", dalratorId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendWhoFollowWhoRequest(context, jsonObject, responseListener);
	}

	/**
	 * Unlike the follow senders, this uses plain execute with no key and never calls hideDialog,
	 * so the task's default dialog setting applies.
	 */
	private static void sendWhoFollowWhoRequest(Context context,
			JSONObject jsonObject, ResponseListener responseListener) {
		Task_Body_JsonEntity bodyTask = new Task_Body_JsonEntity(context);
		bodyTask.setRequestUrl(ServerConfig.airNetworkUrl, jsonObject);
		bodyTask.setResponseListener(responseListener);
		bodyTask.execute();
	}

	/**
	 * Deletes a message by putting fid and mid in the discard URL's query string, with a null
	 * body. forumMessage must be non-null; a null currentForumId is concatenated as the text null,
	 * and a null listener is simply not set.
	 */
	public static void deleteForum(Context context, boolean hideDialog,
			Long currentForumId, ForumMessage forumMessage,
			ResponseListener responseListener) {
		ForumTask bodyTask = new ForumTask(context);
		bodyTask.setRequestUrl(ServerConfig.forumDiscardUrl + "?fid="
				+ currentForumId + "&mid=" + forumMessage.getId(), null);
		if (responseListener != null)
			bodyTask.setResponseListener(responseListener);
		bodyTask.hideDialog(hideDialog);
		bodyTask.execute();
	}

	/**
	 * Toggles the star on forumMessage by its isiStarThis flag: a starred message is unstarred,
	 * and any other is starred. The appForumId parameter shadows the static field of the same
	 * name, so the value passed in is the one sent.
	 */
	public static void dianZanForMessage(Context context,
			ForumMessage forumMessage, long appForumId,
			DianZanListener dianZanListener) {
		if (forumMessage.isiStarThis()) {
			dianZan_Cancel(context, forumMessage, appForumId, dianZanListener);
		} else {
			dianZan_OK(context, forumMessage, appForumId, dianZanListener);
		}
	}

	/**
	 * Unstar: calls onLocalModifyCancel first and then sends the unstar action. No response
	 * listener is attached, so the outcome is not reported back.
	 */
	private static void dianZan_Cancel(Context context,
			ForumMessage forumMessage, long appForumId,
			DianZanListener dianZanListener) {
		if (dianZanListener != null) {
			dianZanListener.onLocalModifyCancel();
		}
		Task_Body_JsonEntity bodyTask = new Task_Body_JsonEntity(context);
		bodyTask.hideDialog(true);
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("value", 1);
			jsonObject.put("forumId", appForumId);
			jsonObject.put("id", forumMessage.getId());
			jsonObject.put("action", zan_action_Cancel);
		} catch (Exception e) {
		}
		bodyTask.setRequestUrl(ServerConfig.airForumOperationUrl, jsonObject);
		// Uses executeFirst with a time-based key ending in ratecancel, where the follow senders
		// use executeLast.
		bodyTask.executeFirst(System.currentTimeMillis() + "ratecancel");
	}

	/**
	 * Star: same body as dianZan_Cancel with the star action, after onLocalModifyOk.
	 */
	private static void dianZan_OK(Context context, ForumMessage forumMessage,
			long appForumId, DianZanListener dianZanListener) {
		if (dianZanListener != null) {
			dianZanListener.onLocalModifyOk();
		}
		Task_Body_JsonEntity bodyTask = new Task_Body_JsonEntity(context);
		bodyTask.hideDialog(true);
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("value", 1);
			jsonObject.put("forumId", appForumId);
			jsonObject.put("id", forumMessage.getId());
			jsonObject.put("action", zan_action_Ok);
		} catch (Exception e) {
		}
		bodyTask.setRequestUrl(ServerConfig.airForumOperationUrl, jsonObject);
		bodyTask.executeFirst(System.currentTimeMillis() + "rateok");
	}

	/**
	 * Loads one page of messages by forumUserId in forumId. It uses the same messages URL as the
	 * forum and comment lists, and the userId key marks it as a per-user query.
	 */
	public static void getPersonalMessages(Context context, long forumId,
			int curPageNum, boolean hideDialog, String forumUserId,
			ResponseListener respinselistener) {
		ForumTask bodyTask = new ForumTask(context);
		JSONObject jsonObject = getForumJson();
		try {
			jsonObject.put("page", curPageNum);
			jsonObject.put("userId", forumUserId);
			jsonObject.put("forumId", forumId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bodyTask.setRequestUrl(ServerConfig.airMessagesUrl, jsonObject);
		bodyTask.setResponseListener(respinselistener);
		bodyTask.hideDialog(hideDialog);
		bodyTask.execute();
	}

}
