/*
 * Models one forum post or reply and builds lists of them from a server JSON reply.
 * getForumMessages walks the top-level messages array and copies each key that is present into a
 * new instance through the setters. For each message it then attaches the matching entry of the
 * topics map by topicId, and the whole user map as userInfos. getForumUsers reads only that user
 * map. getCurrentUser later matches user against those userInfos, and share uses that match to
 * fill a share request, while insertSort reorders a parsed list in place by totalStars.
 */
package com.dalrator.sdk.forum.beans;

import android.content.Context;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.ayshare.ShareBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子 留言
 */
public class ForumMessage {
	
	/**
	 * Id of the message this one comments on; it stays 0 when the key is absent or its value can't
	 * be read as a long.
	 */
	private long commentedMessageId;
	private String created;
	private long id;
	private List<MerchantsImage> images;
	private String message;
	private String modified;
	private int nbComments = 0;
	private String timestamp; // 时间戳
	private String title; // 标题
	private long topicId; // 所属ForumTopic的id
	private String topicTitle; // 所属ForumTopic的title
	private int totalStars = 0; // 点赞数
	private String user;// userId

	/**
	 * Filled by getForumMessages only when the reply's topics map has a key equal to topicId
	 * written as a decimal string.
	 */
	private ForumTopic topic;

	private int tagged; // [0] 或 1
	private int awarded; // [0] 或 1
	
	/**
	 * Every message parsed from one reply gets its own list holding the same users, in the order
	 * the user map's keys iterate.
	 */
	private List<UserInfo> userInfos;// user信息（包含自己的）

	private boolean iStarThis; // (点赞过吗)

	public ForumMessage() {
		super();
	}
	
