/*
 * Holds one forum topic and builds it from a JSON object string. getForumTopic, which ForumMessage
 * uses for entries of a reply's topics map, copies each key that is present through the setters.
 * Every field, counts included, is kept as a String, so callers must parse numbers themselves.
 */
package com.dalrator.sdk.forum.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子 主题
 */
public class ForumTopic {
	
	/**
	 * A String, unlike the long topicId in ForumMessage, so comparing the two needs a conversion.
	 */
	private String id;
	private String lastMessageDate;
	private String title; //标题
	private String totalFollowers;
	private String totalPosts; //评论数
	private String totalStarAction; //点赞操作数
	private String totalStars; //点赞数
	
	public ForumTopic() {
		super();
	}

	/**
	 * Returns null for null or empty input. Malformed JSON is printed and yields a topic whose
	 * fields are all null, so a non-null result does not mean the parse worked. Keys absent from
	 * the object also leave their fields null.
	 */
	public static ForumTopic getForumTopic(String field) {
		ForumTopic forumTopic= null;
		if(field!=null&&!field.equals("")){
			forumTopic= new ForumTopic();
			try {
				JSONObject object= new JSONObject(field);
				if(object.has("id")){
					forumTopic.setId(object.getString("id"));
				}
				if(object.has("lastMessageDate")){
					forumTopic.setLastMessageDate(object.getString("lastMessageDate"));
				}
				if(object.has("title")){
					forumTopic.setTitle(object.getString("title"));
				}
				if(object.has("totalFollowers")){
					forumTopic.setTotalFollowers(object.getString("totalFollowers"));
				}
				if(object.has("totalPosts")){
					forumTopic.setTotalPosts(object.getString("totalPosts"));
				}
				if(object.has("totalStarAction")){
					forumTopic.setTotalStarAction(object.getString("totalStarAction"));
				}
				if(object.has("totalStars")){
					forumTopic.setTotalStars(object.getString("totalStars"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return forumTopic;
	}
	
	public String getId() {
		return id;
	}
	public String getLastMessageDate() {
		return lastMessageDate;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTotalFollowers() {
		return totalFollowers;
	}
	
	public String getTotalPosts() {
		return totalPosts;
	}
	
	public String getTotalStarAction() {
		return totalStarAction;
	}
	
	public String getTotalStars() {
		return totalStars;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTotalFollowers(String totalFollowers) {
		this.totalFollowers = totalFollowers;
	}
	
	public void setTotalPosts(String totalPosts) {
		this.totalPosts = totalPosts;
	}
	
	public void setTotalStarAction(String totalStarAction) {
		this.totalStarAction = totalStarAction;
	}
	
	public void setTotalStars(String totalStars) {
		this.totalStars = totalStars;
	}

}