	/**
	 * Returns an empty list when field is not valid JSON or has no messages key. An exception part
	 * way through is printed and ends parsing, so the list keeps only the messages added before
	 * it.
	 */
	public static List<ForumMessage> getForumMessages(String field) {
		List<ForumMessage> result = new ArrayList<ForumMessage>();
		try {
			JSONObject json = new JSONObject(field);
			if (json.has("messages")) {
				JSONArray list = json.getJSONArray("messages");

				int size = list.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = list.getJSONObject(i);
					ForumMessage forumMessage = new ForumMessage();
					if (object.has("commentedMessageId")) {
						// id and commentedMessageId each get their own try, so an unreadable value
						// leaves 0 instead of ending the whole parse.
						try {
							forumMessage.setCommentedMessageId(object.getLong("commentedMessageId"));
						} catch (Exception e) {
						}
					}
					if (object.has("created")) {
						forumMessage.setCreated(object.getString("created"));
					}
					if (object.has("iStarThis")) {
						forumMessage.setiStarThis(object.getBoolean("iStarThis"));
					}
					if (object.has("id")) {
						try {
							forumMessage.setId(object.getLong("id"));
						} catch (Exception e) {
						}
					}
					// tagged and awarded are set to 0 explicitly when absent, which matches the
					// field default.
					if (object.has("tagged")) {
						forumMessage.setTagged(object.getInt("tagged"));
					} else {
						forumMessage.setTagged(0);
					}
					if (object.has("awarded")) {
						forumMessage.setAwarded(object.getInt("awarded"));
					} else {
						forumMessage.setAwarded(0);
					}
					if (object.has("images")) {
						// The images value is handed over in string form for MerchantsImage to
						// parse.
						forumMessage.setImages(MerchantsImage.getMerchantsImages(object.getString("images")));
					}
					if (object.has("message")) {
						forumMessage.setMessage(object.getString("message"));
					}
					if (object.has("modified")) {
						forumMessage.setModified(object.getString("modified"));
					}
					if (object.has("nbComments")) {
						forumMessage.setNbComments(object.getInt("nbComments"));
					}
					if (object.has("timestamp")) {
						forumMessage.setTimestamp(object.getString("timestamp"));
					}
					if (object.has("title")) {
						forumMessage.setTitle(object.getString("title"));
					}
					if (object.has("topicId")) {
						forumMessage.setTopicId(object.getLong("topicId"));
					}
					if (object.has("topicTitle")) {
						forumMessage.setTopicTitle(object.getString("topicTitle"));
					}
					if (object.has("totalStars")) {
						forumMessage.setTotalStars(object.getInt("totalStars"));
					}
					if (object.has("user")) {
						forumMessage.setUser(object.getString("user"));
					}
					// Runs after topicId is set, so the key follows it: topicId 42 looks up "42",
					// and a message without topicId looks up "0".
					if (json.has("topics")) {
						JSONObject jsonTemp1 = new JSONObject(json.getString("topics"));
						String key = forumMessage.getTopicId() + "";
						if(jsonTemp1.has(key)){
							forumMessage.setTopic(ForumTopic.getForumTopic(jsonTemp1.getString(key)));
						}
					}
					// Not filtered by this message's user: each message gets every entry of the
					// map.
					if (json.has("user")) {
						JSONObject jsonTemp1 = new JSONObject(json.getString("user"));
						List<UserInfo> userInfos = new ArrayList<UserInfo>();
						Iterator keys = jsonTemp1.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							userInfos.add(UserInfo.getUserInfo(jsonTemp1.getString(key)));
						}
						forumMessage.setUserInfos(userInfos);
					}

					result.add(forumMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads only the top-level user object; any failure is swallowed, giving an empty or partly
	 * filled list.
	 */
	public static List<UserInfo> getForumUsers(String field) {
		List<UserInfo> result = new ArrayList<UserInfo>();
		try {
			JSONObject json = new JSONObject(field);
			if (json.has("user")) {
				JSONObject jsonTemp1 = new JSONObject(json.getString("user"));
				Iterator keys = jsonTemp1.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					result.add(UserInfo.getUserInfo(jsonTemp1.getString(key)));
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 按点赞数插入排序，descending=true前面大，descending=false前面小
	 */
	public static void insertSort(List<ForumMessage> numbers, boolean descending) {
		// Sorts in place and is stable, because equal totalStars never swap and ties keep their
		// order. Example, descending with stars 3,5,1: at i=1, 5>3 swaps, giving 5,3,1; at i=2,
		// 1>3 is false, so the pass stops. Ascending, the same input becomes 3,1,5 and then 1,3,5.
		int len = numbers.size();
		// 依次将待比较元素与有序元素进行比较移位
		for (int i = 1; i < len; i++) {
			// 将已排序序列记为numbers[0...i-1]
			for (int j = i; j > 0; j--) {
				// 待排序元素与前一个元素比较，顺序不对则交换位置，否则本轮结束
				ForumMessage object1=numbers.get(j);
				ForumMessage object2=numbers.get(j-1);
				// A null on either side makes the test false, which ends the pass for that
				// element, so a null stays put and nothing behind it moves past it.
				boolean b=object1!=null&&object2!=null?descending?object1.getTotalStars()>object2.getTotalStars():object1.getTotalStars()<object2.getTotalStars():false;
				if (b) {
					ForumMessage temp = numbers.get(j);
					numbers.set(j, numbers.get(j - 1));
					numbers.set(j - 1, temp);
				} else {
					break;
				}
			}
		}
	}
	
	public int getAwarded() {
		return awarded;
	}

	public long getCommentedMessageId() {
		return commentedMessageId;
	}

	public String getCreated() {
		return created;
	}
	
	/**
	 * Returns the entry of userInfos whose id equals user, or null if either is missing or nothing
	 * matches; it only finds something after getForumMessages has attached the user map.
	 */
	public UserInfo getCurrentUser(){
		if (userInfos == null || user == null) {
			return null;
		}
		for (UserInfo ui : userInfos) {
			if(user.equals(ui.getId())){
				return ui;
			}
		}
		return null;
	}

	/**
	 * Gives null rather than an exception when images is null or empty.
	 */
	public MerchantsImage getFirstImg() {
		return images != null && images.size() > 0 ? images.get(0) : null;
	}

	public long getId() {
		return id;
	}

	public List<MerchantsImage> getImages() {
		return images;
	}

	public String getMessage() {
		return message;
	}

	public String getModified() {
		return modified;
	}

	public int getNbComments() {
		return nbComments;
	}

	public int getTagged() {
		return tagged;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public ForumTopic getTopic() {
		return topic;
	}

	public long getTopicId() {
		return topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public int getTotalStars() {
		return totalStars;
	}

	public String getUser() {
		return user;
	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	/**
	 * Same value as isiStarThis.
	 */
	public boolean isBeDianzan() {
		return isiStarThis();
	}

	public boolean isiStarThis() {
		return iStarThis;
	}

	public void setAwarded(int awarded) {
		this.awarded = awarded;
	}

	public void setCommentedMessageId(long commentedMessageId) {
		this.commentedMessageId = commentedMessageId;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImages(List<MerchantsImage> images) {
		this.images = images;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setNbComments(int nbComments) {
		this.nbComments = nbComments;
	}

	public void setTagged(int tagged) {
		this.tagged = tagged;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopic(ForumTopic topic) {
		this.topic = topic;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public void setTotalStars(int totalStars) {
		this.totalStars = totalStars;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	public void setiStarThis(boolean iStarThis) {
		this.iStarThis = iStarThis;
	}
	
	/**
	 * Image and badge title come from getCurrentUser and stay unset when no author matches; the
	 * description is always the message text, which may be null.
	 */
	public void share(Context context) {
		ShareBody shareBody=new ShareBody();
		UserInfo userInfo=getCurrentUser();
		if(userInfo!=null){
			shareBody.imageUrl=userInfo.getFormUserIconImageUrl();
			shareBody.badgeTitle=userInfo.getDisplayName();
		}
		shareBody.badgeDescription=getMessage();
		SpotLiveEngine.startShareActivity(context, shareBody);
	}
	
	@Override
	public String toString() {
		// Lists every field; images, topic and userInfos print through their own toString.
		return "ForumMessage{" +
				"commentedMessageId=" + commentedMessageId +
				", created='" + created + '\'' +
				", id=" + id +
				", images=" + images +
				", message='" + message + '\'' +
				", modified='" + modified + '\'' +
				", nbComments=" + nbComments +
				", timestamp='" + timestamp + '\'' +
				", title='" + title + '\'' +
				", topicId=" + topicId +
				", topicTitle='" + topicTitle + '\'' +
				", totalStars=" + totalStars +
				", user='" + user + '\'' +
				", topic=" + topic +
				", userInfos=" + userInfos +
				", tagged=" + tagged +
				", awarded=" + awarded +
				", iStarThis=" + iStarThis +
				'}';
	}
}
